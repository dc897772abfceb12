/*
 * Adds role_id and server_id strings to the inherited request fields.
 */
package com.valrovan.sdk.dto;

public class PicPopupRequest extends BaseRequest {
    private String role_id;
    private String server_id;

    public void setRole_id(String role_id) { this.role_id = role_id; }
    public void setServer_id(String server_id) { this.server_id = server_id; }
}
