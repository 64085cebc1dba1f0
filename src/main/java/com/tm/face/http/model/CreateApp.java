package com.tm.face.http.model;

/**
 * Answer of registration and of every login or logout: the uid the app saves and sends as its
 * "uid" header.
 */
public class CreateApp {

    /**
     * Gson fills this field from the JSON key "uid".
     */
    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
