package com.telrelix.PaymentSdkV2;

import android.app.Activity;
import android.util.Log;

import com.telrelix.PaymentSdkV2.Adapter.PaymentPayImp;
import com.telrelix.PaymentSdkV2.Logic.PaymentConfig;

import java.io.InputStream;
import java.util.Properties;

/**
 * The payment SDK's front. onCreate reads the asset cha.chg, creates the adapter named by key
 * paysdk (Adapter.Payment + name) and takes the activity as the game's PaymentCb. The three views
 * pay the charge points start, spot and stop, each configured as index|arg0|arg1|reserve0|reserve1.
 */
public class PaymentJoy {
	private static final String TAG = "PaymentJoy";
	private static Properties config = new Properties();
	private static PaymentPayImp adapter = null;

	public static void onCreate(Activity activity) {
		try {
			InputStream in = activity.getAssets().open("cha.chg");
			config = new Properties();
			config.load(new java.io.InputStreamReader(in, "UTF-8"));
			in.close();
			adapter = (PaymentPayImp) Class.forName(
					"com.telrelix.PaymentSdkV2.Adapter.Payment" + getName()).newInstance();
		} catch (Exception e) {
			Log.e(TAG, "cannot set up the payment adapter", e);
			return;
		}
		PaymentConfig.getInstance().setPaymentCb(activity,
				activity instanceof PaymentCb ? (PaymentCb) activity : null);
		adapter.initPay(activity, config.getProperty("appid"), config.getProperty("appkey"),
				PaymentConfig.getInstance());
	}

	private static void pay(String chargePoint) {
		String[] p = config.getProperty(chargePoint, "").split("\\|", -1);
		if (adapter == null || p.length < 5) {
			Log.e(TAG, "charge point " + chargePoint + " is not configured");
			return;
		}
		adapter.Pay(p[1], p[2], p[0], p[3], p[4]);
	}

	public static void StartView(Activity activity) {
		pay("start");
	}

	public static void showSpotView(Activity activity) {
		pay("spot");
	}

	public static void StopView(Activity activity) {
		pay("stop");
	}

	public static void onStart() {
		if (adapter != null) {
			adapter.doStart();
		}
	}

	public static void onStop() {
		if (adapter != null) {
			adapter.doStop();
		}
	}

	public static void onDestroy() {
		if (adapter != null) {
			adapter.doDestroy();
		}
	}

	public static String getName() {
		return config.getProperty("paysdk", "");
	}

	public static String getcid() {
		return config.getProperty("cid", "");
	}

	public static String getgameid() {
		return config.getProperty("gameid", "");
	}
}
