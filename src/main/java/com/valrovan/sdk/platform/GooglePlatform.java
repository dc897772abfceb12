/*
 * Connects the SDK's platform layer to Google Play billing and to a game-step log service. init
 * reads the log_key, game_id and channel_sign properties and registers a billing callback. It then
 * replays purchase records left in the "google_order" preferences by earlier runs. A success
 * callback with an order id is posted to the pay-notify endpoint, and one with an empty order id
 * is posted to the pre-registration endpoint. When the server answers ret 1 or the request fails,
 * a {sku, payToken, ext} record is stored so checkOrder can retry it later. invokeMethod also
 * feeds the device uuid that gates step reports and starts image cropping and the in-app review
 * flow.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.JsonObject;
import com.valrovan.official.exception.HttpAccessException;
import com.valrovan.official.exception.ParseJsonException;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.dto.GooglePlayComsumeRequest;
import com.valrovan.sdk.dto.GooglePlayOrderLogRequest;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.Md5Util;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;
import com.ln.google.BillingCallback;
import com.ln.google.BillingStep;
import com.ln.google.GoogleBillingManager;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlatform extends HwValroVanPlatform {
    private static final String TAG = "GooglePlatform";
    /**
     * Each of the three config fields is read once in init. Each holds "" when its property is
     * absent.
     */
    private String mLogKey;
    private String mGameId;
    private String mChannelSign;
    /**
     * Stays null until invokeMethod receives "sendGameDeviceUuid". Until then, every step report
     * is dropped.
     */
    private String mGameUuid;

    /**
     * Bound to the main looper so replayed orders run on the UI thread, spaced by postDelayed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * These keys name the JSON fields of a persisted order record. EXT holds the order id, which
     * is empty for pre-registration purchases.
     */
    private static final String SKU = "sku";
    private static final String EXT = "ext";
    private static final String PAY_TOKEN = "payToken";


    /**
     * Holds the latest role passed to setRoleData. Pre-registration requests read their level,
     * name, id and server from it.
     */
    private GameRoleBean mGameRoleBean;
    /**
     * Created on the first "openGoogleGrade" call and reused afterwards.
     */
    private ReviewManager reviewManager;

    /**
     * Each key maps to one pending record. The key is the order id for normal purchases, or a
     * millisecond timestamp for pre-registration ones.
     */
    private PreferencesHelper preferencesHelper;
    @Override
    public void init(Activity activity, Properties properties, CallbackHandler.OnInitListener listener) {
        // The helper must exist before checkOrder runs at the end of init, because checkOrder
        // reads every entry from it.
        super.init(activity, properties, listener);
        preferencesHelper = new PreferencesHelper(activity, "google_order");
        mLogKey = properties.getProperty("log_key", "");
        mGameId = properties.getProperty("game_id", "");
        mChannelSign = properties.getProperty("channel_sign", "");
        GoogleBillingManager.getInstance().init(activity, new BillingCallback() {
            @Override
            public void paySuccess(String s, String sku, String purchaseToken, String originalJson, boolean isSupplement) {
                if(TextUtils.isEmpty(s)){
                    // No order id: report as a pre-registration reward
                    doRegisterRewardRequest(sku, purchaseToken, originalJson);
                    Log.d(TAG, "paySuccess orderId is empty, sku=" + sku + ", purchaseToken=" + purchaseToken + ", originalJson=" + originalJson+", isSupplement="+isSupplement);
                    return;
                }
                doPayNotify(sku, purchaseToken, s, isSupplement);
            }

            @Override
            public void payFailure(BillingStep billingStep, int code, String msg) {
                if(mOnChargeListener != null){
                    // An empty message is replaced with the code, so code 7 gives "Pay failed :7".
                    mOnChargeListener.onFailure(code, msg.isEmpty() ? "Pay failed :" + code : msg);
                }
            }

            @Override
            public void billingStep(BillingStep billingStep, String orderId, int errorCode, String msg) {
                // Steps are sent to the server only when the init result enables SDK logging. Any
                // exception from the check or the send is printed and dropped.
                try {
                    if (FusionSdkContext.initResult.isSdkLog()) {
                        doOrderLog(orderId, billingStep.toString(), "code="+errorCode+",msg="+msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Runs after the billing manager is initialised, because replayed notifications end in
        // handleConsume on that manager.
        checkOrder();

        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);


    }
    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // The callback fires for each game step. It reports the step only once both a device uuid
        // and a game id are known.
        ReportGameLogManager.getInstance().init(new ReportGameLogManager.ReportGameLogCallback() {
            @Override
            public void report(int step, String step_name) {
                if (mGameUuid == null || "".equals(mGameUuid)) {
                    return;
                }
                if ("".equals(mGameId)) {
                    return;
                }
                Log.d(TAG, "index:" + step + ", name:" + step_name);
                // Each report gets its own thread, so the caller's thread does not wait on the
                // network. Every exception is printed and ignored.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ReportGameLogManager.ReportLogRequest request = createRequest(activity, step, step_name, mGameUuid);
                            ReportGameLogManager.getInstance().reportLog(activity, ConfigWrapper.getInstance().get("log_center", "https://log-center.example"), request);
                        } catch (HttpAccessException e) {
                            e.printStackTrace();
                        } catch (ParseJsonException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }
        });
    }

    /**
     * The signature is the MD5 of "time=<seconds>&key=<log key>". For example, time 1700000000
     * with key "k" hashes "time=1700000000&key=k". The device uuid is sent as rd_device_id.
     */
    private ReportGameLogManager.ReportLogRequest createRequest(Activity activity, int index, String name, String rd_device_id){
        String mLogKey = this.mLogKey;
        // Gives whole seconds since the epoch: milliseconds divided by 1000, then turned back into
        // a string through int.
        String num = "" + System.currentTimeMillis() / 1000l;
        String time = String.valueOf(Integer.parseInt(num));
        String sign = Md5Util.getMd5("time=" + time + "&key=" + mLogKey);

        ReportGameLogManager.ReportLogRequest request = new ReportGameLogManager.ReportLogRequest();
        request.setChannel_sign(mChannelSign);
        request.setGame_id(mGameId);
        request.setGame_name( AndroidUtil.getApkName(activity));
        request.setModel(AndroidUtil.getDeviceProduct(activity));
        request.setNet(AndroidUtil.getNetWorkType(activity));
        request.setRd_device_id(rd_device_id);
        request.setSign(sign);
        request.setStep_name(name);
        request.setStep("" + index);
        request.setTime(time);
        return request;
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
    }


    @Override
    public void setRoleData(Context context, GameRoleBean gameRoleBean) {
        // The role is stored for pre-registration requests. A role event of type "3" also asks the
        // billing manager to supplement.
        super.setRoleData(context, gameRoleBean);
        this.mGameRoleBean = gameRoleBean;
        if ("3".equals(gameRoleBean.getType())) {
            GoogleBillingManager.getInstance().supplement();
        }
    }

    @Override
    public void parseOrderAndPay(Context context, JsonObject orderJson, CallbackHandler.OnChargeListener payProxy) {
        // The listener is replaced before the mApi check, so an early return still leaves this
        // listener set for billing callbacks.
        mOnChargeListener = payProxy;
        if ((mApi == null)) {
            return;

        }
        // A supplement is requested before every new purchase.
        GoogleBillingManager.getInstance().supplement();
        try {
            // 需要调起支付
            JsonObject config = orderJson.get("config").getAsJsonObject();
            String sku = config.get(SKU).getAsString();
            String orderId = orderJson.get("order_id").getAsString();
            // 调支付
            GoogleBillingManager.getInstance().pay(mActivity, sku, orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object invokeMethod(final Activity activity, final String method, String message) {
        if ("sendGameDeviceUuid".equals(method)) {
            String uuid ="";
            try {
                JSONObject jsonObject = new JSONObject(message);
                // If the JSON is malformed or has no "uuid", the value stays "". That empty value
                // is still stored, which keeps step reports disabled.
                uuid = jsonObject.get("uuid").toString();
                Log.e(TAG,"uuid:"+uuid);
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            mGameUuid = uuid;
        }
        if ("doCrop".equals(method)){
//            第三方裁剪库
            Log.e(TAG,"第三方裁剪库-");
            String cropUriStr ="";
            try {
                JSONObject jsonObject = new JSONObject(message);
                cropUriStr = jsonObject.get("cropUriStr").toString();
                Log.e(TAG,"cropUriStr:"+cropUriStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            // Each crop writes to icon.jpg in the app's external files dir, replacing the last
            // result. The output is square and at most 100x100 pixels, with the bottom controls
            // hidden.
            File file = new File(activity.getExternalFilesDir(null), "icon.jpg");
            Uri cropUri = Uri.parse(cropUriStr);
            Uri outputUri = Uri.fromFile(file);
            Log.e(TAG,"cropUri:"+cropUri);

            UCrop.Options options = new UCrop.Options();
            options.setHideBottomControls(true);

            UCrop.of(cropUri, outputUri)
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(100,100)
                    .withOptions(options)
                    .start(activity);
        }

        if("openGoogleGrade".equals(method)){
            Log.e(TAG,"params-"+message);

            if(reviewManager==null){
                reviewManager=ReviewManagerFactory.create(activity);
            }
            // Review info is requested first and the flow is launched only if that succeeds. Both
            // the finished and the failed outcome go back through compatCallback under the name
            // "openGoogleGrade". Only the message text tells the two apart.
            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
                request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(Task<ReviewInfo> task) {
                        if (task.isSuccessful()) {
                            ReviewInfo reviewInfo = task.getResult();
                            // We can get the ReviewInfo object
                            Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    // The flow has finished. The API does not indicate whether the user
                                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                                    // matter the result, we continue our app flow.   谷歌评分结束 后 都没法可以获取到结果 google返回的
                                    // 所以 都当作是成功 返回
                                    Log.e(TAG,"GoogleGrade Complete");

                                    JSONObject jsonObject =new JSONObject();
                                    try {
                                        jsonObject.put("上报结果：","openGoogleGrade-onComplete");
                                        CallbackHandler.compatCallback("valrovanOversea","GooglePlatform","openGoogleGrade",jsonObject);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // There was some problem, continue regardless of the result.
                            Log.e(TAG,"GoogleGrade Error-"+task.getException());
                            JSONObject jsonObject =new JSONObject();
                            try {
                                jsonObject.put("上报结果：","openGoogleGrade-Error-"+task.getException());
                                CallbackHandler.compatCallback("valrovanOversea","GooglePlatform","openGoogleGrade",jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        }
        // Every method except doCrop, which the parent would crop a second time, is also passed on to the parent.
        return "doCrop".equals(method) ? null : super.invokeMethod(activity, method, message);
    }

    private void checkOrder(){
        // Runs once per init.
        Log.d(TAG, "checkOrder");

        try {
            // A null or empty store means nothing is scheduled.
            Map<String, ?> map = preferencesHelper.getAll();
            if(map == null || map.isEmpty()){
                return;
            }


            int index = 0;
            // The keys are copied to an array first, so removals made by earlier replays cannot
            // disturb this loop.
            for (String key: map.keySet().toArray(new String[0])) {
                Object value = map.get(key);
                if(!(value instanceof String)){
                    continue;
                }
                String result = (String) value;
                if(StringUtils.isEmpty(result)){
                    continue;
                }
                // Only entries holding a non-empty string count toward index. With three such
                // entries, replays start after 5, 10 and 15 seconds.
                index++;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                        // The value is read again when the replay runs. An earlier replay or live
                        // callback may have cleared the key within the delay.
                        if(StringUtils.isEmpty(preferencesHelper.getString(key, ""))){
//                        已经处理过
                            Log.d(TAG, "Order " + key + " already processed. Skipping.");
                            return;
                        }
                            JSONObject jsonObject = new JSONObject(result);
                            // An empty ext goes to the pre-registration path, replayed under its
                            // stored key, and any other value to doPayNotify as a supplement, so no
                            // success or failure reaches the game listener for a replayed order.
                            if (jsonObject.has(SKU) && jsonObject.has(PAY_TOKEN) && jsonObject.has(EXT)) {
                                if(TextUtils.isEmpty(jsonObject.getString(EXT))){
                                    // The stored key is passed on, so a success removes this entry
                                    // and a retry overwrites it, instead of creating a new
                                    // timestamp key.
                                    doRegisterRewardRequest(jsonObject.getString(SKU), jsonObject.getString(PAY_TOKEN), jsonObject.getString(EXT), key);
                                }else {
                                    doPayNotify(jsonObject.getString(SKU), jsonObject.getString(PAY_TOKEN), jsonObject.getString(EXT), true);
                                }
                            }
                        }catch (Exception e){
                            Log.e(TAG, "checkOrder parse error: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }, 1000 * 5 * index);
            };
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void doRegisterReward() {
        Log.d(TAG, "doRegisterReward");
        String sku = "com.kr.lfhsgp.666";
        try {
            Log.d(TAG, "GoogleBillingManager pay:" + sku);
            GoogleBillingManager.getInstance().pay(mActivity, sku, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new key is the current time in milliseconds, for example "1700000000123".
     */
    private void doRegisterRewardRequest(String sku, String payToken, String orderId) {
        doRegisterRewardRequest(sku, payToken, orderId, System.currentTimeMillis()+"");
    }

    private void doRegisterRewardRequest(String sku, String payToken, String orderId, String key) {
        // The storage key is the call time in milliseconds, not an order id, or the stored key of a
        // replayed entry, and success removes only the entry under that key.
        OkHttpAsyncTask task = new OkHttpAsyncTask<>(new IResponse<BaseResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(BaseResponse data) {
                // ret 0 removes the entry. ret 1 writes the record under key for replay. Any other
                // ret leaves the store as it was. No listener callback is made on any outcome.
                switch (data.ret) {
                    case 0:
                        if(mOnChargeListener != null){
                            PayResult result = new PayResult();
                            result.setAmount(0L);
                            result.setPayIdentify("googleplay");
                        }
//                        移除掉订单数据
                        preferencesHelper.removeKey(key);
                        break;
                    case 1:
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put(SKU, sku);
                            jsonObj.put(PAY_TOKEN, payToken);
                            jsonObj.put(EXT, orderId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        preferencesHelper.setString(key, jsonObj.toString());
                        break;
                    default:
                        break;
                }
            }

            // A network or transport error also stores the record under key, so checkOrder retries
            // it on the next init.
            @Override
            public void onError(ValroVanFusionException e) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put(SKU, sku);
                    jsonObj.put(PAY_TOKEN, payToken);
                    jsonObj.put(EXT, orderId);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                preferencesHelper.setString(key, jsonObj.toString());
            }
        }, BaseResponse.class, mActivity);
        // The task is marked not cancelable.
        task.setCancelAble(false);
        // With no role data yet, the request is not sent and nothing is stored for replay.
        if(mGameRoleBean != null){
            task.execute(getRegisterRewardRequest(sku, payToken, orderId, mGameRoleBean.getLevel(), mGameRoleBean.getRolename(), mGameRoleBean.getRoleid(), mGameRoleBean.getServer_id()));
        }
    }

    /**
     * Sends the product, pay token and role details to the pre-registration endpoint. The order
     * id, empty in this path, goes in ext.
     */
    private BaseRequest getRegisterRewardRequest(String sku, String payToken, String orderId, String level, String rolename, String roleid, String server_id) {
        GoogleRegisterRewardRequest request = new GoogleRegisterRewardRequest();
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/pay/notifyByPreRegistration");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setPay_token(payToken);
        request.setProduct_id(sku);
        request.setLevel(level);
        request.setRole(rolename);
        request.setRoleid(roleid);
        request.setServer(server_id);
        request.setExt(orderId);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        return request;
    }

    /**
     * Records are keyed by orderId, so a retry of the same order overwrites its entry instead of
     * duplicating it. isSupplement is true for replays and supplement callbacks, and it keeps the
     * game listener silent.
     */
    private void doPayNotify(String sku, String payToken, String orderId, boolean isSupplement) {
        Log.d(TAG, "doPayNotify, sku:"+sku+",payToken:"+payToken+"orderId:"+orderId);
        OkHttpAsyncTask task = new OkHttpAsyncTask<>(new IResponse<BaseResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(BaseResponse data) {
                // On ret 0 the listener gets success unless this is a supplement, and the stored
                // record is removed. On ret 1 the record is written for replay. Any other ret
                // leaves the store unchanged.
                switch (data.ret) {
                    case 0:
                        if(mOnChargeListener != null){
                            PayResult result = new PayResult();
                            result.setAmount(0L);
                            result.setPayIdentify("googleplay");
                            if(mOnChargeListener != null && !isSupplement){
                                mOnChargeListener.onSuccess(result);
                            }
                        }
//                        移除掉订单数据
                        preferencesHelper.removeKey(orderId);
                        break;
                    case 1:
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put(SKU, sku);
                            jsonObj.put(PAY_TOKEN, payToken);
                            jsonObj.put(EXT, orderId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        preferencesHelper.setString(orderId, jsonObj.toString());
                        break;
                    default:
                        break;
                }
                // Every nonzero ret, not only 1, is reported as a failure carrying that code. For
                // example, ret 3 gives "Pay failed :3".
                if(data.ret != 0 && mOnChargeListener != null && !isSupplement){
                    mOnChargeListener.onFailure(data.ret, "Pay failed :" + data.ret);
                }
                // Consumption is requested after every server reply, whether it succeeded or
                // failed. It is not requested on a transport error, where the record is kept
                // instead.
                GoogleBillingManager.getInstance().handleConsume(orderId, payToken);
            }

            @Override
            public void onError(ValroVanFusionException e) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put(SKU, sku);
                    jsonObj.put(PAY_TOKEN, payToken);
                    jsonObj.put(EXT, orderId);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                // On a transport error the record is stored under orderId, and the exception's
                // code and message are passed to the listener unless this is a supplement.
                preferencesHelper.setString(orderId, jsonObj.toString());
                if(mOnChargeListener != null  && !isSupplement){
                    mOnChargeListener.onFailure(e.getErrorCode(), e.getMessage());
                }
            }
        }, BaseResponse.class, mActivity);
        task.setCancelAble(false);
        task.execute(getPayNotifyRequest(sku, payToken, orderId));
    }

    /**
     * Builds the pay-notify request. The product id, pay token and order id (as ext) let the
     * server match the purchase to the order.
     */
    private BaseRequest getPayNotifyRequest(String sku, String payToken, String orderId) {
        GooglePlayComsumeRequest request = new GooglePlayComsumeRequest();
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/google/notify");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setPay_token(payToken);
        request.setProduct_id(sku);
        request.setExt(orderId);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        return request;
    }


    /**
     * Sends the log as fire-and-forget: both the reply and any error are ignored.
     */
    private void doOrderLog(String orderId, String type, String msg) {
        Log.d(TAG, "doOrderLog, orderId:"+orderId+",type:"+type+", msg:"+msg);
        OkHttpAsyncTask task = new OkHttpAsyncTask<>(new IResponse<BaseResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(BaseResponse data) {
            }

            @Override
            public void onError(ValroVanFusionException e) {
            }
        }, BaseResponse.class, mActivity);
        task.setCancelAble(false);
        task.execute(getOrderLogRequest(orderId, type, msg));
    }

    /**
     * The log entry carries the device's unique id and the app id, plus the order id, the billing
     * step name as type, and the code and message text.
     */
    private BaseRequest getOrderLogRequest(String orderId, String type, String msg) {
        GooglePlayOrderLogRequest request = new GooglePlayOrderLogRequest();
        request.setUuid(AndroidUtil.getUniqueID(mActivity));
        request.setApp_id(FusionSdkContext.fusionAppId);
        request.setApiUrl("/sdk/android/sdkLog");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setOrder_id(orderId);
        request.setType(type);
        request.setMsg(msg);
        request.setTime(System.currentTimeMillis()+"");
        return request;
    }


}
