/*
 * Holds pay event log parameters: an event with roleId and serverId. These are camelCase, unlike
 * the snake_case role and server fields of the other requests.
 */
package com.valrovan.sdk.dto;

public class SwitchPayEventLogRequest extends BaseRequest {
    private String event;
    private String roleId;
    private String serverId;

    public void setEvent(String event) { this.event = event; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
}
