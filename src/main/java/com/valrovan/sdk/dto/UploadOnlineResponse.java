/*
 * Holds the online report reply as public fields: times, limit, flags and cert_msg as text, and
 * is_refund_popup as an int that reads 0 when unset.
 */
package com.valrovan.sdk.dto;

public class UploadOnlineResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public String current_time;
        public String online_time;
        public String limit_time;
        public String is_allow_online;
        public String cert_msg;
        public String expire_time;
        public String type;
        public int is_refund_popup;
    }
}
