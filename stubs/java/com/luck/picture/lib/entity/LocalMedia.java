// Stand-in for PictureSelector 2.x (com.luck.picture.lib.entity.LocalMedia): the members used here.
package com.luck.picture.lib.entity;

/**
 * One picked media file: a local file path and its MIME type (e.g. "image/jpeg"). No cropping is
 * done, so the cut path is the file itself.
 */
public class LocalMedia {

    private final String path;
    private final String mimeType;

    public LocalMedia(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    /** Absolute path of the (uncropped) local file. */
    public String getCutPath() {
        // Always the file path here; PictureSelector sets the cut path only after cropping and
        // leaves it unset otherwise.
        return path;
    }

    /** MIME type such as "image/jpeg" or "video/mp4". */
    public String getMimeType() {
        return mimeType;
    }
}
