/*
 * Generic response envelope holding an object label, a list of T items, and an Error with message,
 * type, param and code; Lombok generates accessors and constructors.
 */
package com.telvemex.soundrecorder.model.response;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class BaseResponse<T> {
    private String object;
    private List<T> data;
    private Error error;

    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    public class Error {

        private String message;

        private String type;

        private String param;

        private String code;
    }

}
