/*
 * Covers the result screens. result() sets Robolectric's active network to a connected Wi-Fi and
 * launches PreviewVideoResultActivity with the extras used by the tests. The tests check that it
 * plays the video, that save opens ChangeFaceSaveActivity with the download URL and theme image,
 * that reset finishes with 0, and that a paused video stays paused. ChangeFaceSaveActivity is
 * checked to download the video, show a preview, share to WeChat and finish with 100. Both
 * PreviewVideoResultActivity and PreviewVideoActivity are checked to finish when 100 comes back
 * from the screen they started.
 */
package com.tm.face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tm.face.ui.activity.ChangeFaceSaveActivity;
import com.tm.face.ui.activity.FaceSelectActivity;
import com.tm.face.ui.activity.PreviewVideoActivity;
import com.tm.face.ui.activity.PreviewVideoResultActivity;
import com.tm.face.ui.layout.JiaoZiVideoPlayView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResultTest extends AppTest {

    /** Template 11's video, the stand-in's fusion result. */
    private static String video() {
        // Follows the same catalogue path as PreviewTest: the first list, its first material, and
        // that material's video_url.
        return StubServer.data().getAsJsonObject("catalogue").getAsJsonArray("list").get(0).getAsJsonObject()
                .getAsJsonArray("mterial_list").get(0).getAsJsonObject().get("video_url").getAsString();
    }

    /** The result screen with the extras FaceSelectActivity puts, on Wi-Fi. */
    private static PreviewVideoResultActivity result() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is set before launch, so the screen sees a connected Wi-Fi from its first
        // lifecycle call.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The theme URL is built by swapping the .mp4 suffix for .png; the save check expects
        // exactly this string back as theme_img.
        return launch(PreviewVideoResultActivity.class, new Intent()
                .putExtra("video_url", video()).putExtra("merge_over_theme", "/data/face.jpg")
                .putExtra("theme_url", video().replace(".mp4", ".png")).putExtra("active_id", "101").putExtra("id", "11"));
    }

    @Test
    public void resultPlaysSaveOpensSaveScreenRedoCloses() {
        PreviewVideoResultActivity result = result();
        JiaoZiVideoPlayView player = result.findViewById(R.id.video_view);
        // The player is given the video_url extra exactly as passed, with no cache proxy URL in
        // between.
        assertEquals(video(), JZUtils.getCurrentFromDataSource(player.dataSourceObjects, player.currentUrlMapIndex));
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);

        result.findViewById(R.id.save).performClick();
        Intent save = shadowOf(result).getNextStartedActivityForResult().intent;
        assertEquals(ChangeFaceSaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(video(), save.getStringExtra("download_url"));
        assertEquals(video().replace(".mp4", ".png"), save.getStringExtra("theme_img"));

        result.findViewById(R.id.reset).performClick();
        assertTrue(result.isFinishing());
        // Reset finishes with result code 0, which callersFinishOnResult100 shows leaves the
        // preview screen open.
        assertEquals(0, shadowOf(result).getResultCode());
    }

    @Test
    public void leavingKeepsAPausedResultPaused() {
        ActivityController<PreviewVideoResultActivity> controller = Robolectric.buildActivity(PreviewVideoResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewVideoResultActivity.class).putExtra("video_url", video())).setup();
        JiaoZiVideoPlayView player = controller.get().findViewById(R.id.video_view);
        // The player is paused before the activity pauses and stops, and the state must stay PAUSE
        // afterwards.
        player.onStatePause();
        controller.pause().stop();
        assertEquals(JZVideoPlayer.CURRENT_STATE_PAUSE, player.currentState);
    }

    @Test
    public void saveScreenSavesSharesAndCloses() throws Exception {
        installWeChat();
        ChangeFaceSaveActivity save = launch(ChangeFaceSaveActivity.class, new Intent()
                .putExtra("merge_over_theme", "/data/face.jpg").putExtra("theme_img", video().replace(".mp4", ".png"))
                .putExtra("download_url", video()));
        assertEquals("合成结果", ((TextView) save.findViewById(R.id.title)).getText().toString());
        // The save screen starts downloading on its own when opened; a path appearing in the media
        // scanner's list signals the file was written.
        assertTrue(waitFor(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty()));
        File file = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        // The file's length is compared with the byte count available() reports for StubServer's
        // media/t11.mp4 resource.
        assertEquals(StubServer.class.getResourceAsStream("media/t11.mp4").available(), file.length());
        assertTrue(waitFor(() -> ((ImageView) save.findViewById(R.id.preview_image)).getDrawable() != null));

        tap(save.findViewById(R.id.share));
        Intent sent = nextStarted();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The sent intent's extras are read back into a WeChat SDK request so its scene and
        // payload can be inspected.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        // Shares to a chat session, and the payload carries the video URL rather than the saved
        // file.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(video(), ((WXVideoObject) req.message.mediaObject).videoUrl);

        save.findViewById(R.id.resetOne).performClick();
        assertTrue(save.isFinishing());
        // resetOne finishes with 100, the code that closes both callers in the next test.
        assertEquals(100, shadowOf(save).getResultCode());
    }

    @Test
    public void callersFinishOnResult100() {
        PreviewVideoResultActivity result = result();
        result.findViewById(R.id.save).performClick();
        // Robolectric does not deliver results itself, so 100 is handed to the result screen by
        // hand; the screen then finishes and passes 100 on as its own result.
        shadowOf(result).receiveResult(shadowOf(result).getNextStartedActivityForResult().intent, 100, null);
        assertTrue(result.isFinishing());
        assertEquals(100, shadowOf(result).getResultCode());

        Activity preview = launch(PreviewVideoActivity.class, new Intent().putExtra("video_url", video()).putExtra("id", "11"));
        preview.findViewById(R.id.submit).performClick();
        Intent faceSelect = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(FaceSelectActivity.class.getName(), faceSelect.getComponent().getClassName());
        // A 0 result, as from the result screen's reset, leaves the preview open.
        shadowOf(preview).receiveResult(faceSelect, 0, null);
        assertFalse(preview.isFinishing());
        preview.findViewById(R.id.submit).performClick();
        // Only the 100 result closes the preview.
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivityForResult().intent, 100, null);
        assertTrue(preview.isFinishing());
    }
}
