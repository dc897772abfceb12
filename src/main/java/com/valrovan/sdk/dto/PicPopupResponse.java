/*
 * Holds the popup reply. data has one picture set (pic_url, pic_url_h, pic_url_v), a close type, a
 * rule_id, a jump flag and a url. It also has a list of PopupItem entries that repeat those fields
 * and add a push_node each.
 */
package com.valrovan.sdk.dto;

import java.util.List;

public class PicPopupResponse extends BaseResponse {
    public Data data;

    public static class Data {
        /**
         * is_popup and is_jump are ints here, and they read 0 when unset.
         */
        private int is_popup;
        /**
         * May be null or empty, so check before iterating.
         */
        private List<PopupItem> list;
        private String pic_url;
        private String pic_url_h;
        private String pic_url_v;
        private String push_close_type;
        private String rule_id;
        private int is_jump;
        private String url;

        public int getIs_popup() { return is_popup; }
        public List<PopupItem> getList() { return list; }
        public String getPic_url() { return pic_url; }
        public String getPic_url_h() { return pic_url_h; }
        public String getPic_url_v() { return pic_url_v; }
        public String getPush_close_type() { return push_close_type; }
        public String getRule_id() { return rule_id; }
        public int getIs_jump() { return is_jump; }
        public String getUrl() { return url; }
    }

    public static class PopupItem {
        private String push_node;
        private String pic_url;
        private String pic_url_h;
        private String pic_url_v;
        private String push_close_type;
        private String rule_id;
        /**
         * is_jump is a String in PopupItem but an int in Data, so the two are compared
         * differently: "1".equals(item.getIs_jump()) versus data.getIs_jump() == 1.
         */
        private String is_jump;
        private String url;

        public String getPush_node() { return push_node; }
        public String getPic_url() { return pic_url; }
        public String getPic_url_h() { return pic_url_h; }
        public String getPic_url_v() { return pic_url_v; }
        public String getPush_close_type() { return push_close_type; }
        public String getRule_id() { return rule_id; }
        public String getIs_jump() { return is_jump; }
        public String getUrl() { return url; }
    }
}
