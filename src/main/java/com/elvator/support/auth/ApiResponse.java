/*
 * Plain holder for a server call's result code and message, with a toString that shows both.
 */
package com.elvator.support.auth;

/**
 * Plain answer of a cloud server call: a code (200 is success) and the server's message, which
 * is spoken to the user when the call fails.
 */
public class ApiResponse {
    private int code;
    private String result;

    public ApiResponse() {
    }

    public ApiResponse(int code, String result) {
        this.code = code;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // getSimpleName names the runtime class, giving for example ApiResponse{code=200,
        // result=ok}.
        return getClass().getSimpleName() + "{code=" + code + ", result=" + result + "}";
    }
}
