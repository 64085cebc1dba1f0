// Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk.TTSplashAd): the calls used here.
// The stand-in never fills a request, so no instance is ever handed out.
package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * A loaded splash ad.
 */
public interface TTSplashAd {

    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);

    /** Events of a shown splash ad. */
    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
