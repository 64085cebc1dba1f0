// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): the calls used here, logged only
// (tag "MobclickAgent").
package com.umeng.analytics;

import android.util.Log;

/**
 * Page collection setting of the analytics SDK.
 */
public class MobclickAgent {

    /** How page views are collected. */
    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    private static PageMode pageMode = PageMode.AUTO;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
        Log.i("MobclickAgent", "setPageCollectionMode " + pageMode);
    }
}
