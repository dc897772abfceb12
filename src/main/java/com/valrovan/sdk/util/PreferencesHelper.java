/*
 * Exposes the account layer's PreferencesHelper under this package; the constructor only passes
 * the context and the file name up.
 */
package com.valrovan.sdk.util;

import android.content.Context;

public class PreferencesHelper extends com.valrovan.official.util.PreferencesHelper {

    public PreferencesHelper(Context context, String fileName) {
        super(context, fileName);
    }
}
