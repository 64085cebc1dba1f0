// Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk.TTAdManager): the call used here.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Hands out ad loaders.
 */
public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
