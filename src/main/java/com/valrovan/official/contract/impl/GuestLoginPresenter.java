/*
 * Runs guest login for the new login screens using a plain Context. The login choice is first
 * reported to the game log, the reflective registerOptIn method, AppsFlyer and the trace SDK.
 * After that the user manager performs the guest login. On success a first-time registration
 * callback fires once. The user is then sent to email binding or shown the save-account notice.
 * Screens are only opened when the context is an Activity, so the flow still runs from other
 * contexts.
 */
package com.valrovan.official.contract.impl;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.valrovan.official.activity.EmailBindNewActivity;
import com.valrovan.official.activity.OverSeaSaveNoticeNewActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.GuestLoginContract;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.official.util.ReflexUtil;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.common.core.utils.LogUtil;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestLoginPresenter implements GuestLoginContract.Presenter {

    private final GuestLoginContract.View view;
    private final Context context;
    private final UserManager userManager;

    public GuestLoginPresenter(Context context, GuestLoginContract.View view) {
        this.context = context;
        this.view = view;
        userManager = UserManager.getInstance(context);
    }

    @Override
    public void guestLogin() {
        // The login choice is reported before the null check, so it is logged even when no login
        // request follows.
        reportLoginTypeReport(context, "guest", "1", "sdk_game guest login");

        if (userManager == null) {
            return;
        }
        userManager.doGuestLogin(context, new IResponse<UserBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                // Failure code 10 is logged whether or not a view is attached.
                if (view != null) {
                    view.showError(e.getMessage());
                }
                ReportGameLogManager.getInstance().report(10, "sdk_game guest login failed, msg:" + e.getMessage());
            }

            @Override
            public void onComplete(UserBean t) {
                // With no view attached, a successful login does nothing at all, including the
                // first-time registration callback.
                if (view != null) {
                    ReportGameLogManager.getInstance().report(11, "sdk_game guest login success");
                    registerGuest(context, t);

                    // When the init result enables email and the account has no bound email, the
                    // method returns after trying the bind screen, so guestLoginSuccess is not
                    // called. If the context is not an Activity, nothing visible happens.
                    if (ValroVanContext.initResultBean.isEmail) {
                        if (!t.isBindEmail()) {
                            if (context instanceof Activity) {
                                EmailBindNewActivity.startBind((Activity) context, t, false, true);
                            }
                            return;
                        }
                    }
                    // From a non-Activity context the save notice is skipped, but the view is
                    // still told about the success.
                    if (context instanceof Activity) {
                        OverSeaSaveNoticeNewActivity.showSaveAccountNotice((Activity) context, t.getAccount(), t.getPassword(), t.getUnion_uid(), t.getLogin_token(), false);
                    }

                    view.guestLoginSuccess(t);
                }
            }
        });
    }

    /**
     * 注册游客
     */
    private void registerGuest(Context activity, UserBean t) {
        PreferencesHelper preferencesHelper = new PreferencesHelper(activity, "other_data");
        // The "guest" entry in "other_data" acts as a once-only flag: the register callback fires
        // while it is absent or empty, and the entry is then filled.
        if ("".equals(preferencesHelper.getString("guest", ""))) {
            JSONObject object = new JSONObject();
            try {
                object.put("type", "guest");
                object.put("is_update", "true");
            } catch (JSONException e) {
                // A put failure is only printed, and the object is still passed on.
                e.printStackTrace();
            }
            CallbackHelper.onRegisterSuccess(t.getAccount(), object);
            preferencesHelper.setString("guest", "not guest");
        }
    }

    /**
     * 请求
     *
     * @param context      context
     * @param afloginType     af上报类型
     * @param valrovanReportType 乐牛上报类型
     * @param gameReportType  游戏打点上报类型
     */
    private void reportLoginTypeReport(Context context, String afloginType, String valrovanReportType, String gameReportType) {
        ReportGameLogManager.getInstance().report(1, gameReportType);
        loginTypeReport(context, valrovanReportType);
        // The AppsFlyer event name carries the type, giving "login method selection-guest" for
        // guest login.
        AppsFlyerLib.getInstance().logEvent(context, "login method selection-" + afloginType, null, null);
        LogUtil.e("appsflyer-登录-" + "login method selection-" + afloginType);
        LNTraceCheckSDK.addTraceInfo(context, TraceType.AF_LOG, "login method selection-" + afloginType, "AppsFlyerLib 登录-" + "login method" +
                " selection-" + afloginType);
    }

    /**
     * 登录类型上报 ReportMethod方式
     *
     * @param context
     * @param type
     */
    private void loginTypeReport(Context context, String type) {
        JSONObject object1 = new JSONObject();
        try {
            object1.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Exceptions from the reflective report are printed and swallowed so the login itself
            // is not interrupted.
            ReflexUtil.getInstance(context)
                    .reportMethod("registerOptIn", object1.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
