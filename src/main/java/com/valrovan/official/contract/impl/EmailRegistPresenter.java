/*
 * Drives the email registration screen: it requests registration codes, runs the code countdown,
 * submits the registration and also offers guest login. Code requests go through the user manager,
 * and success starts the countdown manager. The countdown listener then pushes the remaining
 * seconds to the current view. The last email and code type are held in static fields, and
 * checkCodeState and sendCodeCode compare new requests against them. getInstance caches the first
 * instance it builds, so refreshRegView must be called to point it at a recreated view. Guest
 * login reports the choice to several analytics channels, then routes the user to email binding or
 * the save-account notice.
 */
package com.valrovan.official.contract.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.valrovan.official.activity.EmailBindActivity;
import com.valrovan.official.activity.OverSeaSaveNoticeActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.EmailRegistContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.official.logic.SmsCountdownManager;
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

/**
 * 邮箱注册用 P层
 */
public class EmailRegistPresenter implements EmailRegistContract.Presenter {

    /**
     * 验证码类型：注册
     */
    public static final int EMAIL_CODE_TYPE_REG = 4;

    private static final String TAG = "EmailRegistPresenter";

    /**
     * Filled on the first getInstance call and never cleared, so later callers share this instance
     * together with the view it was built with.
     */
    private static EmailRegistPresenter sInstance;
    private Context mContext;
    private EmailRegistContract.View mRegView;

    private UserManager mUserManager;
    // 短信验证码倒计时管理器
    private SmsCountdownManager mSmsManager;
    /**
     * 上一次邮件类型
     */
    private static int mLastSmsCodeType;
    /**
     * 邮箱
     */
    private static String mEmail;

    /**
     * @param context 上下文
     */
    public EmailRegistPresenter(Context context, EmailRegistContract.View regView) {
        this.mContext = context;
        mRegView = regView;
        mUserManager = UserManager.getInstance(context);
        mSmsManager = SmsCountdownManager.getInstance();
    }

    /***
     * @return 返回对象
     */
    public static EmailRegistPresenter getInstance(Context context, EmailRegistContract.View regView) {
        // Only the first call's context and view are used; later arguments are ignored until
        // refreshRegView replaces the view.
        if (sInstance == null) {
            sInstance = new EmailRegistPresenter(context, regView);
        }
        return sInstance;
    }

    /**
     * The running countdown is resumed on screen only when its type equals the last successfully
     * requested type. The seconds are truncated, so 45300 ms left shows 45.
     */
    @Override
    public void checkCodeState(int codeType) {
        // 验证码没有失效 && 邮箱验证码类型相同 ， 刷新view，并设置回调
        if (!mSmsManager.isFinished() && codeType == mLastSmsCodeType) {
            // 刷新View 显示剩余时间
            mRegView.refeshCodeCountDown((int) mSmsManager.getTimeLeft() / 1000);
            // Re-attaching the listener makes later ticks and the finish event reach this
            // presenter's current view.
            mSmsManager.setCountdownListener(mCountdownListener);

        } else {// 验证码失效 或者 邮箱验证码类型不同 ，刷新view
            // While a countdown for a different type is still running, neither branch touches the
            // view, which keeps whatever it already shows.
            if (mSmsManager.isFinished()) {
                mRegView.codeCountDownFinish();
            }
        }
    }

    @Override
    public void refreshCode() {
        // A finished countdown only updates the view; a running one is reset on the countdown
        // manager instead.
        if (mSmsManager.isFinished()) {
            mRegView.codeCountDownFinish();
        } else {
            mSmsManager.reset();
        }
    }


    /**
     * email must be non-null because equals is called on it. A running countdown for the same
     * address and type skips the request so no second mail is sent.
     */
    @Override
    public void sendCodeCode(final String email, String codeType) {
        // 验证码没有失效 && 邮箱相同 直接刷新view
        if (!mSmsManager.isFinished() && email.equals(mEmail) && codeType.equals(String.valueOf(mLastSmsCodeType))) {
            // No request is sent in this branch. isFinished() is false here, whereas a fresh send
            // reports true, so the view can tell a reused code from a new one.
            mRegView.sendCodeSucc(mEmail, mSmsManager.isFinished());
        } else {
            // 邮件验证码获取成功后 刷新view并设置回调
            mUserManager.sendEmailCode(mContext, email, codeType, new IResponse<BaseResponse>() {

                @Override
                public void onStart() {

                }

                @Override
                public void onError(ValroVanException e) {
                    // Nothing stored is changed on failure, so the next call for the same email
                    // sends a new request.
                    mRegView.showError(e.getMessage());
                }

                // The email and type are stored only after the server accepts the request, so the
                // skip check in sendCodeCode applies to delivered codes alone.
                @Override
                public void onComplete(BaseResponse data) {
                    mEmail = email;
                    // codeType must be a decimal integer string, such as "4" for
                    // EMAIL_CODE_TYPE_REG, or parseInt throws NumberFormatException after the mail
                    // has already been requested.
                    mLastSmsCodeType = Integer.parseInt(codeType);
                    mRegView.sendCodeSucc(mEmail, true);
                    // The listener is attached before start() so the first tick already reaches
                    // the view.
                    mSmsManager.setCountdownListener(mCountdownListener);
                    mSmsManager.start();
                }
            });
        }
    }

    @Override
    public void regEmail(final String email, String varifyCode, final String upass) {
        // 是否同意协议
        if (!mRegView.isAgreeProto()) {
            // The message resource is looked up by name at runtime, and no request is made until
            // the box is checked.
            mRegView.showError(mContext.getString(ResourcesUtil.get().getString("ln_ovs_regist_protocol_check")));
            return;
        }

        // All other validation of email, code and password is left to the user manager; report
        // codes 90 and 91 mark failure and success.
        mUserManager.doEmailRegister(mContext, email, varifyCode, upass, new IResponse<BaseResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                ReportGameLogManager.getInstance().report(90, "sdk_game email register failed,msg:" + e.getMessage());
                mRegView.showError(e.getMessage());
            }

            @Override
            public void onComplete(BaseResponse data) {
                ReportGameLogManager.getInstance().report(91, "sdk_game email register success");
                mRegView.regEmailSucc(email, upass);
            }
        });
    }

    @Override
    public void refreshRegView(EmailRegistContract.View regView) {
        // The cached instance from getInstance would otherwise keep calling a destroyed view.
        this.mRegView = regView;
    }

    @Override
    public void guestLogin(final Activity activity) {
        // The login choice is reported before the null check, so it is logged even when no request
        // follows.
        reportLoginTypeReport(activity, "guest", "1", "sdk_game guest login");

        if (mUserManager == null) {
            return;
        }
        mUserManager.doGuestLogin(activity, new IResponse<UserBean>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onError(ValroVanException e) {
                // On failure the error is still logged with code 10 even when no view is attached.
                if (mRegView != null) {
                    mRegView.guestLoginFailure(e.getMessage());
                }
                ReportGameLogManager.getInstance().report(10, "sdk_game guest login failed, msg:" + e.getMessage());
            }

            @Override
            public void onComplete(UserBean t) {
                // With no view attached, a successful login does nothing, not even the first-time
                // guest registration callback.
                if (mRegView != null) {
                    ReportGameLogManager.getInstance().report(11, "sdk_game guest login success");
                    registerGuest(activity, t);

                    // When the init result enables email and the account has no bound email, the
                    // bind screen opens and the method returns, so neither the save notice nor
                    // guestLoginSuccess runs here.
                    if (ValroVanContext.initResultBean.isEmail) {
                        if (!t.isBindEmail()) {
                            EmailBindActivity.startBind(activity, t, false, true);
                            return;
                        }
                    }
                    // Shows the generated credentials so the guest can keep them, then tells the
                    // view about the login.
                    OverSeaSaveNoticeActivity.showSaveAccountNotice(activity, t.getAccount(), t.getPassword(), t.getUnion_uid(), t.getLogin_token(), false);

                    mRegView.guestLoginSuccess(t);
                }
            }
        });
    }

    /**
     * Reads mRegView on each event, so after refreshRegView the ticks go to the new view.
     */
    private final SmsCountdownManager.CountdownListener mCountdownListener = new SmsCountdownManager.CountdownListener() {

        @Override
        public void onTick(long millisUntilFinished) {
            // Converts milliseconds to whole seconds by truncation, e.g. 9999 ms shows as 9.
            mRegView.refeshCodeCountDown((int) millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            mRegView.codeCountDownFinish();
        }
    };

    /**
     * 注册游客
     */
    private void registerGuest(Activity activity, UserBean t) {
        PreferencesHelper preferencesHelper = new PreferencesHelper(activity, "other_data");
        // The "guest" entry in "other_data" works as a once-only flag: the register callback fires
        // while it is absent or empty, and the entry is then filled so later guest logins skip it.
        if ("".equals(preferencesHelper.getString("guest", ""))) {
            JSONObject object = new JSONObject();
            try {
                object.put("type", "guest");
                object.put("is_update", "true");
            } catch (JSONException e) {
                // A put failure is only printed, and the possibly partial object is still passed
                // to the callback.
                e.printStackTrace();
            }
            CallbackHelper.onRegisterSuccess(t.getAccount(), object);
            preferencesHelper.setString("guest", "not guest");
        }
    }

    /**
     * 请求
     *
     * @param activity         context
     * @param afloginType      af上报类型
     * @param valrovanReportType  乐牛上报类型
     * @param gameReportType   游戏打点上报类型
     */
    private void reportLoginTypeReport(Activity activity, String afloginType, String valrovanReportType, String gameReportType) {
        // The same login choice goes to four channels: the game log with code 1, the reflective
        // registerOptIn report, an AppsFlyer event named "login method selection-" plus the type,
        // and the trace SDK.
        ReportGameLogManager.getInstance().report(1, gameReportType);
        loginTypeReport(activity, valrovanReportType);
        AppsFlyerLib.getInstance().logEvent(activity, "login method selection-" + afloginType, null, null);
        Log.e(TAG, "appsflyer-登录-" + "login method selection-" + afloginType);
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.AF_LOG, "login method selection-" + afloginType, "AppsFlyerLib 登录-" + "login method" +
                " selection-" + afloginType);
    }

    /**
     * 登录类型上报 ReportMethod方式
     *
     * @param activity
     * @param type
     */
    private void loginTypeReport(Activity activity, String type) {
        // Sends {"type": type} through the reflective registerOptIn method, and any exception is
        // printed and swallowed so reporting cannot stop the login flow.
        JSONObject object1 = new JSONObject();
        try {
            object1.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            ReflexUtil.getInstance(activity)
                    .reportMethod("registerOptIn", object1.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
