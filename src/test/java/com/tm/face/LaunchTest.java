package com.tm.face;

import android.app.Dialog;

import com.tm.face.ui.activity.StartActivity;
import com.tm.face.ui.dialog.PermissionDialog;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTest {

    @Test
    public void launchAsksForConsent() {
        launch(StartActivity.class);
        assertTrue(waitFor(() -> latestDialog() instanceof PermissionDialog && latestDialog().isShowing()));
    }
}
