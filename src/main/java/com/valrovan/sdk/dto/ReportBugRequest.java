/*
 * Holds bug report parameters: accident_time, device, content, network and sdkver, all text. The
 * caller formats accident_time, since nothing here converts a time value.
 */
package com.valrovan.sdk.dto;

public class ReportBugRequest extends BaseRequest {
    private String accident_time;
    private String device;
    private String content;
    private String network;
    private String sdkver;

    public void setAccident_time(String accident_time) { this.accident_time = accident_time; }
    public void setDevice(String device) { this.device = device; }
    public void setContent(String content) { this.content = content; }
    public void setNetwork(String network) { this.network = network; }
    public void setSdkver(String sdkver) { this.sdkver = sdkver; }
}
