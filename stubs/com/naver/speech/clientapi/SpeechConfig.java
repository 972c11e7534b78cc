/*
 * Stands in for the session settings of a vendor cloud speech recognition SDK (not served by any
 * registry): the spoken language and how the end of speech is found.
 */
package com.naver.speech.clientapi;

public class SpeechConfig {

    /** Languages the recogniser takes. A resource names one of them. */
    public enum LanguageType {
        KOREAN,
        ENGLISH,
        JAPANESE,
        CHINESE
    }

    /** How the end of speech is found. MANUAL: the app ends the session with stop(). */
    public enum EndPointDetectType {
        MANUAL
    }

    final LanguageType mLanguageType;
    final EndPointDetectType mEndPointDetectType;

    public SpeechConfig(LanguageType languageType, EndPointDetectType endPointDetectType) {
        mLanguageType = languageType;
        mEndPointDetectType = endPointDetectType;
    }
}
