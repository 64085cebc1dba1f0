/*
 * Key names used with Save; UID also serves as the uid request header name.
 */
package com.tm.face.http.base;

public class SPConstant {

    public final static String UID = "uid";

    public final static String CHANNEL = "channel";

}
