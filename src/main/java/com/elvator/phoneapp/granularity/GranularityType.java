/*
 * Lists the smart-mode granularities, each with a label resource and, for the system volume modes,
 * an audio stream. The declaration order is used as the default menu priority, so reordering
 * constants changes the default order.
 */
package com.elvator.phoneapp.granularity;

import android.media.AudioManager;

import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;

public enum GranularityType {

    DEFAULT(R.string.granularity_default),
    CHARACTER(R.string.granularity_character),
    WORD(R.string.granularity_word),
    LINE(R.string.granularity_line),
    PARAGRAPH(R.string.granularity_paragraph),
    HEADING(R.string.granularity_native_heading),
    LINK(R.string.granularity_native_link),
    CONTROL(R.string.granularity_native_control),
    CONTINUOUS_READING(R.string.granularity_continuous_reading),
    LIST(R.string.granularity_native_list),
    TTS_ENGINE(R.string.granularity_tts_engine),
    SPEED_SPEECH(R.string.granularity_speed_speech),

    MEDIA_VOLUME(R.string.granularity_media_volume, AudioManager.STREAM_MUSIC),
    RING_VOLUME(R.string.granularity_ring_volume, AudioManager.STREAM_RING),
    TTS_VOLUME(R.string.granularity_tts_volume),
    /**
     * STREAM_ACCESSIBILITY exists only from Android O. getMenuItems hides this mode on older
     * versions.
     */
    ACCESSIBILITY_VOLUME(R.string.granularity_accessibility_volume, AudioManager.STREAM_ACCESSIBILITY),
    CONTINUS_CLICK_MODE(R.string.granularity_continu_click_mode),
    COPY(R.string.granularity_copy);

    private final int resId;

    private final int streamType;

    /**
     * -1 marks modes with no audio stream. Only the three modes given a stream are handled by the
     * volume branch that reads it.
     */
    GranularityType(int resId) {
        this(resId, -1);
    }

    GranularityType(int resId, int streamType) {
        this.resId = resId;
        this.streamType = streamType;
    }

    /**
     * Resolved at call time through SpeakServiceForApp.mContext, so that context must be set
     * before any label is read.
     */
    public String getLabel() {
        return SpeakServiceForApp.mContext.getString(resId);
    }

    public int getStreamType() {
        return streamType;
    }
}
