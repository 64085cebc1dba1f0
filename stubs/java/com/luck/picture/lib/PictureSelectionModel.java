// Stand-in for PictureSelector 2.x (com.luck.picture.lib.PictureSelectionModel): the builder calls used here.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureConfig;

/**
 * Options of one picker request. The system picker offers no span, preview, zoom or crop, so
 * those setters only keep the call chain; kind, count, selection mode and image format are used.
 */
public class PictureSelectionModel {

    private final PictureSelector selector;
    private final int chooseMode;
    private final boolean camera;
    private int maxSelectNum = 9;
    private int selectionMode = PictureConfig.MULTIPLE;
    private String imageFormat = ".jpg";

    PictureSelectionModel(PictureSelector selector, int chooseMode, boolean camera) {
        this.selector = selector;
        this.chooseMode = chooseMode;
        this.camera = camera;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /** PictureConfig.SINGLE or PictureConfig.MULTIPLE. */
    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel isSingleDirectReturn(boolean isSingleDirectReturn) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean enablePreview) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        return this;
    }

    /** File suffix of a photo taken with the camera, e.g. ".JPEG". */
    public PictureSelectionModel imageFormat(String suffixType) {
        this.imageFormat = suffixType;
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int aspectRatioX, int aspectRatioY) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean freeStyleCropEnabled) {
        return this;
    }

    /**
     * Starts the system camera (writing into a new gallery entry) or the system gallery (several
     * items when more than one may be chosen); the answer arrives in the activity's
     * onActivityResult with requestCode.
     */
    public void forResult(int requestCode) {
        Activity activity = selector.getActivity();
        Intent intent;
        if (camera) {
            // The camera writes into a new gallery entry (a content:// uri it may write to);
            // obtainMultipleResult copies it into the cache dir.
            boolean video = chooseMode == PictureConfig.TYPE_VIDEO;
            String name = (video ? "VID_" : "IMG_") + System.currentTimeMillis() + (video ? ".mp4" : imageFormat);
            String mime = video ? "video/mp4" : PictureSelector.guessMime(name, null);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            Uri output = activity.getContentResolver().insert(video
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            PictureSelector.pendingCameraUri = output;
            PictureSelector.pendingCameraName = name;
            PictureSelector.pendingCameraMime = mime;
            intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            PictureSelector.pendingCameraUri = null;
            intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
            switch (chooseMode) {
                case PictureConfig.TYPE_IMAGE:
                    intent.setType("image/*");
                    break;
                case PictureConfig.TYPE_VIDEO:
                    intent.setType("video/*");
                    break;
                case PictureConfig.TYPE_AUDIO:
                    intent.setType("audio/*");
                    break;
                default:
                    intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                    break;
            }
            // maxSelectNum only decides whether several items may be picked; the system gallery
            // does not stop at it, unlike PictureSelector's own screen.
            if (maxSelectNum > 1 && selectionMode != PictureConfig.SINGLE) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
