/*
 * Holds app-wide static state and reads this package's channel settings from the bundled
 * config.json asset.
 */
package com.tm.face.root;

import com.google.gson.Gson;
import com.tm.face.http.model.UserInfo;
import com.tm.face.http.model.VersionStat;
import com.tm.face.utils.AssetsFileUtil;
import com.tm.face.utils.Super;

import java.util.Map;

public class AppConfig {

    public static String extTime = "2021-10-2 00:00:00";

    public static String orderId;
    public static UserInfo userInfo;
    public static final boolean release = true;
    public static VersionStat config;
    public static final String http_err_other = "网络超时，请稍后重试。";

    /**
     * Defaults to DEFAULT, the only mode in which BaseApp starts analytics.
     */
    private static PhoneMode phoneMode = PhoneMode.DEFAULT;

    private static final String baseUrl = "";

    //加载渠道配置数据
    public static Map<String, String> getConfig() {
        Map<String, String> configData = readAssetsConfig();
        if (configData == null)
            return null;
        // config.json is a JSON object keyed by package name. For example, {"com.a": {"td_key":
        // "k"}} gives the inner map when the package is com.a. Any other package gets null.
        Object configObj = configData.get(Super.getContext().getPackageName());
        if (configObj != null) {
            try {
                // A non-object entry fails the cast and falls through to null. The values inside
                // are not checked, so non-string values also pass the cast.
                return (Map<String, String>) configObj;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private static Map readAssetsConfig() {
        String char_json = AssetsFileUtil.getJson(Super.getContext(), "config.json");
        // A blank or whitespace-only asset yields null, so getConfig returns null as well.
        if (char_json.trim().length() == 0)
            return null;
        Gson gson = new Gson();
        return gson.fromJson(char_json, Map.class);
    }

    public static PhoneMode getPhoneMode() {
        return phoneMode;
    }

    public static void setPhoneMode(PhoneMode phoneMode) {
        AppConfig.phoneMode = phoneMode;
    }
}
