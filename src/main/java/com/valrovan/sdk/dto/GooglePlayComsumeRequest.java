/*
 * Adds pay_token, product_id and ext strings to the inherited request fields. There are setters
 * only, and unset values stay null.
 */
package com.valrovan.sdk.dto;

public class GooglePlayComsumeRequest extends BaseRequest {
    private String pay_token;
    private String product_id;
    private String ext;

    public void setPay_token(String pay_token) { this.pay_token = pay_token; }
    public void setProduct_id(String product_id) { this.product_id = product_id; }
    public void setExt(String ext) { this.ext = ext; }
}
