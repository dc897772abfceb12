/*
 * Drives the older account registration screen. regAccount registers a name and password once the
 * user has accepted the protocol, and guestLogin signs in as a guest. Guest login first fires
 * several analytics reports, then asks UserManager to log in. On success it raises a one-time
 * register callback per device, then either opens email binding or shows the save-account notice
 * and notifies the view. Outcomes are also written to the game log.
 */
package com.valrovan.official.contract.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.valrovan.official.activity.EmailBindActivity;
import com.valrovan.official.activity.OverSeaSaveNoticeActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.AccountRegContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.official.util.ReflexUtil;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRegPresenter implements AccountRegContract.Presenter {

    private static final String TAG = "AccountRegPresenter";
    private Context mContext;
    private AccountRegContract.View mAccountRegView;
    private UserManager mUserManager;

    public AccountRegPresenter(Context mContext, AccountRegContract.View mAccountRegView) {
        this.mContext = mContext;
        this.mAccountRegView = mAccountRegView;
        this.mUserManager = UserManager.getInstance(mContext);
    }

    /**
     * Refuses to contact the server until isAgreeProto is true, and shows a message looked up by
     * resource name instead.
     */
    @Override
    public void regAccount(final String uname, final String upsw) {
        if (!mAccountRegView.isAgreeProto()) {
            mAccountRegView.showError(mContext.getString(ResourcesUtil.get().getString("ln_ovs_account_regist_protocol_check")));
            return;
        }

        mUserManager.doAccountReg(mContext, uname, upsw, new IResponse<BaseResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                ReportGameLogManager.getInstance().report(80, "sdk_game account register failed,msg:" + e.getMessage());
                mAccountRegView.showError(e.getMessage());
            }

            @Override
            public void onComplete(BaseResponse result) {
                ReportGameLogManager.getInstance().report(81, "sdk_game account register success");
                // Passes back the name and password the caller entered; the BaseResponse itself is
                // not inspected.
                mAccountRegView.regAccountSucc(uname, upsw);

            }

        });
    }

    /**
     * The analytics run before the manager check, so a selection is reported even when no login
     * follows.
     */
    @Override
    public void guestLogin(final Activity activity) {
        reportLoginTypeReport(activity, "guest", "1", "sdk_game guest login");

        if(mUserManager==null){
            return;
        }

        mUserManager.doGuestLogin(activity, new IResponse<UserBean>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                if (mAccountRegView != null) {
                    mAccountRegView.guestLoginFailure(e.getMessage());
                }

                ReportGameLogManager.getInstance().report(10, "sdk_game guest login failed, msg:" + e.getMessage());
            }

            @Override
            public void onComplete(UserBean result) {
                if (mAccountRegView != null) {
                    ReportGameLogManager.getInstance().report(11, "sdk_game guest login success");
                    // Runs before the email-binding branch, so the first-guest callback fires
                    // whether or not binding is required.
                    registerGuest(activity, result);
                    if (ValroVanContext.initResultBean.isEmail && !result.isBindEmail()) {
                        // Uses the older EmailBindActivity; guestLoginSuccess is not called on
                        // this path.
                        EmailBindActivity.startBind(activity, result, false, true);
                    } else {
                        // Shows the save-account notice with the account, password, union uid and
                        // login token before the view is told of success.
                        OverSeaSaveNoticeActivity.showSaveAccountNotice(activity, result.getAccount(), result.getPassword(), result.getUnion_uid(), result.getLogin_token(), false);
                        mAccountRegView.guestLoginSuccess(result);
                    }
                }
            }
        });
    }

    /**
     * Fires CallbackHelper.onRegisterSuccess at most once per stored preference. The key guest in
     * other_data starts empty, so the first guest login sends type guest with is_update true and
     * then stores not guest. Later logins read not guest and skip the callback. Clearing that
     * preference makes the callback fire again.
     */
    private void registerGuest(Activity activity, UserBean userBean) {
        String registerTypeKey = "guest";
        PreferencesHelper preferencesHelper = new PreferencesHelper(activity, "other_data");
        String register_type = preferencesHelper.getString(registerTypeKey, "");
        if ("".equals(register_type)) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", registerTypeKey);
                data.put("is_update", "true");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CallbackHelper.onRegisterSuccess(userBean.getAccount(), data);
            preferencesHelper.setString(registerTypeKey, "not guest");
        }
    }

    /**
     * Sends one login-method selection to several sinks: game log code 1 with gameReportType, the
     * registerOptIn report with valrovanReportType, and an AppsFlyer event and a trace entry named
     * after afloginType, for example login method selection-guest.
     */
    private void reportLoginTypeReport(Activity context,
                                       String afloginType, String valrovanReportType, String gameReportType) {
        ReportGameLogManager.getInstance().report(1, gameReportType);
        loginTypeReport(context, valrovanReportType);
        //appsflyer
        AppsFlyerLib.getInstance().logEvent(context, "login method selection-" + afloginType, null, null);
        Log.e(TAG, "appsflyer-登录-login method selection-" + afloginType);
        LNTraceCheckSDK.addTraceInfo(context, TraceType.AF_LOG, "login method selection-" + afloginType, "AppsFlyerLib 登录-login method selection-" + afloginType);
    }

    /**
     * Wraps the type as JSON with a single type field and hands it to ReflexUtil under the name
     * registerOptIn. Any exception there is printed and swallowed, so reporting cannot stop the
     * login flow.
     */
    private void loginTypeReport(Activity mActivity, String type) {
        JSONObject data = new JSONObject();
        try {
            data.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            ReflexUtil.getInstance(mActivity).reportMethod("registerOptIn", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
