/*
 * Combines a fixed cutoff time with the global sign-in flag, so isAudit is true only while the
 * current time is before the cutoff and the user in AppConfig is not signed in.
 */
package com.tm.face.utils;

import android.util.Log;

import com.tm.face.root.AppConfig;

public class VivoTimers {
    public static boolean isTimer() {
        Log.e("delete", System.currentTimeMillis() + "---wo --" + Time.getTime("2021-11-15 00:00:00"));
        return System.currentTimeMillis() < Time.getTime("2021-11-15 00:00:00");
    }

    public static boolean isLogin() {
        if (AppConfig.userInfo.isSign()) {
            LogUtils.e("用户已登录");
            Log.e("delete", "用户已登录-----" + AppConfig.userInfo.isSign());
            return true;
        } else {
            LogUtils.e("用户未登录");
            Log.e("delete", "用户未登录-----" + AppConfig.userInfo.isSign());
            return false;
        }
    }

    public static boolean isAudit() {
        // Because && short-circuits, isTimer runs first, and isLogin (with its logging) runs only
        // while the cutoff has not yet passed.
        return isTimer() && !isLogin();
    }
}
