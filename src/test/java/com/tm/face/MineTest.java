/*
 * Robolectric tests of MineActivity, the user screen: nickname, avatar and VIP state, material
 * upload, the trial entry, log-out and deregistration, the watermark switch, the entries that open
 * other screens, and the Save store. AppTest's user(id, expiry) sets up the account each test
 * works with. A null id means signed out and a "wx-" id signed in. Expiry 0 means no VIP, -1
 * permanent VIP, and a number of epoch seconds a VIP that ends then. StubServer's switches and
 * recorded requests let a test see what the screen asked for, and the helpers at the end count or
 * read those requests.
 */
package com.tm.face;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tm.face.pos.DataChanger.Constants;
import com.tm.face.pos.DataChanger.DataChangeManager;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.FeedBackActivity;
import com.tm.face.ui.activity.LoginActivity;
import com.tm.face.ui.activity.MainActivity;
import com.tm.face.ui.activity.MineActivity;
import com.tm.face.ui.activity.PayCardActivity2;
import com.tm.face.ui.dialog.SourceUploadDialog;
import com.tm.face.ui.dialog.SourceUploadSuccessDialog;
import com.tm.face.ui.layout.OnOffView;
import com.tm.face.utils.Save;
import com.tm.face.utils.Time;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends AppTest {

    @Test
    public void mineShowsUserAndUploadsPickedMaterial() throws Exception {
        // A signed-in user without VIP, so the VIP button offers to open VIP rather than renew.
        user("wx-mine", 0);
        MineActivity mine = launch(MineActivity.class);
        assertEquals("微信用户1", text(mine, R.id.nickname));
        assertEquals("立即开通", text(mine, R.id.vip_go_in));
        ImageView avatar = mine.findViewById(R.id.icon);
        // The avatar arrives after launch, so the test polls until the ImageView holds a bitmap.
        assertTrue(waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable));   // head.png, not avatar_def.xml
        // The ad area is hidden some time after launch, not at once, so this is polled as well.
        assertTrue(waitFor(() -> mine.findViewById(R.id.ad_layout).getVisibility() == View.GONE));

        row(mine.findViewById(R.id.mine_more_list), "上传素材").performClick();
        // The upload row asks for content through startActivityForResult, with multi-select
        // allowed.
        ShadowActivity.IntentForResult pick = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // A multi-select answer comes back as ClipData. The first item is created with an empty
        // label and the second is added to it.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(image(mine, "a.jpg")));
        picked.addItem(new ClipData.Item(Uri.fromFile(image(mine, "b.jpg"))));
        Intent answer = new Intent();
        answer.setClipData(picked);
        // Delivering the picker result opens the upload dialog straight away.
        shadowOf(mine).receiveResult(pick.intent, Activity.RESULT_OK, answer);
        assertTrue(latestDialog() instanceof SourceUploadDialog && latestDialog().isShowing());

        // Moving the main looper four seconds forward lets the upload finish, after which the
        // success dialog replaces the upload dialog.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(latestDialog() instanceof SourceUploadSuccessDialog && latestDialog().isShowing());
    }

    @Test
    public void vipStateShowsNoneExpiryDateOrPermanent() {
        user(null, 0);
        MineActivity none = launch(MineActivity.class);
        assertEquals("", text(none, R.id.vip_time));
        assertEquals("立即开通", text(none, R.id.vip_go_in));

        // Time.getTime returns milliseconds, so dividing by 1000 gives the seconds that user()
        // expects. The screen then shows only the date part followed by " 到期".
        user(null, Time.getTime("2030-06-15 12:00:00") / 1000);
        MineActivity until = launch(MineActivity.class);
        assertEquals("2030-06-15 到期", text(until, R.id.vip_time));
        assertEquals("续费VIP", text(until, R.id.vip_go_in));

        // Permanent VIP (-1) shows no date and hides the VIP button entirely.
        user(null, -1);
        MineActivity forever = launch(MineActivity.class);
        assertEquals("", text(forever, R.id.vip_time));
        assertEquals(View.GONE, forever.findViewById(R.id.vip_go_in).getVisibility());
    }

    @Test
    public void trialEntryOnlyForNonVipWhenSwitchIsOn() {
        // With TryoutVIP set to "1", a non-VIP user sees the trial entry once the switch reply
        // arrives. Tapping it turns the user into a VIP with an end date.
        StubServer.setSwitch("TryoutVIP", "1");
        user(null, 0);
        MineActivity mine = launch(MineActivity.class);
        View trial = mine.findViewById(R.id.tv_vip_tryout);
        assertTrue(waitFor(() -> trial.getVisibility() == View.VISIBLE));
        trial.performClick();
        assertTrue(waitFor(() -> AppConfig.userInfo.isVip()));
        assertEquals("续费VIP", text(mine, R.id.vip_go_in));
        assertTrue(text(mine, R.id.vip_time).endsWith(" 到期"));

        // The entry stays hidden for a permanent VIP, and for a non-VIP once the switch is "0".
        user(null, -1);
        assertEquals(View.GONE, trialAfterSwitchAnswer());
        StubServer.setSwitch("TryoutVIP", "0");
        user(null, 0);
        assertEquals(View.GONE, trialAfterSwitchAnswer());
    }

    @Test
    public void signedInUserLogsOutOrDeregistersToNewUid() {
        // Each pair holds a list row title and the toast expected after tapping it. Both rows are
        // run on a fresh signed-in user.
        String[][] rows = {{"退出登录", "退出成功"}, {"注销", "注销成功"}};
        for (String[] entry : rows) {
            String uid = user("wx-" + entry[0], 0);
            MineActivity mine = launch(MineActivity.class);
            RecyclerView list = mine.findViewById(R.id.mine_more_list);
            row(list, entry[0]).performClick();
            // The action is done once userInfo is no longer signed in and the log-out row has left
            // the list.
            assertTrue(waitFor(() -> !AppConfig.userInfo.isSign() && row(list, "退出登录") == null));
            assertEquals(entry[1], latestToast());
            String newUid = Save.instance.getString("uid", "");
            // Both actions end with a new uid. /login/out names the old uid as a parameter, and
            // the next /user/info carries the new uid in its header, so registration runs again
            // before the user is fetched.
            assertFalse(newUid.isEmpty() || newUid.equals(uid));
            assertTrue(StubServer.requests().stream().anyMatch(r -> r.path.equals("/login/out") && uid.equals(r.params.get("uid"))));
            assertTrue(StubServer.requests().stream().anyMatch(r -> r.path.equals("/user/info") && newUid.equals(r.uid)));
        }
    }

    @Test
    public void watermarkSwitchTogglesForVipElsePays() {
        user(null, 0);
        MineActivity mine = launch(MineActivity.class);
        // For a non-VIP user, tapping the watermark switch opens the pay screen.
        row(mine.findViewById(R.id.mine_more_list), "AI一键换脸水印").findViewById(R.id.onOffView).performClick();
        assertEquals(PayCardActivity2.class.getName(), nextStarted().getComponent().getClassName());
        // Passing true as the default means this holds only if nothing false was stored, so the
        // failed toggle wrote nothing.
        assertTrue(Save.instance.getBoolean("ai_check_switch", true));

        user(null, -1);
        MineActivity vip = launch(MineActivity.class);
        OnOffView watermark = row(vip.findViewById(R.id.mine_more_list), "AI一键换脸水印").findViewById(R.id.onOffView);
        watermark.performClick();
        // For a VIP user each tap flips the stored value. The second check uses false as its
        // default, so it passes only on a stored true.
        assertFalse(Save.instance.getBoolean("ai_check_switch", true));
        watermark.performClick();
        assertTrue(Save.instance.getBoolean("ai_check_switch", false));

        // The kuaishoujiabai channel toggles without paying, also on the header that a refresh
        // (log in or out) builds anew.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "kuaishoujiabai");
        user("wx-exempt", 0);
        MineActivity exempt = launch(MineActivity.class);
        // Sends the user-info update event with an empty payload, so the header is rebuilt before
        // its switch is tapped.
        DataChangeManager.get().change(Constants.update_user_info, "");
        row(exempt.findViewById(R.id.mine_more_list), "AI一键换脸水印").findViewById(R.id.onOffView).performClick();
        assertFalse(Save.instance.getBoolean("ai_check_switch", true));
        // Nothing is started on the application, so no pay screen opened for this channel.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void userAreaLogsInWhenSignedOutAndVipCardPays() {
        user(null, 0);
        MineActivity mine = launch(MineActivity.class);
        // Signed out, the user area opens login, the VIP area opens the pay cards and the feedback
        // row opens feedback.
        tap(mine.findViewById(R.id.user_info_layout));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(mine.findViewById(R.id.vip_layout));
        assertEquals(PayCardActivity2.class.getName(), nextStarted().getComponent().getClassName());
        row(mine.findViewById(R.id.mine_more_list), "问题反馈").performClick();
        assertEquals(FeedBackActivity.class.getName(), nextStarted().getComponent().getClassName());

        user("wx-signed", 0);
        MineActivity signed = launch(MineActivity.class);
        tap(signed.findViewById(R.id.user_info_layout));
        // Signed in, tapping the user area starts nothing.
        assertNull(shadowOf(signed).getNextStartedActivity());
    }

    @Test
    public void mineButtonRetriesRegistrationWhileUserInfoIsMissing() {
        initHttp();
        Intent start = new Intent().putExtra("source", StubServer.data().get("catalogue").toString());
        MainActivity main = launch(MainActivity.class, start);
        assertTrue(waitFor(() -> AppConfig.userInfo != null));
        // The mine button treats a null userInfo as a failed registration.
        AppConfig.userInfo = null;  // missing, as when its first load failed
        main.findViewById(R.id.mine_btn).performClick();
        Dialog loading = latestDialog();
        assertEquals(MineActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Two on_activate requests: the one from launch and the retry from the click. The retry
        // must succeed before MineActivity opens and the dialog closes.
        assertEquals(2, count("/launch/on_activate"));
        assertFalse(loading.isShowing());

        // A failed retry closes the dialog and says so.
        AppConfig.userInfo = null;
        // With StubServer stopped the retry fails. The check reuses the dialog captured on the
        // first click and the shared error text AppConfig.http_err_other.
        StubServer.stop();
        main.findViewById(R.id.mine_btn).performClick();
        assertTrue(waitFor(() -> AppConfig.http_err_other.equals(latestToast())));
        assertFalse(loading.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void saveKeepsStringsBooleansAndSets() {
        // A key that was never stored returns the default given.
        assertEquals("null", Save.instance.getString("oaid", "null"));
        Save.instance.put("uid", "u1");
        assertEquals("u1", Save.instance.getString("uid", ""));

        assertTrue(Save.instance.getBoolean("ai_check_switch", true));
        Save.instance.put("ai_check_switch", false);
        assertFalse(Save.instance.getBoolean("ai_check_switch", true));

        assertNull(Save.instance.getSet("select_face_img", null));
        Save.instance.put("select_face_img", new HashSet<>(Collections.singleton("/a.jpg")));
        Set<String> faces = Save.instance.getSet("select_face_img", null);
        // The set returned by getSet is changed here, but the stored value stays as it was until
        // the set is put again.
        faces.add("/b.jpg");
        assertEquals(Collections.singleton("/a.jpg"), Save.instance.getSet("select_face_img", null));
        Save.instance.put("select_face_img", faces);
        assertEquals(new HashSet<>(Arrays.asList("/a.jpg", "/b.jpg")), Save.instance.getSet("select_face_img", null));
    }

    /** The trial entry of a new Mine screen once the TryoutVIP switch has answered. */
    private static int trialAfterSwitchAnswer() {
        int asked = count("/api/sw/getSwState");
        MineActivity mine = launch(MineActivity.class);
        assertTrue(waitFor(() -> count("/api/sw/getSwState") > asked));
        run(300);
        return mine.findViewById(R.id.tv_vip_tryout).getVisibility();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts every request StubServer has recorded on path, across the whole test.
     */
    private static int count(String path) {
        int n = 0;
        for (StubServer.Request request : StubServer.requests())
            if (request.path.equals(path))
                n++;
        return n;
    }

    /**
     * Writes a small three-byte file into the activity's cache dir, so the picked Uri points to a
     * file that exists.
     */
    private static File image(Activity activity, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        return file;
    }
}
