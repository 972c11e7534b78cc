/*
 * Stands in for the listener of a vendor cloud speech recognition SDK (not served by any
 * registry).
 */
package com.naver.speech.clientapi;

public interface SpeechRecognitionListener {

    /** The recogniser is listening. */
    void onReady();

    /** A block of 16 kHz mono audio was recorded. */
    void onRecord(short[] data);

    /** A transcript so far. */
    void onPartialResult(String text);

    /** The end of speech was found. */
    void onEndPointDetected();

    /** The recogniser has stopped and holds no session. */
    void onInactive();

    /** The final transcripts of the session. */
    void onResult(SpeechRecognitionResult result);

    /** The session failed. */
    void onError(int errorCode);

    /** The way the end of speech is found was chosen. */
    void onEndPointDetectTypeSelected(SpeechConfig.EndPointDetectType epdType);
}
