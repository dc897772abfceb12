/*
 * Holds a cashier config query by server, level and amount. All three are strings the caller
 * formats, so level 20 is set as "20".
 */
package com.valrovan.sdk.dto;

public class GetCashierConfigRequest extends BaseRequest {
    private String server;
    private String level;
    private String amount;

    public void setServer(String server) { this.server = server; }
    public void setLevel(String level) { this.level = level; }
    public void setAmount(String amount) { this.amount = amount; }
}
