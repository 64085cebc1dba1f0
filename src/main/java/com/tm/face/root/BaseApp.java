/*
 * Sets up the application at startup. It initializes Super and MMKV, then reads this package's
 * channel config. Only in DEFAULT phone mode does it pre-initialize Umeng and start TalkingData
 * with keys from that config. It also creates one shared HttpProxyCacheServer on demand for video
 * caching.
 */
package com.tm.face.root;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.tencent.mmkv.MMKV;
import com.tendcloud.tenddata.TCAgent;
import com.tm.face.utils.Save;
import com.tm.face.utils.Super;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class BaseApp extends Application {

    private HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before AppConfig.getConfig, which reads the asset through Super.getContext().
        Super.init(this);
        MMKV.initialize(this);
        String youmeng_key = null;
        String td_key = null;

        Map<String, String> config = AppConfig.getConfig();
        if (config != null && config.get("youmeng_key") != null) {
            youmeng_key = config.get("youmeng_key");
            // The mode is read once here, so a later setPhoneMode call has no effect on analytics.
            // STORE_YYB and STORE skip setup entirely.
            switch (AppConfig.getPhoneMode()) {
                case STORE_YYB:
                case STORE:

                    break;
                case DEFAULT:
                    UMConfigure.preInit(getApplicationContext(), youmeng_key, "");
                    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
                    // Stores the Umeng channel name under "channel" for later reads through Save.
                    Save.instance.put("channel", AnalyticsConfig.getChannel(this));
            }
        }

        // Independent of the Umeng block: a td_key with no youmeng_key still starts TalkingData in
        // DEFAULT mode.
        if (config != null && config.get("td_key") != null) {
            td_key = config.get("td_key");
            switch (AppConfig.getPhoneMode()) {
                case STORE_YYB:
                case STORE:
                    break;
                case DEFAULT:
                    TCAgent.LOG_ON = true;
                    TCAgent.init(this, td_key, AnalyticsConfig.getChannel(this));
                    TCAgent.setReportUncaughtExceptions(true);
                    break;
            }
        }
    }

    public static HttpProxyCacheServer getVideoCacheProxy(Context context) {
        BaseApp app = (BaseApp) context.getApplicationContext();
        // Built on first request and reused afterwards. The context's application must be a
        // BaseApp, or the cast throws.
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }

}
