package com.tm.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: lets the paused main looper run while the io threads talk to
 * the stand-in server, and draws a window into a PNG.
 */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper until the condition holds or the time is up; answers the condition. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // The condition is checked at least once even when millis is 0 or negative.
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            // The app's clock moves on with the real one, so its timers and delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > deadline)
                return false;
            try {
                // Real sleep gives the io threads time to reach the server between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt stops the wait early and answers the condition as it is now.
                return condition.getAsBoolean();
            }
        }
    }

    /** Runs the main looper for the given time. */
    public static void run(long millis) {
        // A condition that never holds runs the looper for the full time.
        waitFor(() -> false, millis);
    }

    /** Draws the view (laid out at its own size, or the screen's) into target/screens/name.png. */
    public static File save(View root, String name) throws Exception {
        // A view not laid out yet is measured at screen width, with height at most the screen's.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            int width = root.getResources().getDisplayMetrics().widthPixels;
            int height = root.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // Math.max keeps the bitmap at least 1x1, since createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
