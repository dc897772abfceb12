/*
 * Web order reply. On success, data carries the pay page URL and the hackjs string, both read only
 * through getters.
 */
package com.valrovan.official.dto;

public class WebOrderResponse extends BaseResponse {
    public Data data;

    public static class Data {
        private String url;
        private String hackjs;

        public String getUrl() {
            return url;
        }

        public String getHackjs() {
            return hackjs;
        }
    }
}
