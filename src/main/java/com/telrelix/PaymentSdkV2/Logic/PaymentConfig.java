/*
 * Receives every adapter's payment result, adds successful prices to the channel's spending
 * totals, and passes the result to the game's callback on the main thread. setPaymentCb has to run
 * first, since both the recording and the callback depend on its context and callback.
 */
package com.telrelix.PaymentSdkV2.Logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telrelix.PaymentSdkV2.PaymentCb;
import com.telrelix.PaymentSdkV2.PaymentJoy;
import com.telrelix.PaymentSdkV2.biz.PaymentLimitBiz;

import java.util.ArrayList;

/**
 * The inner callback of every adapter: records what was paid and hands the result on to the game's
 * PaymentCb on the main thread.
 */
public class PaymentConfig implements PaymentInnerCb {
	/**
	 * One shared instance, so the last setPaymentCb decides for every adapter.
	 */
	private static PaymentConfig instance = null;
	private Context mContext;
	private PaymentCb mCb;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized PaymentConfig getInstance() {
		if (instance == null) {
			instance = new PaymentConfig();
		}
		return instance;
	}

	public void setPaymentCb(Context context, PaymentCb cb) {
		mContext = context;
		mCb = cb;
	}

	@Override
	public void InnerResult(final int result, ArrayList<String> param) {
		final String[] arr = param.toArray(new String[0]);
		// Only a success whose price is all digits is recorded: ["7", "600"] adds 600 to the
		// channel's totals, while "6.00" or "" is skipped.
		if (result == 1 && mContext != null && arr.length > 1 && arr[1] != null && arr[1].matches("\\d+")) {
			PaymentLimitBiz.getInstance(mContext).addPrice(PaymentJoy.getName(), Integer.parseInt(arr[1]));
		}
		// Captured now, so a later setPaymentCb does not redirect a result that is already queued.
		final PaymentCb cb = mCb;
		if (cb != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					cb.PaymentResult(result, arr);
				}
			});
		}
	}
}
