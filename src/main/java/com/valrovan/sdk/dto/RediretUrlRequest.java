/*
 * Carries one url string, set-only, with the inherited request fields.
 */
package com.valrovan.sdk.dto;

public class RediretUrlRequest extends BaseRequest {
    private String url;

    public void setUrl(String url) { this.url = url; }
}
