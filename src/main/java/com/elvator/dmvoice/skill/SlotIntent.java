/*
 * Base class for intents that collect missing values over several dialogue turns. slotName names
 * the value being asked for, and subclasses receive each answer through onSlotResult. setActive
 * and onFeedback are empty hooks for subclasses to override.
 */
package com.elvator.dmvoice.skill;

import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.entity.SemanticResult;
import com.elvator.dmvoice.exception.VoiceException;

import java.util.regex.Pattern;

public abstract class SlotIntent extends BaseIntent {
    /**
     * Starts null; ContactIntent reads null as the first turn of a conversation.
     */
    protected String slotName;
    protected String value;

    @Override
    public void prepare(SemanticResult sr) throws VoiceException {
        super.prepare(sr);
    }

    public void setActive(boolean active) {
    }

    public String getValue() {
        return value;
    }
    protected String normalizeNumber(String noramlized) {
        if (noramlized == null)
            return noramlized;

        // Only a whole-string match is rewritten, to 10000; other text, and null, is returned
        // unchanged.
        if (Pattern.matches("(电信)?1万号", noramlized)) {
            noramlized = "10000";
        }
        return noramlized;
    }

    public abstract void onSlotResult(SemanticResult sr) throws VoiceException;

    public String getSlotName() {
        return slotName;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void speakNotUnderstood() {
        VoiceRequestFactory.send(VoiceState.DONE, "\u6ca1\u542c\u61c2\u54e6\uff01");
    }

    public void onFeedback(String tag) {
    }

    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }
}
