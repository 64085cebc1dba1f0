// Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk.TTAdSdk): the calls used here. Start-up
// always succeeds and every ad load answers "no fill" (code 20001) on the main thread; calls are
// logged (tag "TTAdSdk").
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * SDK entry: init, then getAdManager().createAdNative(context) to load ads.
 */
public class TTAdSdk {

    /** Pangle's error code for a request that got no ad. */
    public static final int ERROR_NO_FILL = 20001;

    private static final String TAG = "TTAdSdk";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The timeout is ignored, so onTimeout never fires, unlike Pangle's loader.
     */
    private static final TTAdManager MANAGER = context -> (adSlot, listener, timeout) -> {
        Log.i(TAG, "loadSplashAd codeId=" + adSlot.getCodeId() + ": no fill");
        MAIN.post(() -> listener.onError(ERROR_NO_FILL, "no fill"));
    };

    /** Starts the SDK; callback.success() follows on the main thread. */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        Log.i(TAG, "init appId=" + config.getAppId());
        MAIN.post(callback::success);
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    /** Outcome of init. */
    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }
}
