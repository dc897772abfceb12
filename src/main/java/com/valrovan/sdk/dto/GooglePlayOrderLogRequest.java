/*
 * Holds an order log entry: uuid, app_id, order_id, type and msg, all text. msg carries whatever
 * message the caller sets, and any field left unset stays null.
 */
package com.valrovan.sdk.dto;

public class GooglePlayOrderLogRequest extends BaseRequest {
    private String uuid;
    private String app_id;
    private String order_id;
    private String type;
    private String msg;

    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setApp_id(String app_id) { this.app_id = app_id; }
    public void setOrder_id(String order_id) { this.order_id = order_id; }
    public void setType(String type) { this.type = type; }
    public void setMsg(String msg) { this.msg = msg; }
}
