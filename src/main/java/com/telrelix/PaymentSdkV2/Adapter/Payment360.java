/*
 * Payment adapter for the 360 game SDK (Matrix). Pay stores the charge point, price and
 * comma-split price code in static fields. If no pay_id is known yet, Pay first runs the SDK
 * login. The login callback sends the access token to a backend on a worker thread, reads "id"
 * into pay_id and posts message 1 to a main-looper handler, which launches the pay activity. Later
 * Pay calls on the same instance skip login. The pay callback maps error_code to
 * PaymentConfig.InnerResult: 1 with charge point and price on success, 2 with only the charge
 * point on the listed failures.
 */
package com.telrelix.PaymentSdkV2.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.telrelix.PaymentSdkV2.Logic.NetworkManager;
import com.telrelix.PaymentSdkV2.Logic.PaymentConfig;
import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;
import com.telrelix.PaymentSdkV2.PaymentJoy;
import com.telrelix.PaymentSdkV2.Payments.pay360.QihooPayInfo;
import com.telrelix.PaymentSdkV2.Payments.pay360.QihooUserInfo;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment360 extends PaymentPayImp {

	private Context mContext = null;
	private String mChannelId = null;
	private String mCpId = null;
	private PaymentInnerCb mCb = null;
	/**
	 * Static and overwritten by every Pay call, so the callbacks read the values of the most
	 * recent payment.
	 */
	public static String chargeid, price1;
	public static boolean isLandScape = false;
	private String TAG = "Payment360";
	private String pay_id;
	public static String appid360 = "";
	/**
	 * payinfo[0] is the product name, [1] the app name and [2] the amount; "Gems,Game,100" yields
	 * these three in order.
	 */
	public static String[] payinfo;
	protected boolean mIsLandscape;
	protected static boolean isAccessTokenValid = true;
	protected static boolean isQTValid = true;
	protected String mAccessToken = null;
	protected QihooUserInfo mQihooUserInfo;

	@Override
	public boolean initPay(Context context, String CpId, String ChannelId,
			PaymentInnerCb cb) {

		mContext = context;
		mChannelId = ChannelId;
		mCpId = CpId;
		mCb = cb;
		return true;
	}

	@Override
	public void Pay(String OpenTeleFlag, String PriceCode, String chargePoint,
			String... paccount) {

		chargeid = chargePoint;
		// paccount must hold at least two values, or indexing [1] throws
		// ArrayIndexOutOfBoundsException.
		price1 = paccount[1];
		payinfo = PriceCode.split(",");
		// Login is needed only until the backend has returned a pay_id.
		if (pay_id == null || pay_id.equals("")) {
			doSdkLogin(false);
		} else {
			doSdkPay(mQihooUserInfo, false);
		}
	}

	@Override
	public void Final() {

	}

	@Override
	public void doDestroy() {
		Matrix.destroy(mContext);
	}

	@Override
	public void doStart() {

	}

	@Override
	public void doStop() {

	}

	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			// On cancellation the failure list is [chargeid, "", "", ""] with result code 2, the
			// same shape used by every failure below.
			if (isCancelLogin(data)) {
				ArrayList<String> arr = new ArrayList<String>();
				arr.add(chargeid);
				arr.add("");
				arr.add("");
				arr.add("");

				PaymentConfig.getInstance().InnerResult(2, arr);
				return;
			}
			mIsInOffline = false;
			mAccessToken = parseAccessTokenFromLoginResult(data);
			if (!TextUtils.isEmpty(mAccessToken)) {

				// The backend request blocks until a response arrives, so it runs off the calling
				// thread.
				new Thread() {
					public void run() {
						NetworkManager networkManager = new NetworkManager(
								mContext);
						networkManager.addUrlNameValuePair("access_token",
								mAccessToken);
						String uuc_resulecode = networkManager
								.SendAndWaitResponse("http://pay.example/single_qihoo/login");
						Log.e(TAG, "uuc_resultcode ==" + uuc_resulecode);

						try {
							JSONObject jObj = new JSONObject(uuc_resulecode);
							// getString throws when "id" is absent; the catch below then reports
							// failure 2.
							pay_id = jObj.getString("id");
							Log.e(TAG, "pay_id ==" + pay_id);

							if (pay_id != null) {
								// Payment is started through mHandler, so doSdkPay runs on the
								// main looper rather than on this worker thread.
								mHandler.sendEmptyMessage(1);
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
							PaymentConfig.getInstance().InnerResult(2, new ArrayList<String>(Arrays.asList(chargeid, "", "", "")));
						}

					}
				}.start();

			} else {

				ArrayList<String> arr = new ArrayList<String>();
				arr.add(chargeid);
				arr.add("");
				arr.add("");
				arr.add("");

				PaymentConfig.getInstance().InnerResult(2, arr);
				Toast.makeText(mContext, "获取access_token失败!", Toast.LENGTH_LONG).show();

			}

		}

	};

	private boolean isCancelLogin(String data) {

		try {
			JSONObject jsonRes = new JSONObject(data);
			// A missing or non-integer errno yields -1, which counts as cancellation; unparsable
			// data falls to the catch and counts as not cancelled.
			int ret = jsonRes.optInt("errno", -1);

			if (ret == -1) {

				Toast.makeText(mContext, data, Toast.LENGTH_LONG).show();


				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Returns null when "data" or its "access_token" is missing; the caller tests the result with
	 * TextUtils.isEmpty.
	 */
	private String parseAccessTokenFromLoginResult(String res) {
		String token = null;
		try {
			JSONObject obj = new JSONObject(res);
			token = obj.getJSONObject("data").getString("access_token");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * Message 1 is the only one handled: it starts payment once login has produced a pay_id.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				doSdkPay(mQihooUserInfo, false);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Every QihooPayInfo field becomes a bundle string; the pay intent uses function_code 1025,
	 * while the login intent uses 257.
	 */
	protected Intent getPayIntent(boolean isLandScape, QihooPayInfo payInfo) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putString("qihoo_user_id", payInfo.getQihooUserId());

		bundle.putString("amount", payInfo.getMoneyAmount());

		bundle.putString("rate", payInfo.getExchangeRate());

		bundle.putString("product_name", payInfo.getProductName());

		bundle.putString("product_id", payInfo.getProductId());

		bundle.putString("notify_uri", payInfo.getNotifyUri());

		bundle.putString("app_name", payInfo.getAppName());

		bundle.putString("app_user_name", payInfo.getAppUserName());

		bundle.putString("app_user_id", payInfo.getAppUserId());

		bundle.putString("app_ext_1", payInfo.getAppExt1());
		bundle.putString("app_ext_2", payInfo.getAppExt2());
		bundle.putString("app_order_id", payInfo.getAppOrderId());
		bundle.putInt("function_code", 1025);
		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	protected QihooPayInfo getQihooPayInfo(boolean hasPrice) {
		// Without a price the amount is "0"; with one it reads payinfo[2], so the price code must
		// have at least three comma-separated fields.
		String amount = "0";
		if (hasPrice) {
			amount = payinfo[2];
		}
		return getQihooPay(amount);
	}

	private QihooPayInfo getQihooPay(String amount) {
		QihooPayInfo qihooPayInfo = new QihooPayInfo();
		qihooPayInfo.setQihooUserId(pay_id);
		qihooPayInfo.setMoneyAmount(amount);
		qihooPayInfo.setExchangeRate("10");
		qihooPayInfo.setProductName(payinfo[0]);
		qihooPayInfo.setProductId(chargeid);
		qihooPayInfo.setNotifyUri("http://pay.example/single_qihoo/notify");
		qihooPayInfo.setAppName(payinfo[1]);
		qihooPayInfo.setAppUserName("wwww");

		qihooPayInfo.setAppUserId("2123");

		qihooPayInfo.setAppExt1("1");
		qihooPayInfo.setAppExt2("2");
		Random random1 = new Random(100);
		Random random2 = new Random(100);

		// The order id concatenates the current time in milliseconds, the two Random objects,
		// PaymentJoy.getcid() and PaymentJoy.getgameid().
		qihooPayInfo.setAppOrderId(String.valueOf(System.currentTimeMillis())
				+ random1 + PaymentJoy.getcid() + random2
				+ PaymentJoy.getgameid());

		return qihooPayInfo;
	}

	/**
	 * Joins a 14-digit yyyyMMddHHmmss timestamp with the device id from
	 * TelephonyManager.getDeviceId.
	 */
	public static String getorderid(Context context) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = format.format(new Date()).toString();

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		Log.e("orderid", time + imei);
		return time + imei;
	}

	protected void doSdkPay(QihooUserInfo qihooUserInfo, boolean isLandscape) {
		Intent intent = getPayIntent(isLandscape,
				getQihooPayInfo(true));
		// Repeats the 1025 already placed in the bundle by getPayIntent.
		intent.putExtra("function_code", 1025);
		Matrix.invokeActivity(mContext, intent, mPayCallback);
	}

	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {

			// An empty result returns without any InnerResult, so the caller gets no result for
			// it.
			if (TextUtils.isEmpty(data))
				return;
			try {
				JSONObject jsonRes = new JSONObject(data);

				ArrayList<String> arr = new ArrayList<String>();

				// optInt returns 0 when error_code is absent, so such a response takes the success
				// branch.
				int errorCode = jsonRes.optInt("error_code");
				Log.e(TAG, "errorCode ==" + errorCode);

				switch (errorCode) {
				case 0:
					arr.add(chargeid);
					arr.add(price1);
					arr.add("");
					arr.add("");

					PaymentConfig.getInstance().InnerResult(1, arr);
					break;
				case -1:
				case 1:
				case -2:
                case 4010201:
                case 4009911:
                    {String errorMsg = jsonRes.optString("error_msg");
                    arr.add(chargeid);
                    arr.add("");
                    arr.add("");
                    arr.add("");
                    PaymentConfig.getInstance().InnerResult(2, arr);
                    }break;
				// Codes not listed report nothing to PaymentConfig.
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	private boolean checkLoginInfo(QihooUserInfo info) {
		if ((null != info) && (info.isValid())) {
			return true;
		}
		Toast.makeText(mContext, "需要登录才能执行此操作", Toast.LENGTH_SHORT).show();
		return false;
	}

	protected void doSdkLogin(boolean isLandscape) {
		mIsInOffline = false;
		Intent intent = getLoginIntent(isLandscape);
		IDispatcherCallback callback = mLoginCallback;
		// The result arrives in mLoginCallback, which continues the flow to the backend login and
		// then to payment.
		Matrix.execute(mContext, intent, callback);
	}

	private Intent getLoginIntent(boolean isLandscape) {
		Intent intent = new Intent(mContext, ContainerActivity.class);

		intent.putExtra("screen_orientation", isLandscape);
		intent.putExtra("function_code", 257);

		intent.putExtra("login_show_close_icon", true);

		intent.putExtra("support_offline", false);

		intent.putExtra("show_autologin_switch", false);

		intent.putExtra("hide_wellcom", false);

		intent.putExtra("ui_background_pictrue", "");

		intent.putExtra("ui_background_picture_in_assets", "");

		intent.putExtra("autologin_noui", false);

		intent.putExtra("show_dlg_on_failed_autologin", false);

		return intent;
	}

	private boolean mIsInOffline = false;
}
