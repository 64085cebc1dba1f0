// Stand-in for PictureSelector 2.x (com.luck.picture.lib.config.PictureConfig): the constants used here.
package com.luck.picture.lib.config;

/**
 * Request code and mode constants of the picker.
 */
public final class PictureConfig {

    /** Request code the picker is usually started with. */
    public static final int CHOOSE_REQUEST = 188;

    /** Selection modes. */
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;

    /** Media kinds, as returned by PictureMimeType.ofXxx(). */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    private PictureConfig() {
    }
}
