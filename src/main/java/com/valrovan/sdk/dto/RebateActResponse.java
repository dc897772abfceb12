/*
 * Holds the rebate activity reply. data has open, tk, is_vertical_open and auto_popup as text,
 * plus a FloatIcon of image urls.
 */
package com.valrovan.sdk.dto;

public class RebateActResponse extends BaseResponse {
    public Data data;

    public static class Data {
        private String open;
        private String tk;
        private String is_vertical_open;
        private String auto_popup;
        /**
         * Null when the reply has no icon, so check it before reading its urls.
         */
        private FloatIcon floatIcon;

        public String getOpen() { return open; }
        public String getTk() { return tk; }
        public String getIs_vertical_open() { return is_vertical_open; }
        public String getAuto_popup() { return auto_popup; }
        public FloatIcon getFloatIcon() { return floatIcon; }
    }

    /**
     * Image urls of the float icon: whole, and tucked at the left or the right edge.
     */
    public static class FloatIcon {
        /**
         * Each of the three urls can be null on its own, so check the one about to be shown.
         */
        private String full;
        private String leftSide;
        private String rightSide;

        public String getFull() { return full; }
        public String getLeftSide() { return leftSide; }
        public String getRightSide() { return rightSide; }
    }
}
