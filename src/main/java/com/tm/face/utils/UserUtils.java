package com.tm.face.utils;

import com.tm.face.root.AppConfig;

/**
 * Questions about the signed-in user.
 */
public class UserUtils {

    /**
     * False while no user info has been loaded.
     */
    public static boolean isVip() {
        // The answer comes only from the last loaded user info; the server is not asked here.
        return AppConfig.userInfo != null && AppConfig.userInfo.isVip();
    }
}
