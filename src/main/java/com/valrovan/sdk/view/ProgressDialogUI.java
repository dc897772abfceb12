/*
 * Shows a borderless, titleless, centred loading dialog whose layout is inflated after the
 * application's locale is set to the SDK language, if one is configured.
 */
package com.valrovan.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.util.ResourcesUtil;

public class ProgressDialogUI extends Dialog {


	public ProgressDialogUI(Context context) {
		super(context);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setGravity(Gravity.CENTER);
		initProgress(context);

	}
	
	public void initProgress(Context mContext){

        try {
            // With no SDK language the current locale stays; when one is set, it changes the
            // application's resources, affecting string lookups outside this dialog too.
            if (!TextUtils.isEmpty(FusionSdkContext.language)){
                Configuration conf = mContext.getApplicationContext().getResources().getConfiguration();
                conf.locale = ResourcesUtil.selectLocale(FusionSdkContext.language);
                mContext.getApplicationContext().getResources().updateConfiguration(conf,mContext.getApplicationContext().getResources().getDisplayMetrics());
            }
        }catch (Exception e){
            // A failed locale change is only printed, and the layout is still set.
            e.printStackTrace();
        }

        setContentView(LayoutInflater.from(mContext.getApplicationContext()).inflate(ResourcesUtil.get().getLayout("ln_fusion_progress_layout"),null));
		// The back key cancels, but a touch outside does not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}
}
