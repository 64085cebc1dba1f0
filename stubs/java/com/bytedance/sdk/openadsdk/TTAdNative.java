// Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk.TTAdNative): the calls used here.
package com.bytedance.sdk.openadsdk;

/**
 * Loads ads for an AdSlot; results come back through the listener on the main thread.
 */
public interface TTAdNative {

    void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout);

    /** Result of a splash ad load. */
    interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
