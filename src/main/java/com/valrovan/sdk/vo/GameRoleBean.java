package com.valrovan.sdk.vo;

/**
 * The role data the game passes to setRoleData: the account layer's fields plus the server name,
 * the role's creation time and the game's extra data.
 */
public class GameRoleBean extends com.valrovan.official.vo.GameRoleBean {
    private String server_name;
    private String roleCreateTime;
    private String ext;

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        return "GameRoleBean{type=" + getType() + ", roleid=" + getRoleid() + ", rolename=" + getRolename()
                + ", level=" + getLevel() + ", server_id=" + getServer_id() + ", server_name=" + server_name
                + ", sword=" + getSword() + ", vip=" + getVip() + ", roleCreateTime=" + roleCreateTime
                + ", ext=" + ext + "}";
    }
}
