package com.tm.face.http.base;

/**
 * The wrapper every server answer comes in: code 200 means success and data holds the model,
 * any other code is an error described by message.
 */
public class HttpLibResultModel<T> {

    private int code;
    private String message;
    /**
     * This is null after an error answer, because CustomConverterFactory drops "data" whenever
     * code is not 200.
     */
    private T data;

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

    public void setData(T data) {
        this.data = data;
    }
}
