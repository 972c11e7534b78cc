/*
 * Lists the voice engines, each with a string resource for its display name. InVoicePreference
 * stores the ordinal, and the settings list uses it as the row id.
 */
package com.elvator.support.tts;

import android.content.Context;

import com.elvator.support.R;

/**
 * The engines a voice preference can speak with. The ordinal is what is stored, so the order
 * must not change.
 */
public enum InVoiceEngine {
    /** No voice of its own: the screen reader's voice speaks. */
    Off(R.string.close),
    /** The screen reader's built-in voice, with its settings. */
    FollowDMVoice(R.string.follow_the_voice_of),
    /** The on-device Iflytek voice. */
    IflytekVoice(R.string.use_native_tts),
    /** The Naver Clova premium voice, an online service. */
    NaverClovaVoice(R.string.use_naverclova_voice),
    /** An installed text-to-speech engine. */
    ThirdVoice(R.string.use_third_party_voi);

    private final int nameId;

    InVoiceEngine(int nameId) {
        this.nameId = nameId;
    }

    /**
     * Resolves the resource on each call, so the name follows the current app language.
     */
    public String getName(Context context) {
        return context.getString(nameId);
    }
}
