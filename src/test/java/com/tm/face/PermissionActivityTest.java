/*
 * Drives the consent screen under Robolectric. In STORE_YYB mode the start screen starts it for a
 * result with request code 200. Its submit button refuses until the checkbox is ticked, and a
 * ticked submit finishes with result 99, which the start screen turns into a start of
 * GuideActivity. The second test checks that the two links in the tips text open WebActivity with
 * each title and configured URL, and that a later launch finishes at once with 99.
 */
package com.tm.face;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.tm.face.root.AppConfig;
import com.tm.face.root.PhoneMode;
import com.tm.face.ui.activity.GuideActivity;
import com.tm.face.ui.activity.PermissionActivity;
import com.tm.face.ui.activity.StartActivity;
import com.tm.face.ui.activity.WebActivity;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionActivityTest extends AppTest {

    @Test
    public void yybConsentNeedsTickThenReturns99ToMainFlow() throws Exception {
        // Set before StartActivity is launched, so the mode is in place for everything the start
        // screen does.
        AppConfig.setPhoneMode(PhoneMode.STORE_YYB);
        StartActivity start = launch(StartActivity.class);
        // Advances the paused main looper by one second, so any start the screen delays by up to
        // that long comes due before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent asked = nextStarted();
        assertEquals(PermissionActivity.class.getName(), asked.getComponent().getClassName());
        // Request code 200 shows the consent screen is started for a result, which is how its 99
        // gets back to StartActivity below.
        assertEquals(200, shadowOf(start).getNextStartedActivityForResult().requestCode);

        PermissionActivity consent = (PermissionActivity) follow(asked);
        consent.findViewById(R.id.submit_btn).performClick();
        // Without the tick, the click only shows a toast and leaves the screen open.
        assertEquals("请先勾选同意协议和条款", latestToast());
        assertFalse(consent.isFinishing());

        consent.findViewById(R.id.checkbox).performClick();
        consent.findViewById(R.id.submit_btn).performClick();
        assertTrue(consent.isFinishing());
        assertEquals(99, shadowOf(consent).getResultCode());

        // Robolectric does not deliver a finished activity's result to its caller, so the 99 is
        // handed back to the start screen by hand.
        shadowOf(start).receiveResult(asked, 99, null);
        Intent next = nextStarted();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        // The guide screen receives the catalogue as its source extra; the check only looks for
        // one known word in it.
        assertTrue(next.getStringExtra("source").contains("搞笑"));
    }

    @Test
    public void linksOpenWebPagesAndScreenShowsOnce() {
        PermissionActivity consent = launch(PermissionActivity.class);
        TextView tips = consent.findViewById(R.id.tips_text);
        Spanned text = (Spanned) tips.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two clickable spans are expected, in text order, and they are matched to titles
        // and urls by index.
        assertEquals(2, links.length);
        String[] titles = {"服务条款", "隐私政策"};
        String[] urls = {"fuwu_url", "yinsi_url"};
        for (int i = 0; i < 2; i++) {
            ClickableSpan link = links[i];
            // Each span covers its title plus one character on each side, so the first and last
            // characters are dropped before comparing.
            assertEquals(titles[i], text.subSequence(text.getSpanStart(link) + 1, text.getSpanEnd(link) - 1).toString());
            link.onClick(tips);
            Intent web = shadowOf(consent).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(titles[i], web.getStringExtra("title"));
            // The expected URL is read from the app's loaded config under the key rather than
            // written into the test.
            assertEquals(AppConfig.getConfig().get(urls[i]), web.getStringExtra("url"));
        }
        assertFalse(consent.isFinishing());

        // The first launch alone is enough: no consent was given above, yet this second launch
        // finishes at once with 99.
        PermissionActivity again = launch(PermissionActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(99, shadowOf(again).getResultCode());
    }
}
