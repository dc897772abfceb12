/*
 * Carries a type and a rule_id string on top of the inherited fields.
 */
package com.valrovan.sdk.dto;

public class PicPopupBehaviorRequest extends BaseRequest {
    private String type;
    private String rule_id;

    public void setType(String type) { this.type = type; }
    public void setRule_id(String rule_id) { this.rule_id = rule_id; }
}
