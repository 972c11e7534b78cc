/*
 * Holds one role and text pair of a chat request. The Role enum supplies the lowercase strings
 * used as role values, and of builds the common user turn from plain text.
 */
package com.telvemex.soundrecorder.model.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One chat turn of a request; role is one of the Role values.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class Message {
    private String role;
    private String content;

    /**
     * A message from the user.
     */
    public static Message of(String content) {
        return new Message(Role.USER.getValue(), content);
    }

    public enum Role {
        SYSTEM("system"),
        USER("user"),
        ASSISTANT("assistant");

        /**
         * value is the exact string stored in role, so getValue must be used rather than name(),
         * which gives the uppercase constant.
         */
        private final String value;

        Role(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
