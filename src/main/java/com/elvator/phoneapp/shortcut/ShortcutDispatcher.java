/*
 * Turns a requested shortcut function, with an optional argument, into an action on the running
 * accessibility service. Without the service it speaks a prompt. Invalid functions get the error
 * effect. Calls without an argument go to ShortcutHandler.
 */
package com.elvator.phoneapp.shortcut;

import android.text.TextUtils;

import com.elvator.phoneapp.EffectPlayer;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.granularity.GranularityMenuManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.shortcut.bean.STFuntions;

public class ShortcutDispatcher {
	private static final ShortcutDispatcher INSTANCE = new ShortcutDispatcher();

	public static ShortcutDispatcher getInstance() {
		return INSTANCE;
	}

	/**
	 * With a non-empty arg, only SHOW_GRANULARITY_MENU does anything; every other function is
	 * ignored without feedback.
	 */
	public void dispatchFunction(STFuntions function, String arg) {
		final MyAccessibilityService service = MyAccessibilityService.instance;
		if (service == null) {
			SpeakServiceForApp.speakNow(PhoneApp.instance.getString(
					R.string.please_turn_on_poin));
			return;
		}

		// Validity depends on whether the current package is whitelisted, so the same function can
		// pass in one app and fail in another.
		if (function == STFuntions.UNDEFINE || !function.isValid(service.isCurrentPackageWhitelisted())) {
			EffectPlayer.playEffect(service, EffectPlayer.EffectType.EFFECT_TYPE_ERROR);
			return;
		}

		if (TextUtils.isEmpty(arg)) {
			ShortcutHandler.getInstance().executeShortcut(service, function);
			return;
		}

		switch (function) {
		case SHOW_GRANULARITY_MENU:
			// Switching to the granularity named by arg needs touch exploration on; otherwise the
			// error effect plays.
			if (service.isTouchExplorationEnabled()) {
				GranularityMenuManager.getInstance().setGranularityByName(service, arg);
			} else {
				EffectPlayer.playEffect(service, EffectPlayer.EffectType.EFFECT_TYPE_ERROR);
			}
			break;
		default:
			break;
		}
	}
}
