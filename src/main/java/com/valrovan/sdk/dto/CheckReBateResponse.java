/*
 * Holds the rebate check reply. data has code, is_finish and type as text, plus a list of
 * RedContent items, each an id, a desc and a tk.
 */
package com.valrovan.sdk.dto;

import java.util.List;

public class CheckReBateResponse extends BaseResponse {
    public Data data;

    public static class Data {
        private String code;
        private String is_finish;
        private String type;
        /**
         * May be null or empty, so guard before iterating.
         */
        private List<RedContent> content;

        public String getCode() { return code; }
        public String getIs_finish() { return is_finish; }
        public String getType() { return type; }
        public List<RedContent> getContent() { return content; }
    }

    public static class RedContent {
        private String id;
        private String desc;
        private String tk;

        public String getId() { return id; }
        public String getDesc() { return desc; }
        public String getTk() { return tk; }
    }
}
