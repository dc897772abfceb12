/*
 * Holds a reply with one url inside data. data stays null until filled.
 */
package com.valrovan.sdk.dto;

public class RediretUrlResponse extends BaseResponse {
    public Data data;

    public static class Data {
        private String url;

        public String getUrl() { return url; }
    }
}
