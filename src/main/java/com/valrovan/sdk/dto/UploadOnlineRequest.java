/*
 * Holds online report parameters: ver, roleid, server_id, seconds, type and channel, all strings
 * set by the caller.
 */
package com.valrovan.sdk.dto;

public class UploadOnlineRequest extends BaseRequest {
    private String ver;
    private String roleid;
    private String server_id;
    /**
     * seconds is text, so a duration of 300 must be set as "300".
     */
    private String seconds;
    private String type;
    private String channel;

    public void setVer(String ver) { this.ver = ver; }
    public void setRoleid(String roleid) { this.roleid = roleid; }
    public void setServer_id(String server_id) { this.server_id = server_id; }
    public void setSeconds(String seconds) { this.seconds = seconds; }
    public void setType(String type) { this.type = type; }
    public void setChannel(String channel) { this.channel = channel; }
}
