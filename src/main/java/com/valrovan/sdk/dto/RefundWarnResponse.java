/*
 * Holds a refund warning reply: a title and content pair of public strings inside data.
 */
package com.valrovan.sdk.dto;

public class RefundWarnResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public String title;
        public String content;
    }
}
