package com.elvator.dmvoice;

/**
 * The states a {@link VoiceRequest} carries through the voice assistant. DMVoiceService acts on
 * each one, and MainActivity shows the text that comes with it.
 */
public enum VoiceState {
    /** Ready for input; a warning is spoken when there is no network. */
    READY,
    /** Start (or, while recording, end) one voice input. */
    BEGIN,
    /** Text to speak and show. */
    PROMPT,
    /** An error message to speak and show. */
    ERROR,
    /** A slot question of a dialogue: shown, then spoken before the next recording. */
    UNDERSTANDERGRAMMAR,
    /** Show the listening ripple. */
    START_RIP,
    /** Hide the listening ripple. */
    STOP_RIP,
    /** Recording has stopped. */
    STOP,
    /** What the user said, as recognised so far. */
    PEOPLESPEAK,
    /** Speak the text, then record the answer. */
    WAITTING,
    /** The request is finished: its text or payload is the reply. */
    DONE,
    /** A piece of a streamed answer. */
    STREAM,
    /** The streamed answer has ended. */
    STREAM_STOP
}
