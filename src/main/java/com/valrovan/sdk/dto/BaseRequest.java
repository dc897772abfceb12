package com.valrovan.sdk.dto;

/**
 * Fusion requests all carry the app key; most also carry the access token and a time.
 */
public class BaseRequest extends com.valrovan.official.dto.BaseRequest {
    private String appsecret;
    private String access_token;
    private String time;

    public void setAppsecret(String appsecret) { this.appsecret = appsecret; }
    public void setAccess_token(String access_token) { this.access_token = access_token; }
    public void setTime(String time) { this.time = time; }
}
