/*
 * Reports SDK progress in two ways. report() hands a step index and name to a callback the host
 * sets with init(). reportLog() posts a ReportLogRequest as a form to a given URL with a blocking
 * OkHttp call. ReportLog holds step-name strings for login, registration and login-view events.
 * makeUpKeyValueMap turns the request's fields into form parameters, and its sorted keys fix the
 * order they are sent in. Network failures are rethrown as HttpAccessException, and after a
 * response is read the posted values are also recorded with LNTraceCheckSDK.
 */
package com.valrovan.official.google;

import android.app.Activity;

import com.google.gson.Gson;
import com.valrovan.official.common.Constant;
import com.valrovan.official.exception.HttpAccessException;
import com.valrovan.official.exception.ParseJsonException;
import com.valrovan.official.util.LogUtil;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;

import java.io.IOException;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * -----------------------------------------------------------------------------
 * <p>
 * Description: 实现 log 上报
 */
public class ReportGameLogManager {

    private static final String TAG = ReportGameLogManager.class.getSimpleName();

    /**
     * Step-name strings for each of nine login methods in attempt, success and failure forms, for
     * account and email registration results, and for the login view being shown.
     */
    public static final class ReportLog {
        public static final String AUTO_LOGIN = "sdk_game auto login";
        public static final String ACCOUNT_LOGIN = "sdk_game account login";
        public static final String EMAIL_LOGIN = "sdk_game email login";
        public static final String TOKEN_LOGIN = "sdk_game token login";
        public static final String FACEBOOK_LOGIN = "sdk_game facebook login";
        public static final String GOOGLE_LOGIN = "sdk_game google login";
        public static final String KAKAO_LOGIN = "sdk_game kakao login";
        public static final String NAVER_LOGIN = "sdk_game naver login";
        public static final String GUEST_LOGIN = "sdk_game guest login";
        public static final String ACCOUNT_REGISTER_SUCCESS = "sdk_game account register success";
        public static final String EMAIL_REGISTER_SUCCESS = "sdk_game email register success";
        public static final String ACCOUNT_REGISTER_FAILED = "sdk_game account register failed";
        public static final String EMAIL_REGISTER_FAILED = "sdk_game email register failed";
        public static final String ACCOUNT_LOGIN_SUCCESS = "sdk_game account login success";
        public static final String EMAIL_LOGIN_SUCCESS = "sdk_game email login success";
        public static final String TOKEN_LOGIN_SUCCESS = "sdk_game token login success";
        public static final String FACEBOOK_LOGIN_SUCCESS = "sdk_game facebook login success";
        public static final String GOOGLE_LOGIN_SUCCESS = "sdk_game google login success";
        public static final String KAKAO_LOGIN_SUCCESS = "sdk_game kakao login success";
        public static final String NAVER_LOGIN_SUCCESS = "sdk_game naver login success";
        public static final String GUEST_LOGIN_SUCCESS = "sdk_game guest login success";
        public static final String ACCOUNT_LOGIN_FAILED = "sdk_game account login failed";
        public static final String EMAIL_LOGIN_FAILED = "sdk_game email login failed";
        public static final String TOKEN_LOGIN_FAILED = "sdk_game token login failed";
        public static final String AUTO_LOGIN_SUCCESS = "sdk_game auto login success";
        public static final String AUTO_LOGIN_FAILED = "sdk_game auto login failed";
        public static final String FACEBOOK_LOGIN_FAILED = "sdk_game facebook login failed";
        public static final String GOOGLE_LOGIN_FAILED = "sdk_game google login failed";
        public static final String KAKAO_LOGIN_FAILED = "sdk_game kakao login failed";
        public static final String NAVER_LOGIN_FAILED = "sdk_game naver login failed";
        public static final String GUEST_LOGIN_FAILED = "sdk_game guest login failed";
        public static final String SHOW_LOGIN_VIEW = "sdk_game login view is showed";
    }


    /**
     * Implemented by the host and set with init(); it receives every report() call from then on.
     */
    public interface ReportGameLogCallback {
        void report(int game_step, String step_name);
    }


    /**
     * Null until init(); while it is null, report() does nothing.
     */
    private ReportGameLogCallback mCallback;

    private ReportGameLogManager() {

    }

    private static ReportGameLogManager sInstance;

    public static synchronized ReportGameLogManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReportGameLogManager();
        }
        return sInstance;
    }

    /**
     * A later call replaces the earlier callback.
     */
    public void init(ReportGameLogCallback reportGameLogCallback) {
        this.mCallback = reportGameLogCallback;
    }

    /**
     * report game step
     *
     * @param game_step 当前进行步骤的索引
     * @param step_name 当前进行步骤的名称
     */
    public void report(int game_step, String step_name) {

        if (mCallback != null) {
            mCallback.report(game_step, step_name);
        }
    }


    /**
     * Builds a new OkHttpClient per call and runs the request with execute() on the calling
     * thread, so it blocks until a response or an IOException. On Android, callers must therefore
     * keep it off the main thread.
     */
    public void reportLog(Activity activity, String url, ReportLogRequest reportLogRequest) throws HttpAccessException, ParseJsonException {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        FormBody.Builder builder = new FormBody.Builder();
        TreeMap<String, String> map = reportLogRequest.makeUpKeyValueMap();

        Set<String> set = map.keySet();

        // TreeMap iterates in key order, so the form always goes out as channel_sign, game_id,
        // game_name, model, net, rd_device_id, sign, step, step_name, time, whatever order the
        // fields were set in.
        for (String key : set) {
            builder.add(key, map.get(key));
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        LogUtil.Network.i(TAG + "-post", new Gson().toJson(map) + ", " + url);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        // Tells the catch whether the failure came before the body was read (a connect error) or
        // after it (a server error). Both cases use code -103.
        boolean isResponseRead = false;
        try {
            Response response = okHttpClient.newCall(request).execute();
            // The body is read only to log it; its content and the HTTP status are not checked, so
            // any completed response counts as delivered.
            LogUtil.Network.i(TAG, "response:" + response.body().string());
            isResponseRead = true;
            // Builds the parameter map again for the trace record, so it holds the same values as
            // the posted form.
            LNTraceCheckSDK.addTraceInfo(activity, TraceType.SDK_LOG, "report", "SDK 上报 服务端：" + new Gson().toJson(reportLogRequest.makeUpKeyValueMap()));
        } catch (IOException e) {
            e.printStackTrace();
            if (!isResponseRead) {
                throw new HttpAccessException(-103, Constant.Message.HTTP_CONNECT_ERROR,
                        url + ", ", e);
            } else {
                throw new HttpAccessException(-103, Constant.Message.HTTP_SERVER_ERROR,
                        url + ", ", e);
            }
        }

    }


    /**
     * Plain holder for one log upload. Every field is a string, and makeUpKeyValueMap copies each
     * one into the form under its own name.
     */
    public static class ReportLogRequest {
        private String game_id; //游戏id
        private String game_name;
        private String rd_device_id;
        private String net; //网络状态
        private String channel_sign;
        private String model;
        private String step;
        private String step_name;
        /**
         * Supplied by the caller through setSign; nothing in this class computes it.
         */
        private String sign;
        private String time;

        public String getGame_id() {
            return game_id;
        }

        public void setGame_id(String game_id) {
            this.game_id = game_id;
        }

        public String getGame_name() {
            return game_name;
        }

        public void setGame_name(String game_name) {
            this.game_name = game_name;
        }

        public String getRd_device_id() {
            return rd_device_id;
        }

        public void setRd_device_id(String rd_device_id) {
            this.rd_device_id = rd_device_id;
        }

        public String getNet() {
            return net;
        }

        public void setNet(String net) {
            this.net = net;
        }

        public String getChannel_sign() {
            return channel_sign;
        }

        public void setChannel_sign(String channel_sign) {
            this.channel_sign = channel_sign;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getStep() {
            return step;
        }

        public void setStep(String step) {
            this.step = step;
        }

        public String getStep_name() {
            return step_name;
        }

        public void setStep_name(String step_name) {
            this.step_name = step_name;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getTime() {
            return time;
        }


        /**
         * 构造上报参数
         */
        public TreeMap<String, String> makeUpKeyValueMap() {
            // Puts all ten fields, including ones never set, whose value stays null, so the key
            // set is the same on every call.
            TreeMap<String, String> tree = new TreeMap<String, String>();
            tree.put("game_id", game_id);
            tree.put("game_name", game_name);
            tree.put("rd_device_id", rd_device_id);
            tree.put("time", time);
            tree.put("net", net);
            tree.put("channel_sign", channel_sign);
            tree.put("model", model);
            tree.put("step", step);
            tree.put("step_name", step_name);
            tree.put("sign", sign);

            return tree;
        }


    }

}
