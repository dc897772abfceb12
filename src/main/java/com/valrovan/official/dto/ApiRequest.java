/*
 * Builds the form body in two layers. BaseRequest's reflection writes the four final fields, which
 * the constructor fills from ValroVanContext and the device. Then getHttpPostContent appends the
 * pairs added by put, in the order they were added.
 */
package com.valrovan.official.dto;

import android.content.Context;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.util.AndroidUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request of the account server: the app's id, secret and init token and the device id, then the
 * fields that each call puts (null values are left out).
 */
public class ApiRequest extends BaseRequest {
    private final String appid;
    private final String appsecret;
    private final String access_token;
    private final String device_id;
    /**
     * Transient, so the reflective pass in BaseRequest skips the map and it is written only by the
     * loop below. LinkedHashMap keeps put order, and putting a name again replaces its value in
     * its first position.
     */
    private final transient Map<String, String> mFields = new LinkedHashMap<>();

    public ApiRequest(Context context, String apiUrl) {
        setApiUrl(apiUrl);
        appid = ValroVanContext.appInfo == null ? null : ValroVanContext.appInfo.getAppId();
        appsecret = ValroVanContext.appInfo == null ? null : ValroVanContext.appInfo.getAppSeceret();
        // The init token is read only after a successful init. Before that it stays null and is
        // left out of the body.
        access_token = ValroVanContext.isInitSucc() ? ValroVanContext.initResultBean.access_token : null;
        device_id = AndroidUtil.getUniqueID(context);
    }

    public ApiRequest put(String name, Object value) {
        // A null value is dropped, so the name is absent from the body rather than sent as the
        // text "null".
        if (value != null) {
            mFields.put(name, String.valueOf(value));
        }
        return this;
    }

    @Override
    public String getHttpPostContent() {
        StringBuilder body = new StringBuilder(super.getHttpPostContent());
        try {
            for (Map.Entry<String, String> field : mFields.entrySet()) {
                // The separator is added only when text already precedes. For example, a base part
                // "appid=7" plus field k=v gives "appid=7&k=v". An empty base gives "k=v" with no
                // leading "&".
                body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this path is not expected to
            // run.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
