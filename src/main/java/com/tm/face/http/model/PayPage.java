package com.tm.face.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * Older pay page data, handed to PayCardActivity as the "PayIntentInfo" extra. pay_page picks the
 * layout, is_select the preselected plan index and method the way to pay ("1" or native).
 */
public class PayPage implements Serializable {

    /**
     * Every field keeps its JSON key name, because plain Gson maps JSON keys to fields by their
     * names.
     */
    private String pay_page;
    /**
     * is_select is an index into payInfo, sent as a string, so it must be parsed before it can
     * select a plan.
     */
    private String is_select;
    private String method;
    /**
     * Each nested bean is Serializable as well, because serializing the extra writes the whole
     * object graph. A field of a non-serializable class anywhere in it would make passing the
     * extra fail.
     */
    private List<PayInfoBean> payInfo;

    public String getPay_page() {
        return pay_page;
    }

    public void setPay_page(String pay_page) {
        this.pay_page = pay_page;
    }

    public String getIs_select() {
        return is_select;
    }

    public void setIs_select(String is_select) {
        this.is_select = is_select;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public List<PayInfoBean> getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(List<PayInfoBean> payInfo) {
        this.payInfo = payInfo;
    }

    /**
     * One plan card. tip1 is the plan name, tip2 the badge (empty hides it), content the price
     * line split on "ss" markers, button the text of the buy button.
     */
    public static class PayInfoBean implements Serializable {

        /**
         * price is kept as text, exactly as the server sends it, and is not a number to calculate
         * with.
         */
        private String id;
        private String price;
        private String tip1;
        private String tip2;
        /**
         * Splitting on "ss" cuts the line into parts, e.g. "Onlyss9.9ssper month" gives "Only",
         * "9.9" and "per month".
         */
        private String content;
        private String button;
        /**
         * The coupon ids are found under coupon.available.
         */
        private CouponBean coupon;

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

        public String getTip1() {
            return tip1;
        }

        public void setTip1(String tip1) {
            this.tip1 = tip1;
        }

        public String getTip2() {
            return tip2;
        }

        public void setTip2(String tip2) {
            this.tip2 = tip2;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getButton() {
            return button;
        }

        public void setButton(String button) {
            this.button = button;
        }

        public CouponBean getCoupon() {
            return coupon;
        }

        public void setCoupon(CouponBean coupon) {
            this.coupon = coupon;
        }

        /**
         * The coupons offered with a plan.
         */
        public static class CouponBean implements Serializable {

            private List<AvailableBean> available;

            public List<AvailableBean> getAvailable() {
                return available;
            }

            public void setAvailable(List<AvailableBean> available) {
                this.available = available;
            }

            /**
             * One usable coupon, known by its id.
             */
            public static class AvailableBean implements Serializable {

                private String id;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }
            }
        }
    }
}
