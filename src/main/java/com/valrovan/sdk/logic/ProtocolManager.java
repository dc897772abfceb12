/*
 * Decides on each showProtocol call whether the protocol must be shown by comparing the stored
 * agreed version with the current one, and if so opens a full-screen, non-cancellable dialog whose
 * WebView loads the protocol page. saveRemoteVersion records the version and URL that later calls
 * compare against and load.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.util.ResourcesUtil;

/**
 * Shows the privacy protocol until the user has agreed to its current version: the version init
 * last reported, or the one the app ships with before any init.
 */
public class ProtocolManager {
    /**
     * Keys in the PROTOCOL preferences: the version last agreed to, and the version and page URL
     * last passed to saveRemoteVersion.
     */
    private static final String KEY_AGREED_VERSION = "agreed_version";
    private static final String KEY_REMOTE_VERSION = "remote_version";
    private static final String KEY_REMOTE_URL = "remote_url";

    private static ProtocolManager INSTANCE;

    public interface OnCloseListener {
        void onClose();

        void onAgree();
    }

    public synchronized static ProtocolManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ProtocolManager();
        }
        return INSTANCE;
    }

    public void showProtocol(Activity activity, String appId, String version, final OnCloseListener listener) {
        final PreferencesHelper prefs = new PreferencesHelper(activity, Constant.Persistence.PROTOCOL);
        // A saved remote version wins over the shipped one: shipped "1" with remote "2" saved and
        // "1" agreed gives current "2", so the dialog shows again.
        final String current = prefs.getString(KEY_REMOTE_VERSION, version);
        if (current.equals(prefs.getString(KEY_AGREED_VERSION, null))) {
            listener.onAgree();
            return;
        }
        ResourcesUtil res = ResourcesUtil.get(activity);
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(res.getLayout("ln_fusion_protocal_layout"));
        dialog.setCancelable(false);
        // The saved URL is used when present, else the first protocol host's /protocol page for
        // this appId.
        String url = prefs.getString(KEY_REMOTE_URL,
                Constant.Api.getProtocolHosts().get(0).url + "/protocol?appid=" + appId);
        ((WebView) dialog.findViewById(res.getId("ln_fusion_webview"))).loadUrl(url);
        dialog.findViewById(res.getId("ln_fusion_protocal_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the version this dialog was opened for, not one saved while it was open.
                prefs.setString(KEY_AGREED_VERSION, current);
                dialog.dismiss();
                listener.onAgree();
            }
        });
        dialog.findViewById(res.getId("ln_fusion_protocal_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel records nothing, so the next showProtocol call shows the dialog again.
                dialog.dismiss();
                listener.onClose();
            }
        });
        dialog.show();
    }

    public void saveRemoteVersion(Activity activity, String version, String url) {
        // An empty version keeps the previously saved version and URL.
        if (TextUtils.isEmpty(version)) {
            return;
        }
        PreferencesHelper prefs = new PreferencesHelper(activity, Constant.Persistence.PROTOCOL);
        prefs.setString(KEY_REMOTE_VERSION, version);
        prefs.setString(KEY_REMOTE_URL, url);
    }
}
