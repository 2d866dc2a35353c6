// Stand-in for the embedded 360 SDK's page, a plain sign-in and billing stand-in. By function_code:
// 257 login signs in at once with a new access token (kept as the current 360 login), 1025 pay
// answers unpaid unless a test has called setPaid(true), 2050 quit asks stay or leave ({"which":0} /
// {"which":1}), 2071 the Weibo bind page opens weibo_bind_url and answers the server's reply (null when
// it cannot be reached).
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.a_2;

import java.util.UUID;

public class ContainerActivity extends Activity {
	private static boolean paid = false;

	/** For tests only: makes the pay page answer paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	private IDispatcherCallback callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callback = a_2.b(getIntent().getIntExtra("callback_id", -1));
		switch (getIntent().getIntExtra("function_code", 0)) {
		case 257:
			String token = UUID.randomUUID().toString().replace("-", "");
			com.qihoo.gamecenter.sdk.login.plugin.i.d.a(token);
			answer("{\"errno\":0,\"data\":{\"access_token\":\"" + token + "\"}}");
			break;
		case 1025:
			answer(paid ? "{\"error_code\":0,\"error_msg\":\"ok\"}"
					: "{\"error_code\":1,\"error_msg\":\"not paid\"}");
			break;
		case 2050:
			new AlertDialog.Builder(this).setMessage("退出游戏？").setCancelable(false)
					.setPositiveButton("退出", new Choice(1))
					.setNegativeButton("继续游戏", new Choice(0)).show();
			break;
		case 2071:
			final String bindUrl = getIntent().getStringExtra("weibo_bind_url");
			new Thread() {
				public void run() {
					final String reply = com.qihoo.gamecenter.sdk.login.plugin.d.b.a(ContainerActivity.this, bindUrl, null);
					runOnUiThread(new Runnable() {
						public void run() {
							answer(reply);
						}
					});
				}
			}.start();
			break;
		default:
			answer("{\"errno\":-1,\"errmsg\":\"unknown function\"}");
		}
	}

	private void answer(String data) {
		finish();
		if (callback != null) {
			callback.onFinished(data);
		}
	}

	private class Choice implements DialogInterface.OnClickListener {
		private final int which;

		Choice(int which) {
			this.which = which;
		}

		@Override
		public void onClick(DialogInterface dialog, int button) {
			answer("{\"which\":" + which + "}");
		}
	}
}
