/*
 * Covers the start screen: the consent dialog, the phone-state permission request, loading the
 * catalogue from getAllMaterialList, and moving on to the guide on first run or to MainActivity
 * later, with the catalogue text passed as source. Declining consent shows a notice while keeping
 * the consent dialog up. A broken catalogue keeps the user on the start screen with the network
 * toast, and a failed switch request still leads to the consent dialog.
 */
package com.tm.face;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.GuideActivity;
import com.tm.face.ui.activity.MainActivity;
import com.tm.face.ui.activity.StartActivity;
import com.tm.face.ui.dialog.PermissionDialog;
import com.tm.face.utils.Save;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    private static final String PHONE_STATE = Manifest.permission.READ_PHONE_STATE;

    @Test
    public void consentPermissionAndCatalogueOpenGuide() {
        StartActivity start = launch(StartActivity.class);
        assertTrue(waitFor(() -> latestDialog() instanceof PermissionDialog && latestDialog().isShowing()));
        Dialog consent = latestDialog();

        consent.findViewById(R.id.submit).performClick();
        // Robolectric records a permission request as a started intent with
        // ACTION_REQUEST_PERMISSIONS, so the requested names can be read from its extras.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertEquals(PHONE_STATE, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE_STATE);
        // Granting on the shadow sends no callback, so the result is passed to
        // onRequestPermissionsResult by hand with code 200.
        start.onRequestPermissionsResult(200, new String[]{PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent next = nextStarted();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        // The guide gets the catalogue text, which holds a category name from the stub data.
        assertTrue(next.getStringExtra("source").contains("搞笑"));
        assertFalse(consent.isShowing());
        assertTrue(start.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").stream().anyMatch(log -> log.msg.startsWith("init")));
        // The ad library ran and logged that it had no ad to fill.
        assertTrue(ShadowLog.getLogsForTag("TTAdSdk").stream().anyMatch(log -> log.msg.contains("no fill")));
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.path.equals("/api/video/getAllMaterialList")));
    }

    @Test
    public void declineShowsNoticeAndKeepsConsent() {
        launch(StartActivity.class);
        assertTrue(waitFor(() -> latestDialog() instanceof PermissionDialog && latestDialog().isShowing()));
        Dialog consent = latestDialog();

        consent.findViewById(R.id.exit).performClick();
        Dialog notice = latestDialog();
        // The notice is an AppCompat AlertDialog whose text sits in android.R.id.message.
        assertTrue(notice instanceof androidx.appcompat.app.AlertDialog && notice.isShowing());
        assertEquals("抱歉，您在同意隐私政策与服务条款后方可继续使用本软件",
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        assertTrue(consent.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void laterLaunchWithPermissionGoesToMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE_STATE);
        // Permission already granted and isFirst set: no consent dialog, no guide.
        Save.instance.put("isFirst", true);
        launch(StartActivity.class);

        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("source").contains("古风"));
    }

    @Test
    public void catalogueErrorStaysOnStart() {
        // Replacing the catalogue with a plain string makes the catalogue answer unusable, so the
        // load fails.
        StubServer.data().add("catalogue", new JsonPrimitive("broken"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE_STATE);
        StartActivity start = launch(StartActivity.class);

        assertTrue(waitFor(() -> StubServer.requests().stream().anyMatch(r -> r.path.equals("/api/video/getAllMaterialList"))));
        // Extra time on the app's clock so a late screen change would show up before the checks.
        run(300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(start.isFinishing());
        assertEquals(AppConfig.http_err_other, latestToast());
    }

    @Test
    public void switchErrorStillAsksConsent() {
        // With the server down before launch the switch request fails, yet the consent dialog must
        // still appear.
        StubServer.stop();
        launch(StartActivity.class);
        assertTrue(waitFor(() -> latestDialog() instanceof PermissionDialog && latestDialog().isShowing()));
    }
}
