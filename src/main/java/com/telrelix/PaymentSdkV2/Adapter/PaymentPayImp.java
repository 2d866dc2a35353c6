package com.telrelix.PaymentSdkV2.Adapter;

import android.content.Context;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;

/**
 * One payment channel. PaymentJoy creates the adapter named by key paysdk of cha.chg.
 */
public abstract class PaymentPayImp {

	public abstract boolean initPay(Context context, String appId, String appKey, PaymentInnerCb cb);

	public abstract void Pay(String arg0, String arg1, String chargeIndex, String... reserves);

	public abstract void Final();

	public abstract void doDestroy();

	public abstract void doStart();

	public abstract void doStop();
}
