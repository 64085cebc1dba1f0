package com.tm.face;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.tm.face.http.base.HttpManager;
import com.tm.face.pos.DataChanger.DataChangeManager;
import com.tm.face.root.AppConfig;
import com.tm.face.root.PhoneMode;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: a fresh stand-in server and fresh app-wide statics for every test, and
 * the host's part (running the paused main looper while the io threads work, touches, the next
 * started activity).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshApp() throws Exception {
        StubServer.stop();
        StubServer.start();
        AppConfig.userInfo = null;
        AppConfig.config = null;
        AppConfig.orderId = null;
        AppConfig.setPhoneMode(PhoneMode.DEFAULT);
        // Screens of earlier tests are never destroyed, so their callbacks must not hear this one.
        Field manager = DataChangeManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** HTTP set up as StartActivity does it before any screen talks to the server. */
    protected static void initHttp() {
        HttpManager.HttpBuilder builder = new HttpManager.HttpBuilder();
        builder.setBaseUrl_release(AppConfig.getConfig().get("release_url"));
        builder.setApp_id("1");
        HttpManager.get().init(RuntimeEnvironment.getApplication(), builder, true);
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    protected static boolean waitFor(BooleanSupplier condition) {
        return Screens.waitFor(condition, 10000);
    }

    protected static void run(long millis) {
        Screens.run(millis);
    }

    /** The next activity the app started, waiting for it while requests run; null if none. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity an intent names, as Android would. */
    protected static Activity follow(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** A finger's touch down and up, for the app's Click* containers that ignore performClick. */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        run(300);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ShadowToast.getTextOfLatestToast();
    }
}
