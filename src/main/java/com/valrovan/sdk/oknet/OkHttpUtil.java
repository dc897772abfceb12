/*
 * Sends signed form POSTs to a list of API hosts and returns the data field of the JSON reply, or
 * a fixed error JSON when the reply's signature does not match. The public doPost tries the hosts
 * round-robin, starting at the last one that answered, and moves to the next host after a
 * one-second pause when a host fails with an HttpAccessException. The private doPost builds a
 * per-host client with that host's timeouts and optional LNHost header, then compares the reply's
 * sig with an MD5 built by getSignStr and makeUpParamsForSign.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;
import android.util.Pair;
import android.webkit.WebSettings;

import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.exception.HttpAccessException;
import com.valrovan.sdk.exception.ParseJsonException;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.Md5Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtil {
    private static final String TAG = OkHttpUtil.class.getSimpleName();

    private static OkHttpUtil sInstance;
    public static final MediaType formReq = MediaType.parse("application/x-www-form-urlencoded");
    /**
     * Index of the host that last returned a result, shared by all calls, so the next doPost
     * starts its rotation there.
     */
    private static int sHostPolling = 0;
    private OkHttpClient client;
    private List<HostList.Host> hosts;
    private boolean download = false;
    private String mUserAgent = "Android/%s %s/%s LnSdk/%s NetType/%s";

    private OkHttpUtil(Context mContext) {
        hosts = Constant.Api.getHosts();
        client = new OkHttpClient();
        String clear = AndroidUtil.getDeviceProduct(mContext);
        try {
            clear = URLEncoder.encode(clear, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Requests carry the WebView default user agent, which replaces the format string the
        // field starts with.
        mUserAgent = WebSettings.getDefaultUserAgent(mContext);
    }

    public static synchronized OkHttpUtil getInstance(Context mContext) {
        if (sInstance == null) {
            sInstance = new OkHttpUtil(mContext);
        }
        return sInstance;
    }

    public String doPost(BaseRequest request) throws HttpAccessException, ParseJsonException {
        // Thrown unchanged when the host list is empty, since the loop then never runs.
        HttpAccessException lastErr = new HttpAccessException(-99, Constant.Message.HTTP_UNKNOW_ERROR);
        int hostSize = hosts.size();
        for (int i = 0; i < hostSize; i++) {
            try {
                // Rotation example: with three hosts and sHostPolling at 2, hosts are tried in the
                // order 2, 0, 1.
                int index = (sHostPolling + i) % hosts.size();
                Pair<Boolean, String> result = doPost(request, hosts.get(index));
                // Both return paths of the private doPost yield true, so any returned result,
                // including a signature-mismatch reply, ends the loop and pins this host.
                if (result.first) {
                    sHostPolling = index;
                    return result.second;
                }
            }catch (HttpAccessException err){
                // The caught error is kept as the one to throw if every host fails; the pause
                // below also follows the last host's failure.
                lastErr = err;
                err.printStackTrace();
                try {
                    Thread.sleep(1*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        throw lastErr;
    }

    private Pair<Boolean, String> doPost(BaseRequest request, HostList.Host host) throws HttpAccessException, ParseJsonException {
        Response response = null;
        boolean success = false;
        boolean isConnect = false;
        String httpPostContent = request.getHttpPostContent();
        IOException err = null;
        LogUtil.Network.i("OkHttpUtil-header",
                "User-Agent = " + mUserAgent + "; Accept-Language = " + AndroidUtil.getHttpAcceptLanguage());
        LogUtil.Network.i("OkHttpUtil-post", httpPostContent + ", "+ host.url+request.getApiUrl());
        RequestBody body = RequestBody.create(formReq, httpPostContent);
        Request.Builder builder = new Request.Builder();
        Request httpRequest = builder.url(host.url + request.getApiUrl())
                .header("User-Agent", mUserAgent)
                .header("Accept-Language", AndroidUtil.getHttpAcceptLanguage())
                .header("ACCEPT_LANGUAGE",  AndroidUtil.getHttpAcceptLanguage())
                .post(body)
                .build();

        // newBuilder shares the base client's connection pool and dispatcher while letting each
        // host set its own timeouts; the connect timeout is twice the read timeout, e.g. 10 s read
        // gives 20 s connect.
        OkHttpClient.Builder clientBuild= client.newBuilder();
        clientBuild.readTimeout(host.timeout, TimeUnit.SECONDS);
        clientBuild.connectTimeout(host.timeout*2, TimeUnit.SECONDS);
        final HostList.Host hostFinal = host;
        // The LNHost header is added through an interceptor only when the host defines a non-empty
        // lnHost.
        if(null != host.lnHost && !"".equals(host.lnHost)) {
            clientBuild.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request newRequest = chain.request()
                            .newBuilder()

                            .addHeader("LNHost", hostFinal.lnHost)

                            .build();
                    return chain.proceed(newRequest);
                }
            });
        }
        OkHttpClient clientN = clientBuild.build() ;

        String responseStr = "";
        try {
            response = clientN.newCall(httpRequest).execute();
            isConnect = true;
            success = true;
            // A non-2xx status closes the response and fails with code -103 and a message ending
            // in the status code, e.g. 500.
            if (!response.isSuccessful()) {
                response.close();
                throw new HttpAccessException(-103, Constant.Message.HTTP_STATUS_ERROR + response.code());
            }
            responseStr = response.body().string();

            JSONObject jsonObject = new JSONObject(responseStr);

            // get throws JSONException when sig is missing, which becomes a ParseJsonException
            // like any malformed body.
            if (jsonObject.get("sig").equals(getSignStr(jsonObject))) {
                return new Pair<>(true, jsonObject.getString("data"));
            } else {
                // On mismatch a fixed JSON with ret 1 is returned instead of data, still flagged
                // true.
                return new Pair<>(true, "{\"ret\":1,\"msg\":\"\\u9a8c\\u7b7e\\u5931\\u8d25\"}");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ParseJsonException(-101, Constant.Message.HTTP_JSON_ERROR, host.url+request.getApiUrl() +", "+ responseStr, e);

        } catch (IOException e) {
            err = e;
        }
        err.printStackTrace();
        // An IOException from execute leaves isConnect false and is reported as a connect error;
        // one raised while reading the body is reported as a server error.
        if (!isConnect) {
            throw new HttpAccessException(-103, Constant.Message.HTTP_CONNECT_ERROR, host.url+request.getApiUrl() +", "+ responseStr, err);

        } else if (success) {
            throw new HttpAccessException(-103, Constant.Message.HTTP_SERVER_ERROR, host.url+request.getApiUrl() +", "+ responseStr, err);
        }else {
            throw new HttpAccessException(-103, Constant.Message.HTTP_SERVER_ERROR, host.url+request.getApiUrl() +", "+ responseStr, err);
        }
    }

    private String getSignStr(JSONObject jsonObject) throws HttpAccessException, JSONException {
        // TreeMap orders keys, so data always precedes mode in the signed string; a missing data
        // or mode field throws JSONException.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("data", jsonObject.getString("data"));
        map.put("mode", jsonObject.getString("mode"));
        return Md5Util.getMd5(makeUpParamsForSign(map));
    }

    /** 拼接map参数 */
    private String makeUpParamsForSign(TreeMap<String, String> map){
        // Example: entries data=X and mode=1 build data=X&mode=1, then the app key is appended
        // after another &; entries with null values are skipped, key included.
        StringBuilder stringBuilder = new StringBuilder();
        if(null == map || 0 == map.size()){

        }else{
            Set<Map.Entry<String, String>> entrys = map.entrySet();
            Iterator<Map.Entry<String, String>> it = entrys.iterator();
            String value;
            Map.Entry<String, String> entry;
            while(it.hasNext()){
                entry = it.next();
                value = entry.getValue();
                if(null != value){
                    stringBuilder.append(entry.getKey());
                    stringBuilder.append("=");
                    stringBuilder.append(value);
                    stringBuilder.append("&");
                }
            }

            if(stringBuilder.length() >= 1){
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }

        }
        // The key is appended even for an empty or null map, giving & followed by the key.
        return stringBuilder.toString() + "&" + FusionSdkContext.fusionAppKey;
    }
}
