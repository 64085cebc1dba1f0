// Stand-in for PictureSelector 2.x (com.luck.picture.lib.config.PictureMimeType): the members used here.
package com.luck.picture.lib.config;

/**
 * Media kind helpers for openGallery/openCamera.
 */
public final class PictureMimeType {

    /** Images only. */
    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }

    private PictureMimeType() {
    }
}
