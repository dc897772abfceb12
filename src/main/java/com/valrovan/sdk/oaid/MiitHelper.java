/*
 * Delivers device identifiers to a listener: getDeviceIds ignores its context and at once calls
 * back with supported true and empty OAID and VAID strings.
 */
package com.valrovan.sdk.oaid;

import android.content.Context;

public class MiitHelper {
    private AppIdsUpdater _listener;

    public interface AppIdsUpdater {
        void onIdsAvalid(boolean supported, String oaid, String vaid);
    }

    public MiitHelper(AppIdsUpdater callbackImpl) {
        this._listener = callbackImpl;
    }

    public void getDeviceIds(Context context) {
        callBackIds(true,"","");
    }

    private void callBackIds(boolean supported, String oaid, String vaid) {
        // Without a listener the result goes nowhere.
        if (_listener != null) {
            _listener.onIdsAvalid(supported,oaid,vaid);
        }
    }
}
