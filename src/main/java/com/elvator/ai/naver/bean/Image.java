/*
 * Bean for one image's entry in the recognition answer, filled from JSON through its setters; a
 * key missing from the JSON leaves its field null.
 */
package com.elvator.ai.naver.bean;

import java.util.List;

/**
 * Recognition result of one image: whether it succeeded (inferResult "SUCCESS"), the service's
 * message and the text fields in reading order.
 */
public class Image {
    private String uid;
    private String name;
    /**
     * A plain string rather than an enum, so an unexpected value from the service still parses.
     */
    private String inferResult;
    private String message;
    /**
     * Null when the JSON has no fields key; otherwise the list keeps the order of the JSON array.
     */
    private List<Field> fields;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInferResult() {
        return inferResult;
    }

    public void setInferResult(String inferResult) {
        this.inferResult = inferResult;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }
}
