/*
 * Store modes turn off analytics setup; DEFAULT turns it on.
 */
package com.tm.face.root;

public enum PhoneMode {

    STORE_YYB,
    STORE,
    DEFAULT
}
