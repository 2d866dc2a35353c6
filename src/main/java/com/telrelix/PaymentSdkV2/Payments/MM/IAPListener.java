/*
 * Turns MM purchase callbacks into a toast through IAPHandler and a result for the payment
 * adapter. The charge index and price of the current purchase are stored first and read back when
 * billing finishes.
 */
package com.telrelix.PaymentSdkV2.Payments.MM;

import android.content.Context;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;

import java.util.ArrayList;
import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

/**
 * MM purchase listener: a paid order reports [index, price, "", ""] as 1, any other answer as 2.
 */
public class IAPListener implements OnPurchaseListener {
	private final IAPHandler mHandler;
	private final PaymentInnerCb mCb;
	private String chargeIndex;
	private String price;

	public IAPListener(Context context, IAPHandler handler, PaymentInnerCb cb) {
		mHandler = handler;
		mCb = cb;
	}

	/**
	 * Has to be called before each purchase, because onBillingFinish reports whatever values were
	 * stored last.
	 */
	public void setChargeIndex(String index, String price) {
		this.chargeIndex = index;
		this.price = price;
	}

	@Override
	public void onInitFinish(int code) {
		// The message's what is the code, and obj is the text IAPHandler shows.
		mHandler.obtainMessage(code, "初始化结果：" + code).sendToTarget();
	}

	@Override
	public void onBillingFinish(int code, HashMap<String, String> info) {
		// Only Purchase.ORDER_OK counts as paid; any other code, cancels included, reports 2 with
		// an empty price.
		boolean ok = code == Purchase.ORDER_OK;
		mHandler.obtainMessage(code, ok ? "订购成功" : "订购失败：" + code).sendToTarget();
		ArrayList<String> param = new ArrayList<String>();
		param.add(chargeIndex);
		param.add(ok ? price : "");
		param.add("");
		param.add("");
		mCb.InnerResult(ok ? 1 : 2, param);
	}
}
