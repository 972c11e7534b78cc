/*
 * Stands in for the result of a vendor cloud speech recognition SDK (not served by any registry):
 * the candidate transcripts, best first.
 */
package com.naver.speech.clientapi;

import java.util.ArrayList;
import java.util.List;

public class SpeechRecognitionResult {

    private final List<String> mResults;

    SpeechRecognitionResult(List<String> results) {
        mResults = new ArrayList<String>(results);
    }

    /** The candidate transcripts, best first. */
    public List<String> getResults() {
        return mResults;
    }
}
