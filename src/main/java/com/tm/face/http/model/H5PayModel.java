/*
 * Serializable holders for an H5 payment answer: a page url with its referer, a pay type, a
 * template number and a list of price options. Field names follow the answer's snake_case keys.
 * Reflective JSON mapping, such as the Gson in JsonManager, matches keys to field names, so
 * renaming a field breaks the mapping for that value.
 */
package com.tm.face.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable lets the whole model travel in an Intent or Bundle. PriceListBean must stay
 * Serializable too, or writing a filled price_list throws NotSerializableException.
 */
public class H5PayModel implements Serializable {

    private String url;
    private String referer;
    /**
     * Ints read as 0 and objects as null until a value is set.
     */
    private int pay_type;
    private int tpl_num;
    /**
     * Stays null when no list was set, so it must be checked before iterating.
     */
    private List<PriceListBean> price_list;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public int getTpl_num() {
        return tpl_num;
    }

    public void setTpl_num(int tpl_num) {
        this.tpl_num = tpl_num;
    }

    public List<PriceListBean> getPrice_list() {
        return price_list;
    }

    public void setPrice_list(List<PriceListBean> price_list) {
        this.price_list = price_list;
    }

    /**
     * One price option. Every value is a String except is_top, so numeric-looking ones such as
     * price and vip_time_sec need parsing before arithmetic, and parsing fails on null or
     * non-numeric text.
     */
    public static class PriceListBean implements Serializable {

        private String id;
        private String vip_name;
        private String price;
        private String type_name;
        /**
         * The only boolean field; it reads false until set, and its getter is named getIs_top.
         */
        private boolean is_top;
        private String button;
        private String is_del;
        private String create_at;
        private String update_at;
        private String top_label;
        private String bottom_label;
        private String vip_time_sec;
        /**
         * The upper-case names are kept as they stand because each must equal its key for
         * name-based mapping.
         */
        private String LAY_CHECKED;
        private String LAY_TABLE_INDEX;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getButton() {
            return button;
        }

        public void setButton(String button) {
            this.button = button;
        }

        public String getIs_del() {
            return is_del;
        }

        public void setIs_del(String is_del) {
            this.is_del = is_del;
        }

        public boolean getIs_top() {
            return is_top;
        }

        public void setIs_top(boolean is_top) {
            this.is_top = is_top;
        }

        public String getVip_name() {
            return vip_name;
        }

        public void setVip_name(String vip_name) {
            this.vip_name = vip_name;
        }

        public String getCreate_at() {
            return create_at;
        }

        public void setCreate_at(String create_at) {
            this.create_at = create_at;
        }

        public String getTop_label() {
            return top_label;
        }

        public void setTop_label(String top_label) {
            this.top_label = top_label;
        }

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public String getUpdate_at() {
            return update_at;
        }

        public void setUpdate_at(String update_at) {
            this.update_at = update_at;
        }

        public String getLAY_CHECKED() {
            return LAY_CHECKED;
        }

        public void setLAY_CHECKED(String LAY_CHECKED) {
            this.LAY_CHECKED = LAY_CHECKED;
        }

        public String getBottom_label() {
            return bottom_label;
        }

        public void setBottom_label(String bottom_label) {
            this.bottom_label = bottom_label;
        }

        public String getVip_time_sec() {
            return vip_time_sec;
        }

        public void setVip_time_sec(String vip_time_sec) {
            this.vip_time_sec = vip_time_sec;
        }

        public String getLAY_TABLE_INDEX() {
            return LAY_TABLE_INDEX;
        }

        public void setLAY_TABLE_INDEX(String LAY_TABLE_INDEX) {
            this.LAY_TABLE_INDEX = LAY_TABLE_INDEX;
        }
    }
}
