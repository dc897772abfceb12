/*
 * Result of a completed charge: the amount as a long and the pay identifier, which stay 0 and null
 * until set.
 */
package com.valrovan.official.vo;

public class PayResult {
    private long amount;
    private String payIdentify;

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getPayIdentify() {
        return payIdentify;
    }

    public void setPayIdentify(String payIdentify) {
        this.payIdentify = payIdentify;
    }
}
