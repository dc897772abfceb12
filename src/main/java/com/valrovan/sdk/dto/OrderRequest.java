/*
 * Holds order creation parameters: amount, total_fee, order_id, order_name, role, roleid, server,
 * level, ext, pay_callback, channel_adver, device language, appsFlyerId, firebaseId and several
 * flags, all as strings. Money values arrive already formatted by the caller, and nothing here
 * converts or checks them. There are setters only, with each field null until set.
 */
package com.valrovan.sdk.dto;

public class OrderRequest extends BaseRequest {
    private String amount;
    private String ext;
    /**
     * is_lnpay, flag, ln_pay_req and split_order are plain strings whose content the caller
     * decides. No check or default is applied.
     */
    private String is_lnpay;
    private String level;
    private String order_id;
    private String order_name;
    /**
     * role and roleid are separate fields, set independently of each other.
     */
    private String role;
    private String server;
    private String total_fee;
    private String ver;
    private String roleid;
    private String channel_adver;
    private String pay_callback;
    private String device_lang;
    private String flag;
    private String ln_pay_req;
    private String split_order;
    private String appsFlyerId;
    private String firebaseId;

    public void setAmount(String amount) { this.amount = amount; }
    public void setExt(String ext) { this.ext = ext; }
    public void setIs_lnpay(String is_lnpay) { this.is_lnpay = is_lnpay; }
    public void setLevel(String level) { this.level = level; }
    public void setOrder_id(String order_id) { this.order_id = order_id; }
    public void setOrder_name(String order_name) { this.order_name = order_name; }
    public void setRole(String role) { this.role = role; }
    public void setServer(String server) { this.server = server; }
    public void setTotal_fee(String total_fee) { this.total_fee = total_fee; }
    public void setVer(String ver) { this.ver = ver; }
    public void setRoleid(String roleid) { this.roleid = roleid; }
    public void setChannel_adver(String channel_adver) { this.channel_adver = channel_adver; }
    public void setPay_callback(String pay_callback) { this.pay_callback = pay_callback; }
    public void setDevice_lang(String device_lang) { this.device_lang = device_lang; }
    public void setFlag(String flag) { this.flag = flag; }
    public void setLn_pay_req(String ln_pay_req) { this.ln_pay_req = ln_pay_req; }
    public void setSplit_order(String split_order) { this.split_order = split_order; }
    public void setAppsFlyerId(String appsFlyerId) { this.appsFlyerId = appsFlyerId; }
    public void setFirebaseId(String firebaseId) { this.firebaseId = firebaseId; }
}
