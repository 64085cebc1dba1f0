package com.tm.face.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Has the media scanner add a saved file to the album, as a video or an image.
     */
    public static void refreshAlbum(Context context, String path, boolean isVideo) {
        if (path == null) return;
        // Only names ending in .png, in any case, are scanned as PNG; every other image is scanned
        // as JPEG.
        String mimeType = isVideo ? "video/mp4" : (path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
        // The application context is used because the scan finishes later, possibly after the
        // calling screen is gone.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, new String[]{mimeType},
                (scannedPath, uri) -> LogUtils.e("相册已刷新: " + scannedPath + " " + uri));
    }
}
