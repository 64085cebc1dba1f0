package com.tm.face.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends time-stamped lines to the app's log file, log/app_log.txt in the external files folder
 * (the internal files folder when there is no external one).
 */
public class Log {

    private static final Log log = new Log();

    private Log() {
    }

    public static Log get() {
        return log;
    }

    /**
     * Synchronized, since callers write from their own threads.
     */
    public synchronized void write(String line) {
        File file = getFile();
        if (file == null) return;
        // Locale.CHINA keeps the digits and separators the same whatever the device language.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
        // The file is opened in append mode and closed after each line, so nothing stays open
        // between writes.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
            writer.write(time + " " + line + "\n");
        } catch (IOException e) {
            android.util.Log.e("Log", "write failed: " + e.getMessage());
        }
    }

    private File getFile() {
        // Before Super.init there is no context, and the line is dropped.
        Context context = Super.getContext();
        if (context == null) return null;
        File dir = context.getExternalFilesDir("log");
        if (dir == null) dir = new File(context.getFilesDir(), "log");
        // A folder that cannot be created drops the line rather than throwing.
        if (!dir.exists() && !dir.mkdirs()) return null;
        return new File(dir, "app_log.txt");
    }
}
