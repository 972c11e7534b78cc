/*
 * Static helpers that play the voice recognition start and end effects through AppUtil.playEffect;
 * release does nothing.
 */
package com.elvator.dmvoice.sound;

import com.elvator.common.AppUtil;

public class DistinguishSoundEffects {

	public static void playDistinguishEnd() {
		AppUtil.playEffect(AppUtil.EffectType.EFFECT_VOICE_DISTINGUISH_END);
	}

	public static void playDistinguishStart() {
		AppUtil.playEffect(AppUtil.EffectType.EFFECT_VOICE_DISTINGUISH_START);
	}

	public static void release() {
	}
}
