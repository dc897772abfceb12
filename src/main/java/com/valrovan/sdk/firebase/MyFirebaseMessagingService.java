/*
 * Firebase Cloud Messaging service plus static helpers that fetch the device's registration token
 * and report it to the SDK backend. Tokens reach sendAndSaveToken from two places: onNewToken when
 * FCM rotates the token, and getToken when the SDK asks for it. Both report only once
 * FusionSdkContext says initialization succeeded. Incoming messages are only logged, not displayed
 * or forwarded.
 */
package com.valrovan.sdk.firebase;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FBMessagingService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // The notification part is null for data-only messages, hence the guard before reading its
        // body.
        Log.d(TAG, "Notification Message Body: " + (remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null));
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    @Override
    public void onNewToken(String refreshedToken) {
        Log.d(TAG, "Refreshed token: " + (refreshedToken != null ? "***" : null));

        // A token refreshed before SDK init has succeeded is not reported here, and this service
        // does not store it anywhere.
        if(FusionSdkContext.isInitSucc()){
            sendAndSaveToken(FusionSdkContext.initContext,refreshedToken);
        }
    }

    /**
     * Asynchronous: returns at once and delivers the token later from the task's completion
     * listener. On failure the callback is never called, so callers see no token rather than an
     * error.
     */
    public static void getToken(Context context,GetTokenCallback callback){
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }
                            // Get new FCM registration token
                            String token = task.getResult();

                            Log.i(TAG, "getToken firbase token :" + (token != null ? "***" : null));
                            if(callback!=null) {
                                callback.onGetToken(token);
                            }

                            // Report the token once the SDK is initialized
                            if(FusionSdkContext.isInitSucc()) {
                                sendAndSaveToken(context, token);
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface GetTokenCallback{
        void onGetToken(String token);

    }

    /**
     * Fire-and-forget upload whose handlers only log ret and msg or the error, so a failed report
     * is neither retried nor passed back to any caller.
     */
    private static void sendAndSaveToken(Context context,String firbaseToken){
        Log.e(TAG,"MyFirebaseMessagingService-sendAndSaveToken-start");
        OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<BaseResponse>(new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
                Log.i(TAG,"sendAndSaveToken-onStart");
            }

            @Override
            public void onComplete(BaseResponse response) {
                Log.i(TAG,"sendAndSaveToken-onComplete-ret:"+response.ret+"/msg:"+response.msg);
            }

            @Override
            public void onError(ValroVanFusionException e) {
                Log.i(TAG,"sendAndSaveToken-onError-"+e.getMessage());
            }
        },BaseResponse.class,context,false);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createFireBaseReportRequest(firbaseToken));
    }



}
