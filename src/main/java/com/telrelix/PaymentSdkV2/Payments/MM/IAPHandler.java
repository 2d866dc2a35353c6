package com.telrelix.PaymentSdkV2.Payments.MM;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows the MM purchase messages that IAPListener posts (msg.obj is the text).
 */
public class IAPHandler extends Handler {
	private final Context mContext;

	public IAPHandler(Context context) {
		super(Looper.getMainLooper());
		mContext = context;
	}

	@Override
	public void handleMessage(Message msg) {
		Toast.makeText(mContext, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
	}
}
