/*
 * Carries one token string on top of the inherited request fields.
 */
package com.valrovan.sdk.dto;

public class FireBaseReportRequest extends BaseRequest {
    private String token;

    public void setToken(String token) { this.token = token; }
}
