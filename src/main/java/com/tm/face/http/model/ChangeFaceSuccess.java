package com.tm.face.http.model;

/**
 * One poll of a face-fusion job: status "0" while running, "1" when done, and then url holds the
 * result video.
 */
public class ChangeFaceSuccess {

    private String status;
    /**
     * Read url only once status is "1"; the status values arrive as strings.
     */
    private String url;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
