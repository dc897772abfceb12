/*
 * Adds network and version strings to the inherited request fields, set-only.
 */
package com.valrovan.sdk.dto;

public class CheckUpdateRequest extends BaseRequest {
    private String network;
    private String version;

    public void setNetwork(String network) { this.network = network; }
    public void setVersion(String version) { this.version = version; }
}
