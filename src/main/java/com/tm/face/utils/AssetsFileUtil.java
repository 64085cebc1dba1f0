package com.tm.face.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text files from the app's assets.
 */
public class AssetsFileUtil {

    /**
     * The whole asset as UTF-8 text; "" when it cannot be read.
     */
    public static String getJson(Context context, String fileName) {
        // try-with-resources closes the asset on success and on failure.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The text is decoded once at the end, so a multi-byte character split between two
            // 4096-byte reads stays whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.e("读取assets失败: " + fileName + " " + e.getMessage());
            return "";
        }
    }
}
