// Stand-in for the Umeng common SDK (com.umeng.commonsdk.UMConfigure): the calls used here. Nothing
// is reported anywhere; each call is written to the log (tag "UMConfigure").
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.listener.OnGetOaidListener;

/**
 * Analytics set-up calls: remembered and logged only.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static final String TAG = "UMConfigure";
    private static boolean logEnabled;
    private static String appKey;
    private static String channel;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
        Log.i(TAG, "setLogEnabled " + enabled);
    }

    /** Keeps the app key and channel for the later init. */
    public static void preInit(Context context, String appkey, String channel) {
        UMConfigure.appKey = appkey;
        UMConfigure.channel = channel;
        Log.i(TAG, "preInit appkey=" + appkey + " channel=" + channel);
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        Log.i(TAG, "init appkey=" + appKey + " channel=" + channel + " deviceType=" + deviceType
                + " logEnabled=" + logEnabled);
    }

    /** This device offers no OAID, so listener is answered at once with null. */
    public static void getOaid(Context context, OnGetOaidListener listener) {
        Log.i(TAG, "getOaid");
        listener.onGetOaid(null);
    }
}
