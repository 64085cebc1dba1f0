package com.tm.face;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.base.HttpManager;
import com.tm.face.http.model.CreateApp;
import com.tm.face.http.model.UserInfo;
import com.tm.face.pos.DataChanger.DataChangeManager;
import com.tm.face.root.AppConfig;
import com.tm.face.root.PhoneMode;
import com.tm.face.wxapi.WeChat;
import com.tm.face.utils.Save;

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

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh stand-in server and fresh app-wide statics for every test, and
 * the host's part (running the paused main looper while the io threads work, touches, the next
 * started activity).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshApp() throws Exception {
        // The server is stopped first, so one left running by an earlier test never carries its
        // state into this one.
        StubServer.stop();
        StubServer.start();
        // Cleared so each test loads config, user and order afresh.
        AppConfig.userInfo = null;
        AppConfig.config = null;
        AppConfig.orderId = null;
        // Screens of earlier tests are never destroyed, so their callbacks must not hear this one,
        // and WeChat's SDK object must not stay bound to an earlier test's application.
        clear(DataChangeManager.class, "manager");
        clear(WeChat.class, "weChat");
        clear(WeChat.class, "api");
    }

    @After
    public void stopServer() {
        StubServer.stop();
        // The next test's BaseApp starts before its @Before runs.
        AppConfig.setPhoneMode(PhoneMode.DEFAULT);
    }

    /**
     * Sets a private static field to null by reflection. It throws if the field is renamed or
     * missing.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The WeChat app on the device: signed with Tencent's certificate (as the SDK checks) and naming its pay entry. */
    protected static void installWeChat() throws Exception {
        // The expected signature is read from the SDK's own constant, so the SDK's check matches
        // it.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) cert.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        // After this, package manager queries see WeChat as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** HTTP set up as StartActivity does it before any screen talks to the server. */
    protected static void initHttp() {
        HttpManager.HttpBuilder builder = new HttpManager.HttpBuilder();
        builder.setBaseUrl_release(AppConfig.getConfig().get("release_url"));
        builder.setApp_id("1");
        HttpManager.get().init(RuntimeEnvironment.getApplication(), builder, true);
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        // setup runs create, start, postCreate, resume and visible, so the screen is showing when
        // this returns.
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // The intent's component is set to type, so callers only need to supply extras.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    protected static boolean waitFor(BooleanSupplier condition) {
        // Answers whether the condition came true within 10 seconds; callers assert on it.
        return Screens.waitFor(condition, 10000);
    }

    protected static void run(long millis) {
        Screens.run(millis);
    }

    /** The next activity the app started, waiting for it while requests run; null if none. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // Each call takes one intent off the queue, so a second call answers the following start.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity an intent names, as Android would. */
    protected static Activity follow(Intent intent) throws ClassNotFoundException {
        // An intent without a component throws here.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** A finger's touch down and up, for the app's Click* containers that ignore performClick. */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // The touch lands at (1, 1), inside the view, and is released 50 ms later, so it counts as
        // a tap rather than a long press.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // 300 ms of main looper runs the click work posted after the touch.
        run(300);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // null until some toast has been shown.
        return toast == null ? null : ShadowToast.getTextOfLatestToast();
    }

    /**
     * A user of the stand-in, got as the app gets one: registration (code null) or WeChat login
     * with the code; the uid saved and sent as header, VIP until vipExpiry when not 0 (-1: for
     * ever), then user/info into AppConfig.userInfo. Answers the uid.
     */
    protected static String user(String wechatCode, long vipExpiry) {
        initHttp();
        Object[] got = new Object[1];
        if (wechatCode == null)
            Http.get().createApp(into(got));
        else
            Http.get().weChatLogin(wechatCode, into(got));
        assertTrue(waitFor(() -> got[0] != null));
        String uid = ((CreateApp) got[0]).getUid();
        Save.instance.put("uid", uid);
        // The header is set before user/info so the server answers for this uid.
        HttpManager.get().updateHeader("uid", uid);
        if (vipExpiry != 0)
            StubServer.setVip(uid, vipExpiry);
        // Cleared so the wait below sees only the user/info answer.
        got[0] = null;
        Http.get().getUserInfo(into(got));
        assertTrue(waitFor(() -> got[0] != null));
        AppConfig.userInfo = (UserInfo) got[0];
        return uid;
    }

    private static <T> HttpLibResult<T> into(Object[] got) {
        // err and over are ignored; a failed call leaves got empty, and the wait fails the test
        // after 10 s.
        return new HttpLibResult<T>() {
            @Override
            public void err(String code, String err) {
            }

            @Override
            public void over() {
            }

            @Override
            public void success(T result) {
                got[0] = result;
            }
        };
    }

    /** The row of the list whose title view shows the text, scrolled into view; null if none. */
    protected static View row(RecyclerView list, String text) {
        // Pending main-thread work runs first so the adapter holds its data.
        run(0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // The list is measured and laid out at its current size so the scroll takes effect and
            // the row's holder exists.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView title = holder == null ? null : holder.itemView.findViewById(R.id.title);
            // contentEquals also matches a styled CharSequence shown as the title.
            if (title != null && text.contentEquals(title.getText()))
                return holder.itemView;
        }
        return null;
    }
}
