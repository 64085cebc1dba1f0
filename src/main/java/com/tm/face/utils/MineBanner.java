/*
 * getInstance keeps one shared object and points it at the calling screen. showAdView then takes
 * that screen, starts the ad SDK with juhe_appid and the app name, and only after init succeeds
 * asks for the juhe_banner ad. An init failure or any load outcome without a usable view goes
 * through hide, so the layout never keeps a stale ad.
 */
package com.tm.face.utils;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.tm.face.R;
import com.tm.face.root.AppConfig;

import java.util.Map;

/**
 * The Mine screen's ad area, loaded through the ad SDK with the placement id juhe_banner from
 * config.json. The layout shows only a loaded ad view; on an error, a timeout or no fill it is
 * emptied and hidden.
 */
public class MineBanner {

    private static MineBanner mineBanner;
    /**
     * Overwritten on every getInstance call, so it always names the screen that asked last.
     */
    private Activity activity;

    private MineBanner() {
    }

    /**
     * One instance, bound to the screen that asks last.
     */
    public static synchronized MineBanner getInstance(Activity activity) {
        if (mineBanner == null) {
            mineBanner = new MineBanner();
        }
        mineBanner.activity = activity;
        return mineBanner;
    }

    public void showAdView(FrameLayout layout) {
        // Captured now, so a later getInstance from another screen cannot redirect this load's
        // callbacks or its isFinishing check.
        final Activity host = activity;
        Map<String, String> config = AppConfig.getConfig();
        // Emptied at once, so an earlier ad does not stay on show while the new request runs.
        layout.removeAllViews();
        TTAdSdk.init(host, new TTAdConfig.Builder()
                .appId(config.get("juhe_appid"))
                .appName(host.getResources().getString(R.string.app_name))
                .build(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                // Width is the screen width from Super.getWidth, so Super.init must already have
                // run; the 5000 passed last is the load timeout in milliseconds that leads to
                // onTimeout.
                TTAdSdk.getAdManager().createAdNative(host).loadSplashAd(new AdSlot.Builder()
                        .setCodeId(config.get("juhe_banner"))
                        .setExpressViewAcceptedSize(Super.getWidth(), 0)
                        .build(), new TTAdNative.SplashAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        LogUtils.e("MineBanner onError:" + code + ":" + message);
                        hide(layout);
                    }

                    @Override
                    public void onTimeout() {
                        hide(layout);
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd ad) {
                        // A late answer for a closed screen is dropped.
                        if (ad == null || host.isFinishing()) {
                            hide(layout);
                            return;
                        }
                        // Cleared again before adding, so the layout holds exactly one ad view.
                        layout.removeAllViews();
                        layout.addView(ad.getSplashView());
                        layout.setVisibility(View.VISIBLE);
                    }
                }, 5000);
            }

            @Override
            public void fail(int code, String message) {
                LogUtils.e("MineBanner init fail:" + code + ":" + message);
                hide(layout);
            }
        });
    }

    private void hide(FrameLayout layout) {
        layout.removeAllViews();
        // GONE rather than INVISIBLE, so the empty area takes no space in the screen.
        layout.setVisibility(View.GONE);
    }
}
