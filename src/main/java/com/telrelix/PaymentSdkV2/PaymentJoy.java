package com.telrelix.PaymentSdkV2;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.telrelix.PaymentSdkV2.Adapter.PaymentPayImp;
import com.telrelix.PaymentSdkV2.Logic.PaymentConfig;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

/**
 * The payment SDK's front. onCreate reads the asset cha.chg, creates the adapter named by key
 * paysdk (Adapter.Payment + name) and takes the activity as the game's PaymentCb. The three views
 * pay the charge points start, spot and stop, each configured as index|arg0|arg1|reserve0|reserve1.
 * A purchase that cannot be made (no adapter, or no such charge point) is reported as failed.
 */
public class PaymentJoy {
	private static final String TAG = "PaymentJoy";
	private static Properties config = new Properties();
	private static PaymentPayImp adapter = null;
	/** The Unity game's results, when the game's activity is no PaymentCb: a message to its PaymentJoy object. */
	private static final PaymentCb UNITY_GAME = new PaymentCb() {
		@Override
		public void PaymentResult(int result, String[] param) {
			UnityPlayer.UnitySendMessage("PaymentJoy", "PaymentResult", result + "," + TextUtils.join(",", param));
		}
	};

	public static void onCreate(Activity activity) {
		PaymentConfig.getInstance().setPaymentCb(activity,
				activity instanceof PaymentCb ? (PaymentCb) activity : UNITY_GAME);
		adapter = null;
		try {
			InputStream in = activity.getAssets().open("cha.chg");
			config = new Properties();
			config.load(new java.io.InputStreamReader(in, "UTF-8"));
			in.close();
			PaymentPayImp payImp = (PaymentPayImp) Class.forName(
					"com.telrelix.PaymentSdkV2.Adapter.Payment" + getName()).newInstance();
			if (payImp.initPay(activity, config.getProperty("appid"), config.getProperty("appkey"),
					PaymentConfig.getInstance())) {
				adapter = payImp;
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot set up the payment adapter", e);
		}
	}

	private static void pay(String chargePoint) {
		String[] p = config.getProperty(chargePoint, "").split("\\|", -1);
		if (adapter == null || p.length < 5) {
			Log.e(TAG, "charge point " + chargePoint + " cannot be paid");
			PaymentConfig.getInstance().InnerResult(2, new ArrayList<String>(
					Arrays.asList(p[0].isEmpty() ? chargePoint : p[0], "", "", "")));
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
