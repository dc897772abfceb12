/*
 * Posts form-encoded requests across a list of API hosts, trying each in turn and remembering the
 * one that last succeeded. The public doPost loops from that remembered index. The private doPost
 * sends the request with a device User-Agent, language headers, per-host timeouts and an optional
 * LNHost header, and returns the response's "data" field. An HTTP or I/O failure moves on to the
 * next host after a one-second pause, while a JSON parse failure ends the whole call. The
 * singleton builds its User-Agent once, from the first Context passed.
 */
package com.valrovan.official.oknet;

import android.content.Context;
import android.util.Pair;

import com.valrovan.official.common.Constant;
import com.valrovan.official.common.HostList;
import com.valrovan.official.dto.BaseRequest;
import com.valrovan.official.exception.HttpAccessException;
import com.valrovan.official.exception.ParseJsonException;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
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
    private static final String TAG = "OkHttpUtil";

    public static final MediaType formReq = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * Index of the last host that answered; shared by all calls, so the next request starts there.
     */
    private static int sHostPolling = 0;
    private static OkHttpUtil sInstance;
    /**
     * Filled once in the constructor with API level, device name, encoded product, SDK version and
     * network type.
     */
    private String mUserAgent = "Android/%s %s/%s LnSdk/%s NetType/%s";
    private List<HostList.Host> hosts;
    private OkHttpClient client;


    private OkHttpUtil(Context context) {
        this.hosts = Constant.Api.getHosts();
        this.client = new OkHttpClient();
        String product = AndroidUtil.getDeviceProduct(context);
        try {
            // URL-encodes the product name; if encoding fails, the raw name is kept.
            product = URLEncoder.encode(product, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Network type is read here only, so the header keeps the value from construction time.
        mUserAgent = String.format(mUserAgent, AndroidUtil.getAndroidApiLevel(context),
                AndroidUtil.getDeviceName(context), product, Constant.SDK_VERSION,
                AndroidUtil.getNetWorkType(context));
    }

    /**
     * The Context is used only on the first call; later calls ignore it.
     */
    public static synchronized OkHttpUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OkHttpUtil(context);
        }
        return sInstance;
    }

    public String doPost(BaseRequest request) throws HttpAccessException, ParseJsonException {
        // Thrown as-is when no host raises HttpAccessException, for example when the host list is
        // empty.
        HttpAccessException exception = new HttpAccessException(-99, Constant.Message.HTTP_UNKNOW_ERROR);
        for (int i = 0; i < hosts.size(); i++) {
            try {
                // Round-robin from the last good host: with 3 hosts and sHostPolling 2, the order
                // tried is 2, 0, 1.
                int index = (sHostPolling + i) % hosts.size();
                Pair<Boolean, String> p = doPost(request, hosts.get(index));
                // The private doPost either returns true or throws, so failures arrive only as
                // exceptions.
                if (p.first) {
                    sHostPolling = index;
                    return p.second;
                }
            } catch (HttpAccessException e) {
                // Keeps the latest failure, so the exception thrown at the end describes the last
                // host tried.
                exception = e;
                e.printStackTrace();
                try {
                    // The pause also follows the last host's failure, before the exception is
                    // thrown.
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }

        throw exception;
    }

    private Pair<Boolean, String> doPost(
            BaseRequest request, final HostList.Host host) throws HttpAccessException, ParseJsonException {
        String json = request.getHttpPostContent();
        LogUtil.Network.i(TAG+"-header",
                "User-Agent = " + mUserAgent + "; Accept-Language = " + AndroidUtil.getHttpAcceptLanguage());
        LogUtil.Network.i(TAG+"-post", json + ", " + host.url + request.getApiUrl());
        // The content from getHttpPostContent is sent unchanged under the form-urlencoded media
        // type.
        okhttp3.RequestBody body = okhttp3.RequestBody.create(formReq, json);
        okhttp3.Request req = new okhttp3.Request.Builder()
                .url(host.url + request.getApiUrl())
                .header("User-Agent", mUserAgent)
                .header("Accept-Language", AndroidUtil.getHttpAcceptLanguage())
                .header("ACCEPT_LANGUAGE", AndroidUtil.getHttpAcceptLanguage())
                .post(body)
                .build();

        String errorMsg = "";
        // newBuilder shares the base client's connection pool while overriding timeouts; connect
        // gets twice the read timeout, so a 10-second read gives a 20-second connect.
        okhttp3.OkHttpClient.Builder newClientBuilder = client.newBuilder()
                .readTimeout(host.timeout, TimeUnit.SECONDS)
                .connectTimeout(host.timeout * 2, TimeUnit.SECONDS);

        OkHttpClient newClient;
        // Only hosts with a non-empty lnHost get the interceptor that adds it as an LNHost header.
        if (host.lnHost != null && !"".equals(host.lnHost)) {
            newClient = newClientBuilder.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain)
                        throws IOException {
                    okhttp3.Request request = chain
                            .request()
                            .newBuilder()
                            .addHeader("LNHost", host.lnHost)
                            .build();

                    return chain.proceed(request);
                }

            }).build();
        } else {
            newClient = newClientBuilder.build();
        }

        String result = "";
        // Tells apart failures before any response, reported as connect errors, from failures
        // after one, reported as server errors.
        Boolean isHttpConnect = false;
        try {
            okhttp3.Response response = newClient.newCall(req).execute();
            isHttpConnect = true;
            // A non-2xx status becomes an HttpAccessException, so the caller moves on to the next
            // host.
            if (!response.isSuccessful()) { //code < 200 or >= 300
                errorMsg += Constant.Message.HTTP_STATUS_ERROR + response.code();
                response.body().close();
                throw new HttpAccessException(-103, errorMsg);
            }

            result = response.body().string();
            LogUtil.Network.i(TAG + "-serverSign", response.header("server-sign"));
            JSONObject jsonObject = new JSONObject(result);
            // Only the "data" string is returned; a missing key throws JSONException, which
            // becomes ParseJsonException.
            return new Pair<>(true, jsonObject.getString("data"));
        } catch (IOException e) {
            e.printStackTrace();
            if (!isHttpConnect) {
                // No response arrived, for example on a DNS failure or a connect timeout.
                throw new HttpAccessException(-103, Constant.Message.HTTP_CONNECT_ERROR,
                        request.getApiUrl() + ", " + result, e);
            } else {
                // A response arrived but reading it failed, for example while reading the body.
                throw new HttpAccessException(-103, Constant.Message.HTTP_SERVER_ERROR,
                        request.getApiUrl() + ", " + result, e);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ParseJsonException(-101, Constant.Message.HTTP_PARSE_ERROR,
                    request.getApiUrl() + ", " + result, e);
        }
    }

}
