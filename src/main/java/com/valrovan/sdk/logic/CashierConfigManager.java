/*
 * Decides whether a purchase goes through a cashier dialog. getCashierConfig asks the server for
 * the config and falls back to listener.onPay unless is_show_cashier is 1. When the dialog is
 * shown, the user's choice arrives as a PayType. The popup, option checks and pay buttons each
 * send an event log whose result is ignored. Listener calls and the dialog run on the main thread
 * through the shared Handler.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.dto.GetCashierConfigResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.view.PayCenterDialog;

/**
 * Cashier configuration management
 */

public class CashierConfigManager {

	/**
	 * Main-looper handler, so the dialog and listener callbacks run on the UI thread whatever
	 * thread the network callbacks use.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	public static enum EventType {
		SP_POPUP, SP_CLICK, PRICE_CLICK
	}

	public static enum PayType {
		QUICK_PAY, THIRD_PAY, CLOSE
	}

	public interface OnPayResultListener {
		void onPay();
		void onPayCenterPay(PayType payType);
	}

	private static CashierConfigManager INSTANCE;
	private CashierConfigManager() {
	}

	public synchronized static CashierConfigManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CashierConfigManager();
		}
		return INSTANCE;
	}

	public void getCashierConfig(final Context context,
								 final String serverNo,
								 final String roleId,
								 final String commodityNo,
								 final long amount,
								 final OnPayResultListener listener) {
		OkHttpAsyncTask<GetCashierConfigResponse> asyncTask = new OkHttpAsyncTask<>(new IResponse<GetCashierConfigResponse>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(final GetCashierConfigResponse response) {
				// A missing body or data, or any is_show_cashier other than 1, skips the dialog
				// and pays directly.
				if (response == null || response.data == null || response.data.getIs_show_cashier() != 1) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onPay();
							}
						}
					});
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// amount is divided by 100.0: 1999 becomes "<currency> 19.99", and 100
						// becomes "<currency> 1.0".
						final String price = response.data.getCurrency() + " " + amount / 100.0;
						PayCenterDialog dialog = new PayCenterDialog(context, price, new PayCenterDialog.OnClickListener() {

							@Override
							public void onQuickPay() {
								// Both pay buttons log price_click before passing the choice on.
								// Closing the dialog logs nothing.
								reportEventLog(context, EventType.PRICE_CLICK, roleId, serverNo);
								if (listener != null) {
									listener.onPayCenterPay(PayType.QUICK_PAY);
								}
							}

							@Override
							public void onThirdPay() {
								reportEventLog(context, EventType.PRICE_CLICK, roleId, serverNo);
								if (listener != null) {
									listener.onPayCenterPay(PayType.THIRD_PAY);
								}
							}

							@Override
							public void onClose() {
								if (listener != null) {
									listener.onPayCenterPay(PayType.CLOSE);
								}
							}
						}, new PayCenterDialog.OnCheckListener() {
							// Checking an option only logs sp_click; it makes no pay choice.
							@Override
							public void onQuickPayCheck() {
								reportEventLog(context, EventType.SP_CLICK, roleId, serverNo);
							}

							@Override
							public void onThirdPayCheck() {
								reportEventLog(context, EventType.SP_CLICK, roleId, serverNo);
							}
						});
						dialog.show();
						// sp_popup is logged once per displayed dialog, after show.
						reportEventLog(context, EventType.SP_POPUP, roleId, serverNo);
					}
				});
			}

			@Override
			public void onError(ValroVanFusionException e) {
				// A failed config request also falls back to direct payment, so the purchase goes
				// ahead.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onPay();
						}
					}
				});
			}

		}, GetCashierConfigResponse.class, context, false);
		asyncTask.setCancelAble(false);
		asyncTask.execute(
				NetMsgHandler.createGetCashierConfigRequest(serverNo, commodityNo, String.valueOf(amount)));
	}

	/**
	 * Maps the event type to its server name, with sp_popup also as the default. Each call builds
	 * its own task.
	 */
	private void reportEventLog(Context context, final EventType type, final String roleId, final String serverNo) {
		OkHttpAsyncTask<BaseResponse> asyncTask = getBaseResponseOkHttpAsyncTask(context);
		String eventName = "sp_popup";
		switch (type) {
			case SP_POPUP:
				eventName = "sp_popup";
				break;
			case SP_CLICK:
				eventName = "sp_click";
				break;
			case PRICE_CLICK:
				eventName = "price_click";
				break;
			default:
				break;
		}
		asyncTask.execute(NetMsgHandler.createSwitchPayEventLogRequest(eventName, roleId, serverNo));
	}

	/**
	 * The response is discarded; only errors are logged, under the lnsdk tag.
	 */
	private static OkHttpAsyncTask<BaseResponse> getBaseResponseOkHttpAsyncTask(Context context) {
		OkHttpAsyncTask<BaseResponse> asyncTask = new OkHttpAsyncTask<>(new IResponse<BaseResponse>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(BaseResponse rsp) {
			}

			@Override
			public void onError(ValroVanFusionException e) {
				Log.e("lnsdk", String.valueOf(e.getMessage()));
			}

		}, BaseResponse.class, context);
		asyncTask.setCancelAble(false);
		return asyncTask;
	}
}
