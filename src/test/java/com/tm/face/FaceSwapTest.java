/*
 * Drives face selection for template 11 against the stub server. A photo is picked through the add
 * tile's dialog and the system picker, saved under select_face_img, uploaded with a PUT, submitted
 * as a fusion job and polled until the result screen opens. The helpers share one flow: faceSelect
 * opens the screen, grid lays the list out so view holders exist, pickPhoto answers the picker,
 * and count and ticked let a wait advance the main looper's clock while counting requests. Other
 * cases cover the pay redirect for a non-VIP user, removing a saved face, cancelling the poll and
 * a failed submit.
 */
package com.tm.face;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tm.face.adapter.selectFace.SelectFaceModel;
import com.tm.face.ui.activity.FaceSelectActivity;
import com.tm.face.ui.activity.PayCardActivity2;
import com.tm.face.ui.activity.PreviewVideoResultActivity;
import com.tm.face.ui.dialog.AddPhotoDialog;
import com.tm.face.ui.dialog.LoadingDialogClose;
import com.tm.face.ui.dialog.RemoveImgDialog;
import com.tm.face.utils.Save;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FaceSwapTest extends AppTest {

    /** Template 11's video, as the catalogue names it. */
    private static String video() {
        // Reads the first catalogue entry's first mterial_list item, so the expected URL follows
        // whatever the stub data serves.
        return StubServer.data().getAsJsonObject("catalogue").getAsJsonArray("list").get(0).getAsJsonObject()
                .getAsJsonArray("mterial_list").get(0).getAsJsonObject().get("video_url").getAsString();
    }

    /** Face selection opened with the extras PreviewVideoActivity puts, for template 11. */
    private static FaceSelectActivity faceSelect() {
        // The theme URL is the video URL with .mp4 replaced by .png; the result intent is later
        // checked against the video_url and id put here.
        return launch(FaceSelectActivity.class, new Intent()
                .putExtra("video_url", video()).putExtra("theme_url", video().replace(".mp4", ".png"))
                .putExtra("active_id", "101").putExtra("id", "11"));
    }

    private static RecyclerView grid(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.select_photo_list);
        // A RecyclerView creates its view holders during layout, so without this measure and
        // layout at 1080 by 1920 findViewHolderForAdapterPosition would find nothing.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /** Add tile → AddPhotoDialog → gallery; the picker answers with one photo. */
    private static void pickPhoto(FaceSelectActivity activity) {
        // Position 0 is the add tile; saved faces come after it.
        grid(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        AddPhotoDialog dialog = (AddPhotoDialog) latestDialog();
        dialog.findViewById(R.id.select_photo_btn).performClick();
        Intent picker = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The content resolver must serve a stream for the photo URI, or the app could not read
        // the picked file.
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3, 4}));
        // Answers the captured picker intent with RESULT_OK and the photo URI as its data.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Moves the main looper's clock on by millis (the app's own timers) and answers true. */
    private static boolean ticked(long millis) {
        // Always returns true so it can sit inside a waitFor condition joined with &&, moving time
        // forward on every check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return true;
    }

    private static long count(String path) {
        return StubServer.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    @Test
    public void addedPhotoIsUploadedSwappedAndShown() {
        user(null, -1);
        FaceSelectActivity activity = faceSelect();
        // The "add" tile shows its picture, loaded by Glide from the app's resources.
        ImageView add = grid(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img);
        assertTrue(waitFor(() -> add.getDrawable() instanceof BitmapDrawable));
        pickPhoto(activity);
        Set<String> saved = Save.instance.getSet("select_face_img", null);
        assertEquals(1, saved.size());
        // Two items: the add tile plus the newly saved face.
        assertEquals(2, grid(activity).getAdapter().getItemCount());

        assertTrue(waitFor(() -> count("/api/video/queryVideoFaceFusion") == 1));
        StubServer.Request put = StubServer.requests().stream().filter(r -> r.method.equals("PUT")).findFirst().get();
        // The uploaded object's path starts with /face/ and ends in jpg_img.jpg; the submitted url
        // must end with that same path.
        assertTrue(put.path.startsWith("/face/") && put.path.endsWith("jpg_img.jpg"));
        StubServer.Request submit = StubServer.requests().stream()
                .filter(r -> r.path.equals("/api/video/submitVideoFaceFusion")).findFirst().get();
        assertTrue(submit.params.get("url").endsWith(put.path));
        assertEquals("11", submit.params.get("id"));

        // The job is still running at the first poll; the next comes 3 s later.
        assertTrue(waitFor(() -> ticked(100) && count("/api/video/queryVideoFaceFusion") == 2));
        Intent result = nextStarted();
        assertEquals(PreviewVideoResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(video(), result.getStringExtra("video_url"));
        // merge_over_theme carries the saved photo path, the one member of the set.
        assertEquals(saved.iterator().next(), result.getStringExtra("merge_over_theme"));
        assertEquals("11", result.getStringExtra("id"));
        // The loading dialog is closed once the result screen starts.
        assertFalse(latestDialog().isShowing());
        // Saved and done there (result 100): face selection closes with 100 too.
        shadowOf(activity).receiveResult(result, 100, null);
        assertTrue(activity.isFinishing());
        assertEquals(100, shadowOf(activity).getResultCode());
    }

    @Test
    public void knownNonVipIsSentToPay() {
        user(null, 0);
        FaceSelectActivity activity = faceSelect();
        pickPhoto(activity);
        Intent pay = nextStarted();
        assertEquals(PayCardActivity2.class.getName(), pay.getComponent().getClassName());
        // One /pay/index request, an empty saved set and no PUT: the picked photo is neither kept
        // nor uploaded for a user sent to pay.
        assertEquals(1, count("/pay/index"));
        assertTrue(Save.instance.getSet("select_face_img", null).isEmpty());
        assertEquals(0, StubServer.requests().stream().filter(r -> r.method.equals("PUT")).count());
    }

    @Test
    public void longPressRemovesASavedFace() {
        // Storing one path before launch makes the grid show that face at position 1.
        Save.instance.put("select_face_img", new HashSet<>(Collections.singleton("/sdcard/face.jpg")));
        FaceSelectActivity activity = faceSelect();
        RecyclerView grid = grid(activity);
        // The "add" tile is never removed.
        assertFalse(grid.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        assertTrue(grid.findViewHolderForAdapterPosition(1).itemView.performLongClick());
        RemoveImgDialog dialog = (RemoveImgDialog) latestDialog();
        dialog.findViewById(R.id.remove).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Save.instance.getSet("select_face_img", null).isEmpty());
        assertEquals(1, grid.getAdapter().getItemCount());
        // With its face removed the add tile is the only item left, and it is selected.
        assertTrue(((SelectFaceModel) ((BaseQuickAdapter) grid.getAdapter()).getData().get(0)).select);
    }

    @Test
    public void cancelStopsPolling() {
        user(null, -1);
        FaceSelectActivity activity = faceSelect();
        pickPhoto(activity);
        assertTrue(waitFor(() -> count("/api/video/queryVideoFaceFusion") == 1));
        ((LoadingDialogClose) latestDialog()).cancel();
        // Five seconds of the app's clock: without the cancel the second poll would come at 3 s.
        int[] ticks = {0};
        // Fifty checks of 100 ms make the five seconds; ticks is an array so the lambda can change
        // its count.
        waitFor(() -> ticked(100) && ++ticks[0] == 50);
        assertEquals(1, count("/api/video/queryVideoFaceFusion"));
        // No result screen was started after the cancel.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void fusionFailsForAFaceTheServerNeverReceived() throws Exception {
        user(null, -1);
        FaceSelectActivity activity = faceSelect();
        pickPhoto(activity);
        // The upload finishes; the server then starts afresh, without the object, before the
        // app submits the job (its answer waits on the paused main looper).
        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowLog.getLogsForTag("TmFace").stream().noneMatch(l -> l.msg.startsWith("OSS上传成功"))
                && System.currentTimeMillis() < deadline)
            Thread.sleep(20);
        StubServer.stop();
        StubServer.start();
        // The failure shows as a toast, closes the loading dialog and starts no polling.
        assertTrue(waitFor(() -> "人脸图片不存在, 请重新上传".equals(latestToast())));
        assertFalse(latestDialog().isShowing());
        assertEquals(0, count("/api/video/queryVideoFaceFusion"));
    }
}
