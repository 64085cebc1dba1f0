/*
 * Holder of a single sw_state string, read and replaced through its accessors.
 */
package com.tm.face.http.model;

public class SwStateInfo {

    private String sw_state;

    public String getSw_state() {
        return sw_state;
    }

    public void setSw_state(String sw_state) {
        this.sw_state = sw_state;
    }
}
