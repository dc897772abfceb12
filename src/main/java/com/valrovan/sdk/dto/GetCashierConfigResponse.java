/*
 * Holds the cashier config reply. is_show_cashier is an int that reads 0 when unset, and currency
 * is text.
 */
package com.valrovan.sdk.dto;

public class GetCashierConfigResponse extends BaseResponse {
    public Data data;

    public static class Data {
        private int is_show_cashier;
        private String currency;

        public int getIs_show_cashier() { return is_show_cashier; }
        public String getCurrency() { return currency; }
    }
}
