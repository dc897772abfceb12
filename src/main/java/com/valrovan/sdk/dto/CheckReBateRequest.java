/*
 * Holds rebate check parameters: tk, type and ext strings on top of the inherited request fields,
 * set-only.
 */
package com.valrovan.sdk.dto;

public class CheckReBateRequest extends BaseRequest {
    private String tk;
    private String type;
    private String ext;

    public void setTk(String tk) { this.tk = tk; }
    public void setType(String type) { this.type = type; }
    public void setExt(String ext) { this.ext = ext; }
}
