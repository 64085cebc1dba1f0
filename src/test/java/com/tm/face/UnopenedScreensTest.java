/*
 * Checks screens, dialogs and calls that ordinary navigation in the other tests does not reach, by
 * opening or invoking each one directly. texts() gathers every text a view tree shows. opens()
 * uses texts() to launch a screen, confirm it is declared and confirm it shows an expected string.
 * The sharing test rebuilds the WeChat request from the started intent's extras and compares its
 * link with the stub server's share data. The pay test expects a loading dialog and no request to
 * the stub server.
 */
package com.tm.face;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tm.face.manager.PayManager;
import com.tm.face.ui.activity.SaveVideoActivity;
import com.tm.face.ui.activity.SourceUploadActivity;
import com.tm.face.ui.dialog.ExitAppDialog;
import com.tm.face.ui.dialog.LoadingDialog;
import com.tm.face.ui.dialog.TipsLoginDialog;
import com.tm.face.wxapi.WeChat;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class UnopenedScreensTest extends AppTest {

    /** The texts a view tree shows. */
    private static List<String> texts(View view) {
        // Depth-first: a TextView's own text comes before its children's, each ViewGroup child is
        // searched recursively, and any other view adds nothing; Button extends TextView, so
        // button labels are included.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** A registered screen, opened; it shows the given string. */
    private static Activity opens(Class<? extends Activity> type, int text) throws Exception {
        Activity activity = launch(type);
        // getActivityInfo throws NameNotFoundException for an activity missing from the manifest,
        // so an undeclared screen fails here.
        assertNotNull(activity.getPackageManager().getActivityInfo(new ComponentName(activity, type), 0));
        // contains compares whole texts, so a TextView whose text only includes the string does
        // not match.
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(text)));
        return activity;
    }

    @Test
    public void saveVideoActivityOpens() throws Exception {
        opens(SaveVideoActivity.class, R.string.save_video_title);
    }

    @Test
    public void sourceUploadActivityOpens() throws Exception {
        // Besides the upload text, the layout must contain the loading_img view.
        assertNotNull(opens(SourceUploadActivity.class, R.string.dialog_upload_text).findViewById(R.id.loading_img));
    }

    @Test
    public void exitAppDialogShows() throws Exception {
        // SaveVideoActivity only serves as the Activity the dialog is built on.
        ExitAppDialog dialog = new ExitAppDialog(launch(SaveVideoActivity.class));
        dialog.show();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(dialog.getContext().getString(R.string.dialog_exit_app_title)));
    }

    @Test
    public void tipsLoginDialogAnswersSubmit() throws Exception {
        // A one-element array lets the lambda store the value, since a captured local must be
        // effectively final.
        String[] answer = {null};
        TipsLoginDialog dialog = new TipsLoginDialog(launch(SaveVideoActivity.class), value -> answer[0] = value);
        dialog.show();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(dialog.getContext().getString(R.string.dialog_tips_login_title)));
        dialog.findViewById(R.id.submit).performClick();
        assertEquals("submit", answer[0]);
        // Clicking submit both passes "submit" to the callback and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sendToShareSharesTheWebPage() throws Exception {
        installWeChat();
        initHttp();
        WeChat.getInstance().sendToShare("1");
        // Sharing goes out as an activity start aimed at the WeChat package, and the request
        // travels in the intent extras.
        Intent sent = nextStarted();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        // The expected link is read from the stub server's "share" data, so the shared url must
        // come from the server's reply.
        String link = StubServer.data().getAsJsonObject("share").get("link").getAsString();
        assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("AI换脸短视频", req.message.title);
        // A thumbnail must be attached: any non-empty byte array passes.
        assertTrue(req.message.thumbData.length > 0);
    }

    @Test
    public void goPayDialogShowsLoadingOnly() throws Exception {
        initHttp();
        PayManager.goPayDialog(launch(SaveVideoActivity.class), "1");
        assertTrue(latestDialog() instanceof LoadingDialog && latestDialog().isShowing());
        run(300);
        // Even after run(300) no request has reached the stub server, so for this input the pay
        // flow stops at the loading dialog.
        assertTrue(StubServer.requests().isEmpty());
    }
}
