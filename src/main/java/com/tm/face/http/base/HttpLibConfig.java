package com.tm.face.http.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings HttpLib builds its client from: the headers sent with every request and the base URL
 * that relative HttpApi paths resolve against.
 */
public class HttpLibConfig {

    private Map<String, String> headers = new HashMap<>();
    /**
     * Empty by default. Relative HttpApi paths resolve against it, so set it before HttpLib builds
     * its client.
     */
    private String releaseBaseUrl = "";

    /**
     * The live map: HttpLib reads it on every request, so changes apply to later calls.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        // This replaces the live map, so later header changes must go to the new one.
        this.headers = headers;
    }

    public String getReleaseBaseUrl() {
        return releaseBaseUrl;
    }

    public void setReleaseBaseUrl(String releaseBaseUrl) {
        this.releaseBaseUrl = releaseBaseUrl;
    }
}
