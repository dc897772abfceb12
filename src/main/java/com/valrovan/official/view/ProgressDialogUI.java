/*
 * Shows a full-screen loading dialog with a transparent background, whose layout is inflated after
 * the SDK language has been applied to the application's resources.
 */
package com.valrovan.official.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.util.ResourcesUtil;

public class ProgressDialogUI extends Dialog {
    public ProgressDialogUI(Context context) {
        super(context);
        // The window flags and immersive sticky system UI hide the status and navigation bars;
        // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // initProgress runs last and overrides these settings: in the final state the back key
        // cancels the dialog but a touch outside does not.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initProgress(context);
    }

    public void initProgress(Context context) {
        // 切换语言
        try {
            // Only ValroVanContext.language is applied here, on the application resources, before the
            // layout is inflated so its strings use that language. Any failure is logged and
            // inflation continues.
            if (!TextUtils.isEmpty(ValroVanContext.language)) {
                Configuration config = context.getApplicationContext().getResources().getConfiguration();
                config.locale = ResourcesUtil.selectLocale(ValroVanContext.language);
                context.getApplicationContext().getResources().updateConfiguration(config, context.getApplicationContext().getResources().getDisplayMetrics());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The layout is inflated through the application context, whose resources were just given
        // the new locale.
        setContentView(LayoutInflater.from(context.getApplicationContext()).inflate(ResourcesUtil.get().getLayout("ln_ovs_progress_layout"), null));
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
