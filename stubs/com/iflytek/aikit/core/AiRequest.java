/*
 * Stands in for the input of a vendor on-device speech SDK (not served by any registry): named
 * parameters and named text.
 */
package com.iflytek.aikit.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class AiRequest {

    final Map<String, Object> mValues;

    private AiRequest(Map<String, Object> values) {
        mValues = values;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();

        Builder() {
        }

        public Builder param(String key, int value) {
            mValues.put(key, value);
            return this;
        }

        public Builder param(String key, String value) {
            mValues.put(key, value);
            return this;
        }

        public Builder text(String key, String value) {
            mValues.put(key, value);
            return this;
        }

        public AiRequest build() {
            return new AiRequest(new LinkedHashMap<String, Object>(mValues));
        }
    }
}
