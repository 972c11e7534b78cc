/*
 * Extends BaseDataEntity with an answer string, which its accessors store and return unchanged.
 */
package com.elvator.dmvoice.entity;

/**
 * A riddle of a result list; its answer is told when asked for.
 */
public class RiddleEntity extends BaseDataEntity {
    private String answer;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
