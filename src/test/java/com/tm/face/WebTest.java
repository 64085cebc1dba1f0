/*
 * Drives the mine screen's three info rows, checking that each starts WebActivity with the row's
 * label as title and the matching AppConfig url. It then opens the last page and checks its title
 * and loaded url. A link inside the page stays in the same WebView, and the back button walks the
 * history before it closes the screen.
 */
package com.tm.face;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.MineActivity;
import com.tm.face.ui.activity.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebTest extends AppTest {

    @Test
    public void minePagesShowTitleAndGoBackThroughHistoryThenClose() throws Exception {
        user(null, 0);
        MineActivity mine = launch(MineActivity.class);
        Map<String, String> config = AppConfig.getConfig();
        // Each entry pairs a row label, which is also the expected page title, with the AppConfig
        // key of that page's url.
        String[][] pages = {{"服务协议", "fuwu_url"}, {"隐私政策", "yinsi_url"}, {"版权声明", "banquan_url"}};
        // After the loop this holds the last row's intent, the 版权声明 page, which is opened next.
        Intent page = null;
        for (String[] entry : pages) {
            row(mine.findViewById(R.id.mine_more_list), entry[0]).performClick();
            page = nextStarted();
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(entry[0], page.getStringExtra("title"));
            assertEquals(config.get(entry[1]), page.getStringExtra("url"));
        }

        WebActivity web = (WebActivity) follow(page);
        assertEquals("版权声明", ((TextView) web.findViewById(R.id.title)).getText().toString());
        WebView view = web.findViewById(R.id.web_view);
        ShadowWebView engine = shadowOf(view);
        assertEquals(config.get("banquan_url"), engine.getLastLoadedUrl());
        // The engine shows the page; a link on it opens in the same view.
        engine.pushEntryToHistory(config.get("banquan_url"));
        engine.getWebViewClient().shouldOverrideUrlLoading(view, config.get("fuwu_url"));
        assertEquals(config.get("fuwu_url"), engine.getLastLoadedUrl());
        engine.pushEntryToHistory(config.get("fuwu_url"));

        // With two entries the first back press only returns to the earlier page; the second, with
        // nothing left to go back to, finishes the activity.
        web.findViewById(R.id.return_btn).performClick();
        assertEquals(config.get("banquan_url"), view.getUrl());
        assertFalse(web.isFinishing());
        web.findViewById(R.id.return_btn).performClick();
        assertTrue(web.isFinishing());
    }
}
