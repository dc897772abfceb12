/*
 * Carries a tk and a type string on top of the inherited fields.
 */
package com.valrovan.sdk.dto;

public class RedBateGetRequest extends BaseRequest {
    private String tk;
    private String type;

    public void setTk(String tk) { this.tk = tk; }
    public void setType(String type) { this.type = type; }
}
