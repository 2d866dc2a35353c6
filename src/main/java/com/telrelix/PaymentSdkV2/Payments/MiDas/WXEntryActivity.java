package com.telrelix.PaymentSdkV2.Payments.MiDas;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;

/**
 * WeChat login entry: starts the WeChat login, hands its intent to the SDK and closes.
 */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
		WGPlatform.handleCallback(getIntent());
		finish();
	}
}
