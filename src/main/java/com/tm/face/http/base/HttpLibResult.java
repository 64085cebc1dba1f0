/*
 * Callback trio for one request: err with code and message, success with data, over at the end.
 */
package com.tm.face.http.base;

public interface HttpLibResult<T> {
    void err(String code, String err);

    void over();

    void success(T ts);
}
