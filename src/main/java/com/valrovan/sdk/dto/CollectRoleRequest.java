/*
 * Holds role report parameters: the role's id, name, level, server, sex, vip, balance, partyname,
 * mount, sword, type, channel, adver_ext and device language, each a string. The caller formats
 * numbers such as level or balance; for example, level 35 is set as "35". There are only setters,
 * so a value set twice keeps the last one, and unset fields stay null.
 */
package com.valrovan.sdk.dto;

public class CollectRoleRequest extends BaseRequest {
    private String balance;
    private String channel;
    private String level;
    private String mount;
    private String partyname;
    private String roleid;
    private String rolename;
    private String server_id;
    private String sex;
    private String sword;
    private String type;
    private String vip;
    private String adver_ext;
    private String device_lang;

    public void setBalance(String balance) { this.balance = balance; }
    public void setChannel(String channel) { this.channel = channel; }
    public void setLevel(String level) { this.level = level; }
    public void setMount(String mount) { this.mount = mount; }
    public void setPartyname(String partyname) { this.partyname = partyname; }
    public void setRoleid(String roleid) { this.roleid = roleid; }
    public void setRolename(String rolename) { this.rolename = rolename; }
    public void setServer_id(String server_id) { this.server_id = server_id; }
    public void setSex(String sex) { this.sex = sex; }
    public void setSword(String sword) { this.sword = sword; }
    public void setType(String type) { this.type = type; }
    public void setVip(String vip) { this.vip = vip; }
    public void setAdver_ext(String adver_ext) { this.adver_ext = adver_ext; }
    public void setDevice_lang(String device_lang) { this.device_lang = device_lang; }
}
