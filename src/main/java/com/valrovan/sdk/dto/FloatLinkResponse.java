/*
 * Holds a reply whose data has uc_url and show_float_type, both text. data stays null until
 * filled.
 */
package com.valrovan.sdk.dto;

public class FloatLinkResponse extends BaseResponse {
    public Data data;

    public static class Data {
        private String uc_url;
        private String show_float_type;

        public String getUc_url() { return uc_url; }
        public String getShow_float_type() { return show_float_type; }
    }
}
