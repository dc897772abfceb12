package com.valrovan.sdk.jsbridge.dto;

/**
 * A page's call to native code, as the JSON that reaches onNativeMethods: the adapter method's
 * name, its string arguments and the page's callback function.
 */
public class CallNativeRequest {

    private String funcName;
    private String[] params;
    private String callbackFunc;

    public String getFuncName() {
        return funcName;
    }

    public String[] getParams() {
        return params;
    }

    public String getCallbackFunc() {
        return callbackFunc;
    }
}
