/*
 * Short toasts from any thread, shown with the application context rather than the caller's
 * screen.
 */
package com.tm.face.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts; a call from another thread is moved to the main thread.
 */
public class ToastUtils {

    public static void show(Context context, String msg) {
        if (context == null || msg == null) return;
        // Falls back to the given context when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Off the main thread, the toast is posted to the main looper instead of being created
        // here.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, msg, Toast.LENGTH_SHORT).show());
        }
    }
}
