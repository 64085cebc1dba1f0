/*
 * Covers sign-in. WeChat login from the Mine screen passes the agreement check, sends an auth
 * request and completes through WXEntryActivity, which signs in, refreshes Mine and closes the pay
 * and login screens. The TestAccount switch and AppConfig.extTime decide whether the test and SMS
 * login entries show. SMS login has a 60 s resend countdown and checks the number, the code and
 * the agreement. Login errors with the server down close the loading dialog; test-account login
 * works by button or WeChat code; Time parses and formats dates.
 */
package com.tm.face;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.LoginActivity;
import com.tm.face.ui.activity.LoginSMSActivity;
import com.tm.face.ui.activity.LoginTestActivity;
import com.tm.face.ui.activity.MineActivity;
import com.tm.face.ui.activity.PayCardActivity2;
import com.tm.face.utils.Save;
import com.tm.face.utils.Time;
import com.tm.face.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServer;
import stubserver.WeChatApp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void weChatLoginSignsInClosesPayPageAndRefreshesMine() throws Exception {
        installWeChat();
        user(null, 0);
        MineActivity mine = launch(MineActivity.class);
        tap(mine.findViewById(R.id.vip_layout));
        // The pay page is opened first so the checks can show that a login closes it.
        Activity pay = follow(nextStarted());
        assertTrue(pay instanceof PayCardActivity2);
        tap(mine.findViewById(R.id.user_info_layout));
        LoginActivity login = (LoginActivity) follow(nextStarted());

        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请先勾选同意协议和条款", latestToast());
        // With the agreement unticked no activity starts.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        login.findViewById(R.id.checkbox).performClick();
        login.findViewById(R.id.login_btn).performClick();
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // The auth request is rebuilt from the intent's extras to check the scope sent to WeChat.
        SendAuth.Req auth = new SendAuth.Req(toWeChat.getExtras());
        assertEquals("snsapi_userinfo", auth.scope);

        // Feeds WXEntryActivity the intent WeChatApp builds for the login screen, as WeChat's
        // reply would arrive.
        launch(WXEntryActivity.class, WeChatApp.authIntent(login, WXEntryActivity.class, "wx-login"));
        assertTrue(waitFor(() -> AppConfig.userInfo.isSign()));
        assertEquals("登录成功", latestToast());
        assertEquals("微信用户1", ((TextView) mine.findViewById(R.id.nickname)).getText().toString());
        assertTrue(pay.isFinishing());
        // The login screen finishes only after the main looper moves on, so the clock is advanced
        // 200 ms first.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(login.isFinishing());
        // The last /user/info request carries the uid now saved, which shows Mine was refreshed
        // for the signed-in user.
        assertEquals(Save.instance.getString("uid", ""), StubServer.requests().stream()
                .filter(r -> r.path.equals("/user/info")).reduce((a, b) -> b).get().uid);
    }

    @Test
    public void testLoginFollowsSwitchAndSmsLoginEndsAtExtTime() {
        initHttp();
        LoginActivity plain = launch(LoginActivity.class);
        // Waits for the screen's one request, then lets its answer apply before checking that both
        // entries stay hidden.
        assertTrue(waitFor(() -> StubServer.requests().size() == 1));
        run(300);
        assertEquals(View.GONE, plain.findViewById(R.id.tv_test_login).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.sms_login).getVisibility());

        StubServer.setSwitch("TestAccount", "1");
        String extTime = AppConfig.extTime;
        // extTime is set one minute ahead in the pattern Time.getTime parses, and restored in
        // finally so later tests see the real value.
        AppConfig.extTime = Time.getFromTime("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis() + 60000);
        try {
            LoginActivity early = launch(LoginActivity.class);
            View test = early.findViewById(R.id.tv_test_login);
            assertTrue(waitFor(() -> test.getVisibility() == View.VISIBLE));
            assertEquals(View.VISIBLE, early.findViewById(R.id.sms_login).getVisibility());
            early.findViewById(R.id.sms_login).performClick();
            assertEquals(LoginSMSActivity.class.getName(), nextStarted().getComponent().getClassName());
            test.performClick();
            assertEquals(LoginTestActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            AppConfig.extTime = extTime;
        }
    }

    @Test
    public void smsLoginCountsDownAndSignsInWithTheCode() {
        initHttp();
        LoginSMSActivity sms = launch(LoginSMSActivity.class);
        ((EditText) sms.findViewById(R.id.phone_number)).setText("13800138000");
        TextView send = sms.findViewById(R.id.send_code);
        send.performClick();
        // The countdown starts at 60 once the code request is answered.
        assertTrue(waitFor(() -> send.getText().toString().equals("重新发送(60)")));
        // One second of the main looper's clock moves the countdown to 59.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新发送(59)", send.getText().toString());

        ((EditText) sms.findViewById(R.id.code_number)).setText(StubServer.smsCode("13800138000"));
        sms.findViewById(R.id.login_btn).performClick();
        assertTrue(waitFor(() -> AppConfig.userInfo != null));
        assertEquals("用户8000", AppConfig.userInfo.getUsername());
        assertTrue(AppConfig.userInfo.isSign());
        assertTrue(sms.isFinishing());
    }

    @Test
    public void smsLoginRejectsWrongNumberAndWrongCode() {
        initHttp();
        LoginSMSActivity sms = launch(LoginSMSActivity.class);
        EditText phone = sms.findViewById(R.id.phone_number);
        // Ten digits: refused with a toast before any request is made.
        phone.setText("1380013800");
        sms.findViewById(R.id.send_code).performClick();
        assertEquals("请输入正确的手机号码", latestToast());

        phone.setText("13800138000");
        sms.findViewById(R.id.send_code).performClick();
        assertTrue(waitFor(() -> StubServer.smsCode("13800138000") != null));
        // Only the eleven-digit number reached /api/user/getCode.
        assertEquals(1, StubServer.requests().stream().filter(r -> r.path.equals("/api/user/getCode")).count());
        String code = StubServer.smsCode("13800138000");
        ((EditText) sms.findViewById(R.id.code_number)).setText(code.equals("000000") ? "111111" : "000000");
        sms.findViewById(R.id.login_btn).performClick();
        assertTrue(waitFor(() -> StubServer.requests().stream().anyMatch(r -> r.path.equals("/api/user/TelLogin"))));
        run(300);
        // The wrong code leaves no user signed in and the screen open.
        assertNull(AppConfig.userInfo);
        assertFalse(sms.isFinishing());

        // Agreement unticked: the keyboard's go action is refused like the button.
        sms.findViewById(R.id.checkbox).performClick();
        ((EditText) sms.findViewById(R.id.code_number)).onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("请先勾选同意协议和条款", latestToast());
        run(300);
        // Still only the one TelLogin request from the wrong-code attempt.
        assertEquals(1, StubServer.requests().stream().filter(r -> r.path.equals("/api/user/TelLogin")).count());
    }

    @Test
    public void weChatCodeLoginErrorClosesTheDialog() {
        initHttp();
        StubServer.stop();
        // Both login screens take the WeChat reply, so the same error path is checked on each.
        for (Class<? extends Activity> screen : Arrays.asList(LoginActivity.class, LoginTestActivity.class)) {
            Activity login = launch(screen);
            launch(WXEntryActivity.class, WeChatApp.authIntent(login, WXEntryActivity.class, "wx-down"));
            Dialog loading = latestDialog();
            // Closed by the answer, well before the dialog's own 8 s timeout.
            assertTrue(Screens.waitFor(() -> !loading.isShowing(), 3000));
            assertEquals(AppConfig.http_err_other, latestToast());
            assertFalse(login.isFinishing());
        }
    }

    @Test
    public void testAccountLoginCompletesByButtonOrWeChatCode() throws Exception {
        initHttp();
        LoginTestActivity button = launch(LoginTestActivity.class);
        button.findViewById(R.id.tv_login_test).performClick();
        assertTrue(waitFor(() -> AppConfig.userInfo != null));
        assertEquals("测试账号登录成功", latestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(button.isFinishing());

        // Cleared so the next wait sees only the second login.
        AppConfig.userInfo = null;
        LoginTestActivity test = launch(LoginTestActivity.class);
        launch(WXEntryActivity.class, WeChatApp.authIntent(test, WXEntryActivity.class, "wx-test"));
        assertTrue(waitFor(() -> AppConfig.userInfo != null));
        assertEquals("测试账号登录成功", latestToast());
        String uid = Save.instance.getString("uid", "");
        // The test-user lookup was made with the uid this login saved.
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.path.equals("/api/user/getTestUserInfo") && uid.equals(r.uid)));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(test.isFinishing());
    }

    @Test
    public void timeParsesAndFormatsWithPatterns() {
        // Time.getTime parses yyyy-MM-dd HH:mm:ss, and getFromTime formats a timestamp with any
        // pattern.
        long start = Time.getTime("2021-11-15 08:30:05");
        assertEquals("2021-11-15 08:30:05", Time.getFromTime("yyyy-MM-dd HH:mm:ss", start));
        assertEquals("2021-11-15", Time.getFromTime("yyyy-MM-dd", start));
        // Times one second apart differ by 1000 ms.
        assertEquals(1000, Time.getTime("2021-11-15 08:30:06") - start);
        // A single-digit day still parses and is formatted back padded, as 02.
        assertEquals("2021-10-02 00:00:00", Time.getFromTime("yyyy-MM-dd HH:mm:ss", Time.getTime("2021-10-2 00:00:00")));
        // Text in another pattern, or null, gives 0.
        assertEquals(0, Time.getTime("15.11.2021"));
        assertEquals(0, Time.getTime(null));
    }

}
