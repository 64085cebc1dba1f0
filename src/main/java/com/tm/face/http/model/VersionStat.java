/*
 * Holder of a service string with a fixed default, read and replaced through accessors.
 */
package com.tm.face.http.model;

public class VersionStat {

    private String service = "gps205";

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }
}
