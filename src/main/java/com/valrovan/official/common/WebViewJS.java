package com.valrovan.official.common;

/**
 * What a pay page's script may call on the screen that shows it.
 */
public class WebViewJS {

    public interface Pay {
        void payCallback(int state);

        void payStatus(int code);

        void openUrl(String url);
    }
}
