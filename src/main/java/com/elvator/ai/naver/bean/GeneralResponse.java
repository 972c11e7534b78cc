/*
 * Top level of the general recognition answer as parsed from JSON: request details next to the
 * list of per-image results, which callers walk through getImages and then each Image's fields.
 */
package com.elvator.ai.naver.bean;

import java.util.List;

/**
 * Answer of the general text recognition: one Image per image sent, each with the text fields
 * found in it.
 */
public class GeneralResponse {
    private String version;
    private String requestId;
    private long timestamp;
    /**
     * Null when the answer has no images key, so check it before iterating.
     */
    private List<Image> images;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }
}
