/*
 * Shows a dialog offering two logins: the QQ button calls WGPlatform.WGLogin with the QQ platform,
 * and the WeChat button starts WXEntryActivity. The dialog cannot be cancelled with back or by an
 * outside touch, so it closes only through one of these buttons.
 */
package com.telrelix.PaymentSdkV2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.telrelix.PaymentSdkV2.Payments.MiDas.WXEntryActivity;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;

public class TestActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Dialog mDialog = new AlertDialog.Builder(this)
		.setTitle("登录")
		.setMessage("请选择登录方式")
		.setCancelable(false)
		.setPositiveButton("QQ登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
				dialog.dismiss();
			}
		})
		.setNegativeButton("微信登录",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before WXEntryActivity is started; the QQ button
				// dismisses it after the login call.
				dialog.dismiss();
				Intent i = new Intent(TestActivity.this, WXEntryActivity.class);
		     startActivity(i);
			}
		})
		.create();
		
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	
}
