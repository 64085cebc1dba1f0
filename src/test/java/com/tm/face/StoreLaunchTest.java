/*
 * Covers the store launch path. When StubServer's store_model switch is 1, StartActivity saves
 * store_model as true and starts StartForStoreActivity, which shows a PermissionDialog. Agreeing
 * asks for the phone-state permission, and declining or a denied permission still leads on to
 * GuideActivity. The last test shows that UserInfo.isVip follows the saved store_model flag at the
 * time it is called.
 */
package com.tm.face;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.model.UserInfo;
import com.tm.face.ui.activity.GuideActivity;
import com.tm.face.ui.activity.StartActivity;
import com.tm.face.ui.activity.StartForStoreActivity;
import com.tm.face.ui.dialog.PermissionDialog;
import com.tm.face.utils.Save;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreLaunchTest extends AppTest {

    private static final String PHONE_STATE = Manifest.permission.READ_PHONE_STATE;

    @Test
    public void storeSwitchLeadsThroughStoreConsentToGuide() throws Exception {
        // The switch is set on StubServer before launch, because the start screen acts on it while
        // starting.
        StubServer.setSwitch("store_model", "1");
        launch(StartActivity.class);
        Intent store = nextStarted();
        assertEquals(StartForStoreActivity.class.getName(), store.getComponent().getClassName());
        // The flag is already saved by the time the store screen is started.
        assertTrue(Save.instance.getBoolean("store_model", false));

        Activity activity = follow(store);
        // The dialog does not appear at once, so the test waits for it to show.
        assertTrue(waitFor(() -> latestDialog() instanceof PermissionDialog && latestDialog().isShowing()));
        latestDialog().findViewById(R.id.submit).performClick();
        // Agreeing makes the activity request the permission, which Robolectric records as an
        // intent with ACTION_REQUEST_PERMISSIONS.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE_STATE);
        // The grant is recorded first, then the callback is delivered by hand with request code
        // 200.
        activity.onRequestPermissionsResult(200, new String[]{PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent next = nextStarted();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("source").contains("搞笑"));
        // The store screen finishes as it hands over to the guide.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineStillContinues() {
        launch(StartForStoreActivity.class);
        assertTrue(waitFor(() -> latestDialog() instanceof PermissionDialog && latestDialog().isShowing()));
        Dialog consent = latestDialog();
        // Declining with exit still starts the guide and closes the dialog.
        consent.findViewById(R.id.exit).performClick();

        Intent next = nextStarted();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(consent.isShowing());

        // Agreed, but the system permission denied: the app goes on all the same.
        StartForStoreActivity denied = launch(StartForStoreActivity.class);
        // Waits for a new dialog, because the declined one stays the latest until this launch
        // shows its own.
        assertTrue(waitFor(() -> latestDialog() != consent && latestDialog().isShowing()));
        latestDialog().findViewById(R.id.submit).performClick();
        // Pops the permission prompt so that it is not the next started intent read below.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();   // the system's permission prompt
        denied.onRequestPermissionsResult(200, new String[]{PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void storeModelMakesUserVip() {
        StubServer.setSwitch("store_model", "1");
        launch(StartActivity.class);
        // The flag is saved asynchronously, so the test waits for it before asking for user info.
        assertTrue(waitFor(() -> Save.instance.getBoolean("store_model", false)));
        UserInfo[] user = new UserInfo[1];
        // The callback writes into a one-element array because a local variable captured by the
        // anonymous class must be effectively final.
        Http.get().getUserInfo(new HttpLibResult<UserInfo>() {
            @Override
            public void success(UserInfo info) {
                user[0] = info;
            }

            @Override
            public void err(String code, String err) {
            }

            @Override
            public void over() {
            }
        });
        assertTrue(waitFor(() -> user[0] != null));
        // isVip reads the saved flag each time it is called: turning store_model off makes the
        // same object report not VIP.
        assertTrue(user[0].isVip());

        Save.instance.put("store_model", false);
        assertFalse(user[0].isVip());
    }
}
