/*
 * User profile holder: name, avatar, vip time, and sign and vip flags.
 */
package com.tm.face.http.model;

import com.tm.face.utils.Save;

public class UserInfo {

    /**
     * Until set, the getters return empty strings and 0 rather than null.
     */
    private String username = "";
    private String avatar = "";
    private int vip_time = 0;
    private boolean isSign;
    private boolean isVip;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getVip_time() {
        return vip_time;
    }

    public void setVip_time(int vip_time) {
        this.vip_time = vip_time;
    }

    public boolean isSign() {
        return isSign;
    }

    public void setSign(boolean sign) {
        isSign = sign;
    }

    /**
     * Save is read on every call, so changing store_model takes effect at once. When it is unset
     * or false, the value from setVip is returned.
     */
    public boolean isVip() {
        // 商店模式下始终视为会员
        if (Save.instance.getBoolean("store_model",false))
            return true;
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }
}
