package com.tm.face;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.tm.face.ui.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would (README's start command, not part of the test run): BaseApp,
 * then StartActivity from the launcher intent, with the stand-in server up; follows every activity
 * the app itself starts and saves a picture of each screen and dialog under target/screens.
 * It clicks nothing and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server must be up before StartActivity runs, since the app's first requests go out
        // at launch.
        StubServer.start();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
        Activity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        Dialog saved = null;
        // At most 20 screens, so a loop of screens still ends; it also stops when nothing new is
        // started.
        for (int screen = 1; activity != null && screen <= 20; screen++) {
            // Four seconds lets delayed posts and network calls settle before the picture is
            // taken.
            Screens.run(4000);
            // Zero-padding keeps the files in order, e.g. "03-MainActivity".
            String name = String.format("%02d-%s", screen, activity.getClass().getSimpleName());
            System.out.println("screen: " + Screens.save(activity.getWindow().getDecorView(), name));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Each dialog is saved once; one still showing on later screens is skipped.
            if (dialog != null && dialog != saved && dialog.isShowing()) {
                saved = dialog;
                System.out.println("dialog: " + Screens.save(dialog.getWindow().getDecorView(), name + "-" + dialog.getClass().getSimpleName()));
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        StubServer.stop();
    }
}
