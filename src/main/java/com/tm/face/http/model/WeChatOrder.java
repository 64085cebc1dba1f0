/*
 * Models a pay-order answer that Gson fills by field name, with the signed parameters nested one
 * level down under prepay_id. The nested class keeps one field per signed value, so each can be
 * copied into the pay request unchanged.
 */
package com.tm.face.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * A WeChat app-pay order: out_trade_no identifies the order for the pay check, prepay_id holds
 * the fields of the SDK's PayReq.
 */
public class WeChatOrder {

    private String out_trade_no;
    /**
     * Despite its name, prepay_id holds an object, not a string; the id string itself is
     * PrepayIdBean.prepayid.
     */
    private PrepayIdBean prepay_id;

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public PrepayIdBean getPrepay_id() {
        return prepay_id;
    }

    public void setPrepay_id(PrepayIdBean prepay_id) {
        this.prepay_id = prepay_id;
    }

    /**
     * The signed pay parameters; "package" is a Java keyword, so its field is packageX.
     */
    public static class PrepayIdBean {

        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        /**
         * Read into a long. Gson's reader takes a JSON number or a quoted numeric string alike, so
         * "1700" and 1700 both map.
         */
        private long timestamp;
        /**
         * Maps the JSON key package onto packageX for both reading and writing.
         */
        @SerializedName("package")
        private String packageX;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public void setPartnerid(String partnerid) {
            this.partnerid = partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public void setPrepayid(String prepayid) {
            this.prepayid = prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public void setNoncestr(String noncestr) {
            this.noncestr = noncestr;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getPackageX() {
            return packageX;
        }

        public void setPackageX(String packageX) {
            this.packageX = packageX;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
