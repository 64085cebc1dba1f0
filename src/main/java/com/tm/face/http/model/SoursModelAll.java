/*
 * Models the catalogue answer in three nested levels that Gson fills by field name: the answer,
 * its categories, and each category's materials. The JSON keys serve as field names, so renaming a
 * field breaks the mapping unless a SerializedName is added. The material level is also the parent
 * of the paged list's item type, so a field added there reaches both lists.
 */
package com.tm.face.http.model;

import java.util.List;

/**
 * The whole material catalogue: status "1" shows the category tabs, list holds one entry per
 * category with its materials.
 */
public class SoursModelAll {

    private String status;
    /**
     * null rather than empty when the answer has no list key, so callers check it before
     * iterating.
     */
    private List<ListBean> list;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One category: its tab title target_name and the materials in mterial_list (the JSON key is
     * spelled this way).
     */
    public static class ListBean {

        /**
         * Read as a JSON number; a value that is not an integer makes the whole answer fail to
         * map. active_id stays text.
         */
        private int id;
        private String active_id;
        private String target_name;
        /**
         * null when the category has no mterial_list key.
         */
        private List<MterialListBean> mterial_list;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getActive_id() {
            return active_id;
        }

        public void setActive_id(String active_id) {
            this.active_id = active_id;
        }

        public String getTarget_name() {
            return target_name;
        }

        public void setTarget_name(String target_name) {
            this.target_name = target_name;
        }

        public List<MterialListBean> getMterial_list() {
            return mterial_list;
        }

        public void setMterial_list(List<MterialListBean> mterial_list) {
            this.mterial_list = mterial_list;
        }

        /**
         * One template: preview image material_url, template video video_url, and its author
         * nick_name with head image head_url. id and active_id go to the face-fusion submit.
         */
        public static class MterialListBean {

            /**
             * Same rule as the category id: the value must be an integer, while active_id is kept
             * as the string the server sent.
             */
            private int id;
            private String active_id;
            /**
             * The author fields and the URLs below are passed through exactly as sent; nothing
             * here parses or checks them.
             */
            private String nick_name;
            private String head_url;
            private String material_url;
            private String video_url;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getActive_id() {
                return active_id;
            }

            public void setActive_id(String active_id) {
                this.active_id = active_id;
            }

            public String getNick_name() {
                return nick_name;
            }

            public void setNick_name(String nick_name) {
                this.nick_name = nick_name;
            }

            public String getHead_url() {
                return head_url;
            }

            public void setHead_url(String head_url) {
                this.head_url = head_url;
            }

            public String getMaterial_url() {
                return material_url;
            }

            public void setMaterial_url(String material_url) {
                this.material_url = material_url;
            }

            public String getVideo_url() {
                return video_url;
            }

            public void setVideo_url(String video_url) {
                this.video_url = video_url;
            }
        }
    }
}
