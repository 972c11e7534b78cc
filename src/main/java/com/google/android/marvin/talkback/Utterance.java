/*
 * A plain container filled by formatters: spoken text in order, plus earcon and vibration ids for
 * one event. The getters return the live collections, so callers see, and can change, the same
 * data.
 */
package com.google.android.marvin.talkback;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What the formatters produce for one event: text to speak, and the earcons (R.id.sounds_*) and
 * vibration patterns (R.id.patterns_*) to play with it.
 */
public class Utterance {

    private final List<CharSequence> mSpokenFeedback = new ArrayList<CharSequence>();
    /**
     * LinkedHashSet keeps ids in insertion order and drops duplicates: adding one sound id twice
     * plays it once, while spoken text is a list and keeps repeats.
     */
    private final Set<Integer> mAuditoryFeedback = new LinkedHashSet<Integer>();
    private final Set<Integer> mHapticFeedback = new LinkedHashSet<Integer>();

    public void addSpoken(CharSequence text) {
        mSpokenFeedback.add(text);
    }

    public void addAuditory(int id) {
        mAuditoryFeedback.add(id);
    }

    public void addHaptic(int id) {
        mHapticFeedback.add(id);
    }

    public List<CharSequence> getSpoken() {
        return mSpokenFeedback;
    }

    public Set<Integer> getAuditory() {
        return mAuditoryFeedback;
    }

    public Set<Integer> getHaptic() {
        return mHapticFeedback;
    }

    @Override
    public String toString() {
        return "Text:" + mSpokenFeedback + ", Auditory:" + mAuditoryFeedback + ", Haptic:" + mHapticFeedback;
    }
}
