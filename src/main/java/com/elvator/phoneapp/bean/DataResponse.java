/*
 * Plain holder for a server answer with one object. The no-argument constructor and setters let a
 * deserialiser fill it field by field, and the other constructors build one in code.
 */
package com.elvator.phoneapp.bean;

/**
 * Answer of a server call that carries one object: a code (200 is success), the server's message
 * in result, and the object itself.
 */
public class DataResponse<T> {
    private int code;
    private String result;
    private T object;

    public DataResponse() {
    }

    /**
     * Leaves object null, for answers that carry only a code and a message.
     */
    public DataResponse(int code, String result) {
        this(code, result, null);
    }

    public DataResponse(int code, String result, T object) {
        this.code = code;
        this.result = result;
        this.object = object;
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

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    @Override
    public String toString() {
        // The object is left out, so logging the answer never calls the payload's toString.
        return "DataResponse{code=" + code + ", result=" + result + "}";
    }
}
