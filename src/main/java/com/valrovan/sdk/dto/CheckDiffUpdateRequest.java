/*
 * Adds one version_code string to the inherited request fields.
 */
package com.valrovan.sdk.dto;

public class CheckDiffUpdateRequest extends BaseRequest {
    private String version_code;

    public void setVersion_code(String version_code) { this.version_code = version_code; }
}
