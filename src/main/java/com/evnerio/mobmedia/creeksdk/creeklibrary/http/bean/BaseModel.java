/*
 * Wraps any payload T with an int code and a message, and isSuccess reads code 0 as success.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * The live server's answer: {"code": 0 on success, "message": ..., "data": ...}.
 */
public class BaseModel<T> {
    private int code;
    private String message;
    private T data;

    /**
     * code is an int that defaults to 0, so a model whose code was never set also counts as
     * success.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    /**
     * The cast is unchecked and erased, so a wrong type is not caught here but only where
     * getData's result is used as T.
     */
    @SuppressWarnings("unchecked")
    public void setData(Object data) {
        this.data = (T) data;
    }
}
