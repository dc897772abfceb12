/*
 * Holds rebate activity parameters: level, ln_uid, server_name, server_no, role_name and role_id,
 * all strings. The server and the role each go by a name field and a second field, and all six are
 * set separately.
 */
package com.valrovan.sdk.dto;

public class RebateActRequest extends BaseRequest {
    private String level;
    private String ln_uid;
    private String server_name;
    private String role_name;
    private String role_id;
    private String server_no;

    public void setLevel(String level) { this.level = level; }
    public void setLn_uid(String ln_uid) { this.ln_uid = ln_uid; }
    public void setServer_name(String server_name) { this.server_name = server_name; }
    public void setRole_name(String role_name) { this.role_name = role_name; }
    public void setRole_id(String role_id) { this.role_id = role_id; }
    public void setServer_no(String server_no) { this.server_no = server_no; }
}
