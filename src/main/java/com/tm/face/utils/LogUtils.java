package com.tm.face.utils;

/**
 * Logcat output under one tag.
 */
public class LogUtils {

    private static final String TAG = "TmFace";
    /**
     * Logcat cuts an entry near 4 KB, so ee splits longer text.
     */
    private static final int MAX_LENGTH = 3000;

    public static void e(String msg) {
        // valueOf lets a null message log as "null".
        android.util.Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Long text such as whole HTTP bodies, written in pieces.
     */
    public static void ee(String msg) {
        String text = String.valueOf(msg);
        // Text is cut into 3000-character pieces. For example, 7000 characters log as 3000, 3000
        // and 1000; empty text logs nothing.
        for (int i = 0; i < text.length(); i += MAX_LENGTH) {
            android.util.Log.e(TAG, text.substring(i, Math.min(text.length(), i + MAX_LENGTH)));
        }
    }
}
