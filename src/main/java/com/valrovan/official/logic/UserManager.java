/*
 * Every network call goes through post, which runs an OkHttpAsyncTask. Login calls also go through
 * login, which on success saves the user, clears the logout flag, and publishes the user and the
 * float-ball settings to ValroVanContext before the caller hears of it. The email calls first run
 * local checks in refused. A failed check is reported at once through onError with code -1, with
 * no onStart and no request. The singleton keeps application-context stores, so the first caller's
 * context decides them.
 */
package com.valrovan.official.logic;

import android.content.Context;
import android.util.Pair;

import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dao.IUserDao;
import com.valrovan.official.dao.UserDaoPrefImpl;
import com.valrovan.official.dto.ApiRequest;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.dto.UserResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.official.util.StringUtils;
import com.valrovan.official.vo.UserBean;

/**
 * The account calls of the account server. Each login keeps its user in the remembered-user list
 * (UserDaoPrefImpl), makes it the current user and takes the settings that come with it; a logout
 * stops auto login until the next login.
 */
public class UserManager {
    private static UserManager sInstance;
    private final IUserDao mUserDao;
    private final PreferencesHelper mPrefs;

    private UserManager(Context context) {
        // The application context is used so the long-lived singleton does not hold an activity.
        mUserDao = UserDaoPrefImpl.getInstance(context.getApplicationContext());
        mPrefs = new PreferencesHelper(context.getApplicationContext(), Constant.Persistence.DATA_PREFERENCE_AUTO_LOGIN);
    }

    public static synchronized UserManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserManager(context);
        }
        return sInstance;
    }

    public Pair<Boolean, String> checkPassword(String psw) {
        if (StringUtils.isEmpty(psw)) {
            return new Pair<>(false, Constant.Message.USER_PSW_INVALID);
        }
        // 6 to 20 printable ASCII characters from 0x21 to 0x7E, so spaces are not allowed.
        // "abc123" passes, while "abc 123" and any 21-character password fail.
        if (!psw.matches("[\\x21-\\x7e]{6,20}")) {
            return new Pair<>(false, Constant.Message.USER_PSW_FORMAT);
        }
        return new Pair<>(true, Constant.Message.USER_CHECK_OK);
    }

    public Pair<Boolean, String> checkEmailAuthCode(String code) {
        // 4 to 8 digits. "123456" passes, while "12a4" and null fail.
        if (code == null || !code.matches("\\d{4,8}")) {
            return new Pair<>(false, Constant.Message.USER_AUTHCODE_INVALID);
        }
        return new Pair<>(true, Constant.Message.USER_CHECK_OK);
    }

    private Pair<Boolean, String> checkAccount(String account) {
        // Length over 20 is checked first so it gets its own message. Otherwise 4 to 20 letters,
        // digits or underscores are allowed: "ab" gets the format message and a 21-character name
        // gets the overlong message.
        if (account != null && account.length() > 20) {
            return new Pair<>(false, Constant.Message.USER_ACCOUNT_OVERLONG);
        }
        if (account == null || !account.matches("[A-Za-z0-9_]{4,20}")) {
            return new Pair<>(false, Constant.Message.USER_ACCOUNT_FORMAT);
        }
        return new Pair<>(true, Constant.Message.USER_CHECK_OK);
    }

    /**
     * Refuses through the response an empty or malformed email, then a malformed code or password
     * (each checked unless null).
     */
    private boolean refused(String email, String code, String psw, IResponse<?> response) {
        Pair<Boolean, String> check = StringUtils.isEmpty(email) ? new Pair<>(false, Constant.Message.USER_EMAIL_NULL)
                : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? new Pair<>(false, Constant.Message.USER_EMAIL_INVALID)
                : code == null ? new Pair<>(true, Constant.Message.USER_CHECK_OK) : checkEmailAuthCode(code);
        // The password is checked only when the earlier checks passed, so only the first failure
        // is reported.
        if (check.first && psw != null) {
            check = checkPassword(psw);
        }
        if (!check.first) {
            // Reported synchronously, before any request is made.
            response.onError(new ValroVanException(-1, check.second));
        }
        return !check.first;
    }

    public boolean isAutoLogin(Context context) {
        UserBean user = getAutoLoginUser(context);
        // Needs all of these: no logout flag, a stored user with a non-empty login token, and
        // either init not yet succeeded or the server allowing auto login. Before a successful
        // init, the server's flag is not consulted.
        return !mPrefs.getBoolean(Constant.Persistence.IS_LOGOUT, false) && user != null
                && !StringUtils.isEmpty(user.getLogin_token())
                && (!ValroVanContext.isInitSucc() || ValroVanContext.initResultBean.is_autologin);
    }

    public UserBean getAutoLoginUser(Context context) {
        return mUserDao.getAutoLoginUser();
    }

    /**
     * Reads the same store entry as getAutoLoginUser.
     */
    public UserBean getLastLoginUser(Context context) {
        return mUserDao.getAutoLoginUser();
    }

    public void doGuestLogin(Context context, IResponse<UserBean> response) {
        // Sends only ApiRequest's base fields.
        login(context, new ApiRequest(context, Constant.Api.GUEST_LOGIN), response);
    }

    public void doAutoLogin(Context context, UserBean user, IResponse<UserBean> response) {
        login(context, new ApiRequest(context, Constant.Api.AUTO_LOGIN).put("account", user.getAccount())
                .put("union_uid", user.getUnion_uid()).put("login_token", user.getLogin_token()), response);
    }

    public void doLogin(Context context, UserBean user, IResponse<UserBean> response) {
        // Unlike doAccountReg, the account and password are sent without local checks.
        login(context, new ApiRequest(context, Constant.Api.LOGIN).put("account", user.getAccount())
                .put("password", user.getPassword()), response);
    }

    public void doEmailCodeLogin(Context context, String email, String code, IResponse<UserBean> response) {
        // Checks the email and the code, but no password.
        if (refused(email, code, null, response)) {
            return;
        }
        login(context, new ApiRequest(context, Constant.Api.EMAIL_LOGIN).put("email", email).put("code", code), response);
    }

    public void doGoogleLogin(Context context, String id, String idToken, IResponse<UserBean> response) {
        login(context, new ApiRequest(context, Constant.Api.GOOGLE_LOGIN).put("id", id).put("id_token", idToken), response);
    }

    public void doFaceBookLogin(Context context, String token, IResponse<UserBean> response) {
        login(context, new ApiRequest(context, Constant.Api.FACEBOOK_LOGIN).put("token", token), response);
    }

    public void doKaKaoLogin(Context context, String token, IResponse<UserBean> response) {
        login(context, new ApiRequest(context, Constant.Api.KAKAO_LOGIN).put("token", token), response);
    }

    public void doNaverLogin(Context context, String token, String refreshToken, IResponse<UserBean> response) {
        login(context, new ApiRequest(context, Constant.Api.NAVER_LOGIN).put("token", token)
                .put("refresh_token", refreshToken), response);
    }

    public void doAccountReg(Context context, String account, String psw, IResponse<BaseResponse> response) {
        // The account is checked first and the password only if the account passes.
        Pair<Boolean, String> check = checkAccount(account);
        if (check.first) {
            check = checkPassword(psw);
        }
        if (!check.first) {
            response.onError(new ValroVanException(-1, check.second));
            return;
        }
        post(context, new ApiRequest(context, Constant.Api.ACCOUNT_REG).put("account", account).put("password", psw),
                BaseResponse.class, response);
    }

    public void doEmailRegister(Context context, String email, String code, String psw, IResponse<BaseResponse> response) {
        if (refused(email, code, psw, response)) {
            return;
        }
        post(context, new ApiRequest(context, Constant.Api.EMAIL_REG).put("email", email).put("code", code)
                .put("password", psw), BaseResponse.class, response);
    }

    public void sendEmailCode(Context context, String email, String type, IResponse<BaseResponse> response) {
        // type is not checked, and a null type is left out of the body.
        if (refused(email, null, null, response)) {
            return;
        }
        post(context, new ApiRequest(context, Constant.Api.EMAIL_CODE_SEND).put("email", email).put("type", type),
                BaseResponse.class, response);
    }

    public void bindEmail(Context context, String email, String code, IResponse<BaseResponse> response) {
        // Only the email is checked; code goes out as given. With no current user, union_uid and
        // login_token are left out.
        if (refused(email, null, null, response)) {
            return;
        }
        UserBean user = ValroVanContext.currentUser;
        post(context, new ApiRequest(context, Constant.Api.BIND_EMAIL).put("email", email).put("code", code)
                        .put("union_uid", user == null ? null : user.getUnion_uid())
                        .put("login_token", user == null ? null : user.getLogin_token()),
                BaseResponse.class, response);
    }

    public void doEmailFindPsw(Context context, String email, String code, String psw, IResponse<BaseResponse> response) {
        if (refused(email, code, psw, response)) {
            return;
        }
        post(context, new ApiRequest(context, Constant.Api.EMAIL_FIND_PSW).put("email", email).put("code", code)
                .put("password", psw), BaseResponse.class, response);
    }

    public void doCertification(Context context, UserBean user, String name, String idCard, IResponse<BaseResponse> response) {
        // user is used without a check, so it must be non-null.
        post(context, new ApiRequest(context, Constant.Api.CERTIFICATION).put("union_uid", user.getUnion_uid())
                .put("login_token", user.getLogin_token()).put("real_name", name).put("id_card", idCard),
                BaseResponse.class, response);
    }

    public void logoutUser(Context context, UserBean user) {
        // With the flag set, isAutoLogin returns false until the next successful login clears it.
        // Stored users stay in the DAO.
        mPrefs.setBoolean(Constant.Persistence.IS_LOGOUT, true);
        ValroVanContext.currentUser = null;
        ValroVanContext.isLogin = false;
    }

    private void login(Context context, ApiRequest request, final IResponse<UserBean> response) {
        // All three callbacks are passed on, including onStart.
        post(context, request, UserResponse.class, new IResponse<UserResponse>() {
            @Override
            public void onStart() {
                response.onStart();
            }

            @Override
            public void onComplete(UserResponse reply) {
                // data is used without a null check, so a success reply must carry it.
                UserResponse.Data user = reply.data;
                // Stamped with the time in milliseconds before saving, so the stored copy records
                // this login.
                user.setLast_time(System.currentTimeMillis());
                // The order is: save, clear the logout flag, publish, then call back. This lets
                // the caller see the new current user and settings in ValroVanContext.
                mUserDao.saveOrUpdateUser(user);
                mPrefs.setBoolean(Constant.Persistence.IS_LOGOUT, false);
                ValroVanContext.currentUser = user;
                // Stored as the string "1" or "0", not as a boolean.
                ValroVanContext.is_bind_email = user.isBindEmail() ? "1" : "0";
                ValroVanContext.floatUrl = user.floatUrl;
                ValroVanContext.isFullOpen = user.isFullOpen;
                ValroVanContext.is_show_yf = user.is_show_yf;
                response.onComplete(user);
            }

            @Override
            public void onError(ValroVanException e) {
                response.onError(e);
            }
        });
    }

    /**
     * Every call made here passes false as the task's fourth argument.
     */
    private static <T extends BaseResponse> void post(Context context, ApiRequest request, Class<T> type, IResponse<T> response) {
        new OkHttpAsyncTask<>(response, type, context, false).execute(request);
    }
}
