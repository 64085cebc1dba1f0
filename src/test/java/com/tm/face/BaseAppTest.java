/*
 * Checks what the application sets up at start: the Save store, the default channel, the analytics
 * init logs keyed from AppConfig, and one shared video cache proxy that caches a catalogue video.
 */
package com.tm.face;

import com.danikula.videocache.HttpProxyCacheServer;
import com.tm.face.root.AppConfig;
import com.tm.face.root.BaseApp;
import com.tm.face.utils.Save;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class BaseAppTest extends AppTest {

    /**
     * True when any message logged under the tag contains the text.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void startUpPreparesStoreAnalyticsAndVideoCache() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        Save.instance.put("probe", "saved");
        assertEquals("saved", Save.instance.getString("probe", null));
        assertEquals("default", Save.instance.getString("channel", null));
        assertTrue(logged("UMConfigure", "preInit appkey=" + AppConfig.getConfig().get("youmeng_key")));
        assertTrue(logged("TCAgent", "init appId=" + AppConfig.getConfig().get("td_key") + " channel=default"));

        HttpProxyCacheServer proxy = BaseApp.getVideoCacheProxy(app);
        assertSame(proxy, BaseApp.getVideoCacheProxy(app));
        String video = AppConfig.getConfig().get("release_url") + "media/t11.mp4";
        // Before the file is cached the proxy answers with the remote URL itself; once cached it
        // answers with a file: URL, which the next line waits for.
        assertEquals(video, proxy.getProxyUrl(video));
        assertTrue(waitFor(() -> proxy.getProxyUrl(video).startsWith("file:")));
    }
}
