/*
 * Covers the video preview screen reached from the main grid. mainGrid starts MainActivity with
 * StubServer's catalogue and lays out the grid so its view holders exist. clickFirst then clicks
 * the first item and follows the PreviewVideoActivity it starts. The tests check that playback
 * uses the cache proxy's URL, that the service dialog copies its number, and that submit opens
 * FaceSelectActivity with the item's URL and id. They also check that a paused video stays paused
 * on leaving, that a missing video still lets submit through, and that on one channel submit
 * downloads the video.
 */
package com.tm.face;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.danikula.videocache.HttpProxyCacheServer;
import com.tm.face.http.model.SoursModelAll;
import com.tm.face.root.AppConfig;
import com.tm.face.root.BaseApp;
import com.tm.face.ui.activity.FaceSelectActivity;
import com.tm.face.ui.activity.MainActivity;
import com.tm.face.ui.activity.PreviewVideoActivity;
import com.tm.face.ui.dialog.ServiceDialog;
import com.tm.face.ui.dialog.VideoDownloadDialog;
import com.tm.face.ui.layout.JiaoZiVideoPlayView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PreviewTest extends AppTest {

    /** Main with the stand-in's catalogue, as the launch hands it over. */
    private RecyclerView mainGrid() {
        initHttp();
        MainActivity main = launch(MainActivity.class,
                new Intent().putExtra("source", StubServer.data().get("catalogue").toString()));
        // The config arrives asynchronously, so the grid is read only once it is set.
        waitFor(() -> AppConfig.config != null);
        RecyclerView grid = ((ViewPager) main.findViewById(R.id.viewPage)).findViewById(R.id.source_list);
        // Without measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition(0) in clickFirst would return null; the 1080x1920 box
        // leaves room for the first rows.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /** Clicks the grid's first item and opens the screen it starts. */
    private Activity clickFirst(RecyclerView grid) throws Exception {
        // Depends on mainGrid's layout pass, because a grid that has not been laid out has no
        // holder for position 0.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = nextStarted();
        assertEquals(PreviewVideoActivity.class.getName(), intent.getComponent().getClassName());
        return follow(intent);
    }

    @Test
    public void previewPlaysThroughCacheAndOpensFaceSelect() throws Exception {
        RecyclerView grid = mainGrid();
        // The "推荐" tab's order is shuffled: its first item is read from the grid.
        SoursModelAll.ListBean.MterialListBean item = (SoursModelAll.ListBean.MterialListBean)
                ((BaseQuickAdapter) grid.getAdapter()).getData().get(0);
        HttpProxyCacheServer proxy = BaseApp.getVideoCacheProxy(RuntimeEnvironment.getApplication());
        // The cache proxy answers with a file: URL only once the video is fully cached, so waiting
        // for this fixes which URL the player will be given below.
        assertTrue(waitFor(() -> proxy.getProxyUrl(item.getVideo_url()).startsWith("file:")));

        Activity preview = clickFirst(grid);
        JiaoZiVideoPlayView player = preview.findViewById(R.id.video_view);
        // The player's source must equal the proxy URL, so it plays from the cache rather than
        // from the network URL.
        assertEquals(proxy.getProxyUrl(item.getVideo_url()),
                JZUtils.getCurrentFromDataSource(player.dataSourceObjects, player.currentUrlMapIndex));
        // PREPARING shows that playback was started when the screen opened, without any tap.
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        assertEquals("推荐", ((TextView) preview.findViewById(R.id.title)).getText().toString());
        // The uploader line is a fixed prefix followed by the item's nick_name.
        assertEquals("本视频由" + item.getNick_name(), ((TextView) preview.findViewById(R.id.user_name)).getText().toString());

        preview.findViewById(R.id.service_btn).performClick();
        ServiceDialog dialog = (ServiceDialog) latestDialog();
        assertEquals("yk_kefu01", ((TextView) dialog.findViewById(R.id.service_number)).getText().toString());
        dialog.findViewById(R.id.copy_service_number).performClick();
        ClipboardManager clipboard = (ClipboardManager) preview.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("yk_kefu01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying the number also dismisses the dialog.
        assertFalse(dialog.isShowing());

        preview.findViewById(R.id.submit).performClick();
        // FaceSelectActivity is started for a result, which ResultTest relies on when 100 comes
        // back.
        Intent next = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(FaceSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(item.getVideo_url(), next.getStringExtra("video_url"));
        // The id extra is the item's numeric id turned into a string.
        assertEquals(String.valueOf(item.getId()), next.getStringExtra("id"));
    }

    @Test
    public void leavingKeepsAPausedVideoPaused() {
        // Reads the first material's video URL straight from StubServer's catalogue JSON, without
        // going through MainActivity.
        String video = StubServer.data().getAsJsonObject("catalogue").getAsJsonArray("list").get(0).getAsJsonObject()
                .getAsJsonArray("mterial_list").get(0).getAsJsonObject().get("video_url").getAsString();
        ActivityController<PreviewVideoActivity> controller = Robolectric.buildActivity(PreviewVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewVideoActivity.class).putExtra("video_url", video)).setup();
        JiaoZiVideoPlayView player = controller.get().findViewById(R.id.video_view);
        // The player is paused before the activity goes through pause and stop, and its state must
        // still be PAUSE afterwards.
        player.onStatePause();
        controller.pause().stop();
        assertEquals(JZVideoPlayer.CURRENT_STATE_PAUSE, player.currentState);
    }

    @Test
    public void withoutVideoSubmitStillOpensFaceSelect() {
        // An empty intent carries no video_url extra, which the screen reports with a toast.
        Activity preview = launch(PreviewVideoActivity.class, new Intent());
        assertEquals("视频播放失败", latestToast());
        // Submit is not blocked by the failed video.
        preview.findViewById(R.id.submit).performClick();
        assertEquals(FaceSelectActivity.class.getName(),
                shadowOf(preview).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void kuaishouChannelDownloadsTheVideo() throws Exception {
        // Rewrites the UMENG_CHANNEL meta-data in the package info Robolectric serves, so the app
        // sees this channel when the preview screen is set up.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "kuaishoujiabai");
        // The download writes to external storage, so the permission is granted before the screen
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity preview = clickFirst(mainGrid());
        TextView submit = preview.findViewById(R.id.submit);
        // On this channel the submit button carries the download label instead.
        assertEquals("下载视频壁纸", submit.getText().toString());

        submit.performClick();
        assertTrue(latestDialog() instanceof VideoDownloadDialog);
        // The download finishes off the main thread; the success toast carries the saved path
        // after a fixed prefix, which is cut off to locate the file.
        assertTrue(waitFor(() -> latestToast() != null && latestToast().startsWith("下载成功，已保存：")));
        File saved = new File(latestToast().substring("下载成功，已保存：".length()));
        // A non-empty file, a dismissed progress dialog and a media-scanner entry for the same
        // path together show the download completed.
        assertTrue(saved.length() > 0);
        assertFalse(latestDialog().isShowing());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
    }
}
