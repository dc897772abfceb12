package com.valrovan.sdk.platform;

import com.valrovan.sdk.dto.GooglePlayComsumeRequest;

/**
 * A pre-registration reward: the purchase, and the role that gets it.
 */
public class GoogleRegisterRewardRequest extends GooglePlayComsumeRequest {
    private String level;
    private String role;
    private String roleid;
    private String server;

    public void setLevel(String level) { this.level = level; }
    public void setRole(String role) { this.role = role; }
    public void setRoleid(String roleid) { this.roleid = roleid; }
    public void setServer(String server) { this.server = server; }
}
