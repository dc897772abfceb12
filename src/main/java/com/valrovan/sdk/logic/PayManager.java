/*
 * Creates a payment order on the server through an OkHttpAsyncTask and relays its start,
 * completion and error to the caller's listener. When the init result carries a payment notice,
 * the request is held back until the user closes the notice dialog; otherwise it is sent at once.
 * Both paths build the same request from the same arguments. A failed request is also shown to the
 * user as a short toast carrying the exception message.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.StringUtils;

/**
 * <p>
 *     完成支付工单流程管理
 * </p>
 */
public class PayManager {
    
    /**
     * Single shared instance, created lazily while holding the class lock; the context passed to
     * getInstance is not stored.
     */
    private static PayManager sInstance;

    private PayManager(){}

    public static synchronized PayManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    /**
     * 获取订单号
     *
     * @param responseListener      回调接口
     */
    public void order (final Context context, final long amount, final String ext, final String level,
           final String orderId, final String goodsName, final String roleId, final String roleName,
           final String serverNo, final String notifyUrl, final String flag, final IResponse<OrderResponse> responseListener,
           boolean cancelable, final String channel_adver, final String isLnPay) {

        // Wraps responseListener so that a null listener is allowed: each callback is forwarded
        // only when a listener was given.
        final OkHttpAsyncTask<OrderResponse> orderTask = new OkHttpAsyncTask<OrderResponse>(new IResponse<OrderResponse>() {

            @Override
            public void onStart() {
                if(null != responseListener) {
                    responseListener.onStart();
                }
            }

            @Override
            public void onComplete(final OrderResponse orderResponse) {
                if(null != responseListener) {
                    responseListener.onComplete(orderResponse);
                }
            }

            @Override
            public void onError(ValroVanFusionException error) {
                //请求订单接口失败时，做出提示
                Toast.makeText(context, error.getMessage(),Toast.LENGTH_SHORT).show();
                // The toast above is shown whether or not a listener exists, and always before the
                // error is forwarded.
                if(null != responseListener) {
                    responseListener.onError(error);
                }
            }
        }, OrderResponse.class, context, true);
        orderTask.setCancelAble(true);

        // FusionSdkContext.initResult must already be set, since getPayNotice is called on it
        // without a null check.
        if (!StringUtils.isEmpty(FusionSdkContext.initResult.getPayNotice())) {
            // 当 payNotice字段（提示信息字段）不为空时进行提示弹窗
            FusionNoticeDialogActivity.showNoticeDialog(context, Constant.Message.GLOBAL_NOTICE,
                    FusionSdkContext.initResult.getPayNotice(), new FusionNoticeDialogActivity.OnNoticeListener() {
                        // The order request is built and sent only inside onClose, so nothing is
                        // sent to the server while the notice dialog stays open.
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onClose() {
                            // amount goes out as a decimal string, e.g. 600 becomes "600".
                            // channel_adver comes before notifyUrl here, unlike in the parameter
                            // list of order().
                            orderTask.execute(NetMsgHandler.createOrderRequest(context, String.valueOf(amount),
                                    ext, level, orderId, goodsName, roleId, roleName, serverNo, channel_adver, notifyUrl,
                                    flag, isLnPay));
                        }
                    });
        } else {
            // 直接进行支付
            orderTask.execute(NetMsgHandler.createOrderRequest(context, String.valueOf(amount),
                    ext, level, orderId, goodsName, roleId, roleName, serverNo, channel_adver, notifyUrl,
                    flag, isLnPay));
            Log.e("充值调用", "paymanager-PayManager1-end");
        }
    }

}
