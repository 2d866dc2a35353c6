// Stand-in for the China Unicom pay SDK: a billing stand-in that answers result 2 (failed) unless a
// test has called setPaid(true), then 1.
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
	private static final Utils instance = new Utils();
	private static boolean paid = false;
	private int orders = 0;

	public interface UnipayPayResultListener {
		void PayResult(String orderId, int resultCode, int extras, String tradeID);
	}

	/** For tests only: makes pay answer paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static Utils getInstances() {
		return instance;
	}

	public void pay(Context context, String payCode, UnipayPayResultListener listener) {
		orders++;
		listener.PayResult(payCode + "_" + orders, paid ? 1 : 2, 0, paid ? "trade_" + orders : "");
	}
}
