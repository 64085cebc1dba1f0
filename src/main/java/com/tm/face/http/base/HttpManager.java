/*
 * Singleton that turns an HttpBuilder into a header map and a base URL and hands them to HttpLib
 * together with the HttpApi interface. init gathers into one map the builder's version, os, UA,
 * package and app id, plus the uid saved in Save. HttpLib's interceptor then sends each entry as a
 * header on every request. updateHeader later changes single entries through
 * HttpLib.updateConfigHeader.
 */
package com.tm.face.http.base;

import android.content.Context;

import com.tm.face.http.HttpApi;
import com.tm.face.utils.Save;

import java.util.HashMap;
import java.util.Map;

public class HttpManager {

    private static HttpManager httpManager;
    /**
     * Filled by init; a repeated init overwrites the same keys in this map.
     */
    private Map<String, String> header = new HashMap<>();

    private HttpManager() {
    }

    /**
     * Creates the instance lazily. The inner check returns an instance that another thread made
     * while this one waited for the lock.
     */
    public static HttpManager get() {
        if (httpManager == null) {
            synchronized (HttpManager.class) {
                if (httpManager != null) {
                    return httpManager;
                }
                httpManager = new HttpManager();
            }
        }
        return httpManager;
    }

    /**
     * @param context          上下文
     * @param httpBuilder      入参
     * @param isPublishByApk   是否发行安装包
     */
    public void init(Context context, HttpBuilder httpBuilder, boolean isPublishByApk) {
        HttpLibConfig httpLibConfig = new HttpLibConfig();
        // Map keys become header names. For example, the default version goes out as header
        // version: v1.2 unless setVersion changed it.
        header.put("version", httpBuilder.getVersion());
        header.put("os", httpBuilder.getOs());
        // Sent as User-Agent in place of the client's own, which the interceptor removes. With the
        // default empty ua, that header value is empty.
        header.put("User-Agent", httpBuilder.getUa());

        // Read from Save once, at init time, with an empty string when nothing is stored. A uid
        // saved afterwards reaches requests only through updateHeader.
        header.put(SPConstant.UID, Save.instance.getString(SPConstant.UID, ""));
        header.put("packet", httpBuilder.getPacket());
        header.put("app_id", httpBuilder.getApp_id());

        httpLibConfig.setHeaders(header);
        // isPublishByApk picks the release URL, otherwise the debug one. Both default to empty
        // strings, which Retrofit's baseUrl rejects, so the chosen one must be set before init.
        httpLibConfig.setReleaseBaseUrl(isPublishByApk ? httpBuilder.getBaseUrl_release() : httpBuilder.getBaseUrl_debug());
        // On a repeated init the new headers and URL go into a new config, but the client keeps
        // the base URL of the first call.
        HttpLib.initHttpRx(context, httpLibConfig, HttpApi.class);
    }

    /**
     * Affects all later requests; before init has run it does nothing.
     */
    public void updateHeader(String key, String value) {
        HttpLib.updateConfigHeader(key, value);
    }

    /**
     * Settings holder filled through public setters. init reads the two base URLs, version, os,
     * ua, packet and app_id from it.
     */
    public static final class HttpBuilder {
        private String baseUrl_release = "";
        private String baseUrl_debug = "";
        //版本
        private String version = "v1.2";
        //os
        private String os = "0";
        //oaid
        private String oAid = "";
        //设备号
        private String iMei = "";
        //mac
        private String mac = "";
        //AndroidId
        private String androidId = "";
        //UA
        private String ua = "";

        private String tag = "";

        //是否充电
        private String isCharge = "0";
        //是否开发选项
        private String isDeveloper = "0";
        //是否使用wifi
        private String isWifi = "0";
        //xp
        private String isXp = "0";
        //root
        private String isRoot = "0";
        //vpn
        private String isVpn = "0";
        //SIM卡
        private String isCard = "1";
        //渠道
        private String channel = "0";

        private String authorization = "0";

        //包名
        private String packet = "";
        //app_id
        private String app_id = "";

        public HttpBuilder() {
        }

        /**
         * The private getters are reachable from the enclosing HttpManager, because Java lets an
         * outer class use a nested class's private members.
         */
        private String getBaseUrl_release() {
            return baseUrl_release;
        }

        public void setBaseUrl_release(String baseUrl_release) {
            this.baseUrl_release = baseUrl_release;
        }

        private String getBaseUrl_debug() {
            return baseUrl_debug;
        }

        public void setBaseUrl_debug(String baseUrl_debug) {
            this.baseUrl_debug = baseUrl_debug;
        }

        private String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        private String getOs() {
            return os;
        }

        public void setOs(String os) {
            this.os = os;
        }

        private String getOAid() {
            return oAid;
        }

        public void setOAid(String oAid) {
            this.oAid = oAid;
        }

        private String getIMei() {
            return iMei;
        }

        public void setIMei(String iMei) {
            this.iMei = iMei;
        }

        private String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        private String getAndroidId() {
            return androidId;
        }

        public void setAndroidId(String androidId) {
            this.androidId = androidId;
        }

        private String getUa() {
            return ua;
        }

        public void setUa(String ua) {
            this.ua = ua;
        }

        private String getIsCharge() {
            return isCharge;
        }

        public void setIsCharge(String isCharge) {
            this.isCharge = isCharge;
        }

        private String getIsDeveloper() {
            return isDeveloper;
        }

        public void setIsDeveloper(String isDeveloper) {
            this.isDeveloper = isDeveloper;
        }

        private String getIsWifi() {
            return isWifi;
        }

        public void setIsWifi(String isWifi) {
            this.isWifi = isWifi;
        }

        private String getIsXp() {
            return isXp;
        }

        public void setIsXp(String isXp) {
            this.isXp = isXp;
        }

        private String getIsRoot() {
            return isRoot;
        }

        public void setIsRoot(String isRoot) {
            this.isRoot = isRoot;
        }

        private String getIsVpn() {
            return isVpn;
        }

        public void setIsVpn(String isVpn) {
            this.isVpn = isVpn;
        }

        private String getIsCard() {
            return isCard;
        }

        public void setIsCard(String isCard) {
            this.isCard = isCard;
        }

        private String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        private String getAuthorization() {
            return authorization;
        }

        public void setAuthorization(String authorization) {
            this.authorization = authorization;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getPacket() {
            return packet;
        }

        public void setPacket(String packet) {
            this.packet = packet;
        }

        public String getApp_id() {
            return app_id;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }
    }
}
