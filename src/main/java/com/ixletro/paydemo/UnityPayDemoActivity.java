/*
 * Demo screen, shown full-screen without a title bar, whose buttons call PaymentJoy view entry
 * points. It forwards onCreate, onStart, onStop and onDestroy to PaymentJoy. As the PaymentCb it
 * receives PaymentResult and shows a toast: result 1 counts as success with param[0] as the charge
 * point, and any other value shows the raw code.
 */
package com.ixletro.paydemo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.joym.xiongdakuaipao.R;
import com.telrelix.PaymentSdkV2.PaymentCb;
import com.telrelix.PaymentSdkV2.PaymentJoy;

public class UnityPayDemoActivity extends Activity implements View.OnClickListener,
		PaymentCb {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.egame_fee_one_confirm_layout);

		// The SDK receives this activity before any button can start a payment view.
		PaymentJoy.onCreate(this);
		Button mLoginBtn = (Button) findViewById(R.id.start_button);
		mLoginBtn.setOnClickListener(this);

		Button mCloseBtn = (Button) findViewById(R.id.spot_button);
		mCloseBtn.setOnClickListener(this);
		
		Button mStopBtn = (Button) findViewById(R.id.stop_button);
		mStopBtn.setOnClickListener(this);
		
		
		// result_button gets the listener but has no case in onClick, so clicks on it fall to
		// default and do nothing.
		Button mResultBtn = (Button) findViewById(R.id.result_button);
		mResultBtn.setOnClickListener(this);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.unity_pay_demo, menu);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes the activity; true is returned for every key, so each key-up counts as
		// handled.
		super.onKeyUp(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only Button views are dispatched by id.
		if (v instanceof Button) {
			switch (v.getId()) {
			case R.id.start_button:
				PaymentJoy.StartView(this);
				break;
			case R.id.spot_button:
				PaymentJoy.showSpotView(this);
				break;
			case R.id.stop_button:
				PaymentJoy.StopView(this);
				break;
			default:
				break;
			}
		}
	}
	

	@Override
	public void PaymentResult(int result, String[] param) {
		Log.e("MainActivity", "result + " + result);
		if (1 == result) {
			// Assumes param holds at least one element whenever result is 1.
			Toast.makeText(this, "pay success, charge point " + param[0], Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "else：" + result, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PaymentJoy.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		PaymentJoy.onStart();
	}
		

	@Override
	protected void onStop() {
		super.onStop();
		PaymentJoy.onStop();
	}



}
