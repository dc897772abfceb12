/*
 * Holds the reply of the compat update check. data stays null until something fills it, so callers
 * must check it first.
 */
package com.valrovan.sdk.dto;

public class CheckCompatUpdateResponse extends BaseResponse {
    public Data data;

    public static class Data {
        private String is_force;
        private String update_type;
        private String md5;
        private String url;
        /**
         * length is the only numeric field, and it reads 0 when unset.
         */
        private long length;
        private String title;
        private String remark;
        private String full_url;
        private String full_md5;

        public String getIs_force() { return is_force; }
        /**
         * is_force is the only field with a setter, so callers can overwrite the force flag after
         * the reply is read.
         */
        public void setIs_force(String is_force) { this.is_force = is_force; }
        public String getUpdate_type() { return update_type; }
        public String getMd5() { return md5; }
        public String getUrl() { return url; }
        public long getLength() { return length; }
        public String getTitle() { return title; }
        public String getRemark() { return remark; }
        public String getFull_url() { return full_url; }
        public String getFull_md5() { return full_md5; }
    }
}
