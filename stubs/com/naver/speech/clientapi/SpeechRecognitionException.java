/*
 * Stands in for the exception of a vendor cloud speech recognition SDK (not served by any
 * registry).
 */
package com.naver.speech.clientapi;

public class SpeechRecognitionException extends Exception {

    public SpeechRecognitionException(String message) {
        super(message);
    }
}
