/*
 * Runs one SMS payment as its own activity. The intent extras give the charge, the price, the SMS
 * text, the number and the count. After the user confirms, each SMS gets its own sent-report
 * broadcast, and the receiver counts these down to a single result. finishWith reports to mCb once
 * and closes the activity.
 */
package com.telrelix.PaymentSdkV2.Payments.DX;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;

import java.util.ArrayList;

/**
 * SMS payment: asks the user to confirm the description and price, sends smsnum SMS with smsCode to
 * smsNumber, and reports [chargeid, price, "", ""] as 1 when every SMS is sent, 2 on cancel or a
 * failed send.
 */
public class paydxrecord11 extends Activity implements DialogInterface.OnClickListener {
	private static final String SENT = "com.telrelix.PaymentSdkV2.SMS_SENT";
	/**
	 * Static and read in finishWith, so it has to be set before the activity starts or the result
	 * is dropped.
	 */
	public static PaymentInnerCb mCb = null;
	private String chargeid;
	private String price;
	/**
	 * SMS sent but not yet reported; stays 0 until the user confirms.
	 */
	private int pending;
	private BroadcastReceiver sentReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		chargeid = in.getStringExtra("chargeid");
		price = in.getStringExtra("price");
		new AlertDialog.Builder(this).setTitle("短信支付").setCancelable(false)
				.setMessage(in.getStringExtra("smsdesc") + "\n资费：" + price + "元")
				.setPositiveButton("确认", this).setNegativeButton("取消", this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE) {
			finishWith(2);
			return;
		}
		Intent in = getIntent();
		// smsnum has to be a decimal string, or parseInt throws here.
		pending = Integer.parseInt(in.getStringExtra("smsnum"));
		sentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The first failed report ends the payment with 2; later reports find the activity
				// finishing and change nothing.
				if (getResultCode() != Activity.RESULT_OK) {
					finishWith(2);
				} else if (--pending == 0) {
					finishWith(1);
				}
			}
		};
		// Not exported, and the intents are bound to this package, so only this app's reports
		// reach the counter.
		registerReceiver(sentReceiver, new IntentFilter(SENT), Context.RECEIVER_NOT_EXPORTED);
		for (int i = 0, n = pending; i < n; i++) {
			// Request code i keeps each SMS's PendingIntent distinct, so every send gets its own
			// report.
			PendingIntent sent = PendingIntent.getBroadcast(this, i,
					new Intent(SENT).setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
			SmsManager.getDefault().sendTextMessage(in.getStringExtra("smsNumber"), null,
					in.getStringExtra("smsCode"), sent, null);
		}
	}

	/** The back key does nothing while SMS are on their way, so that every sent report is counted. */
	@Override
	public void onBackPressed() {
		if (pending == 0) {
			super.onBackPressed();
		}
	}

	private void finishWith(int result) {
		// Guards against a second report after a first one has already finished the activity.
		if (isFinishing()) {
			return;
		}
		if (sentReceiver != null) {
			unregisterReceiver(sentReceiver);
		}
		ArrayList<String> param = new ArrayList<String>();
		param.add(chargeid);
		// The price is reported only on success, which keeps PaymentConfig from recording a failed
		// charge.
		param.add(result == 1 ? price : "");
		param.add("");
		param.add("");
		if (mCb != null) {
			mCb.InnerResult(result, param);
		}
		finish();
	}
}
