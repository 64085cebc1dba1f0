// Stand-in for the TalkingData SDK (com.tendcloud.tenddata.TCAgent): the calls used here. Nothing is
// reported anywhere; each call is written to the log (tag "TCAgent").
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/**
 * Analytics start-up calls: remembered and logged only.
 */
public class TCAgent {

    /** Whether the SDK logs its work. */
    public static boolean LOG_ON = false;

    private static boolean reportUncaughtExceptions;

    public static void init(Context context, String appId, String channelId) {
        Log.i("TCAgent", "init appId=" + appId + " channel=" + channelId + " log=" + LOG_ON);
    }

    /**
     * Only stored and logged; in TalkingData, true makes the SDK catch and report uncaught
     * exceptions.
     */
    public static void setReportUncaughtExceptions(boolean enabled) {
        reportUncaughtExceptions = enabled;
        Log.i("TCAgent", "setReportUncaughtExceptions " + reportUncaughtExceptions);
    }
}
