/*
 * Sends a purchase to one of two channels: EgamePay for small amounts within the month and day
 * spending totals, or the Matrix login-then-pay flow otherwise. Pay runs on the UI thread and
 * stores the charge point, the price and the comma-split tips in fields that the later callbacks
 * read. On the Matrix path, the login callback extracts an access token, a background thread
 * exchanges it for pay_id over the network, and a main-looper Handler then calls doSdkPay. Every
 * outcome is sent to a callback as a four-item list (charge point, price or empty, empty, empty),
 * with code 1 for success and 2 for failure. initPay must run first, with an Activity as context.
 */
package com.telrelix.PaymentSdkV2.Adapter;

import android.app.Activity;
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

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.telrelix.PaymentSdkV2.Logic.NetworkManager;
import com.telrelix.PaymentSdkV2.Logic.PaymentConfig;
import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;
import com.telrelix.PaymentSdkV2.PaymentJoy;
import com.telrelix.PaymentSdkV2.Payments.pay360.QihooPayInfo;
import com.telrelix.PaymentSdkV2.Payments.pay360.QihooUserInfo;
import com.telrelix.PaymentSdkV2.biz.PaymentLimitBiz;
import com.telrelix.PaymentSdkV2.constants.Constants;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCT31 extends PaymentPayImp {
	private Context mContext = null;
	private String mChannelId = null;
	private String mCpId = null;
	private PaymentInnerCb mCb = null;
	private String TAG = "PaymentCT";
	private String payAlias = "";
	private String chargePoint = "";
	String smsprice = "";
	public static String smsdec = "";
	/**
	 * Static, so it is shared by every instance; it holds param[1] from the latest Pay and is
	 * reported as the price on Matrix success.
	 */
	public static String price11 = "";
	/**
	 * The tips string split on commas: entries 0 and 1 feed EgamePay, 2 and 3 give the Matrix
	 * product and app names, and 4 gives the Matrix amount, so the Matrix path needs at least five
	 * entries.
	 */
	public static String gameInfo[];
	protected String mAccessToken = null;
	private boolean mIsInOffline = false;
	protected QihooUserInfo mQihooUserInfo;
	private ArrayList<String> cbParam;
	/**
	 * Filled from the "id" of the login response; once it is non-empty, later Pay calls skip login
	 * and go straight to doSdkPay.
	 */
	private String pay_id;
	protected static boolean isAccessTokenValid = true;
	protected static boolean isQTValid = true;
	protected boolean mIsLandscape;
	@Override
	public void Final() {
		
	}

	@Override
	public boolean initPay(Context context, String cpId, String channelId,
			PaymentInnerCb cb) {
		mContext = context;
		mChannelId = channelId;
		mCpId = cpId;
		mCb = cb;
		// The cast throws ClassCastException if the context is not an Activity; Pay relies on the
		// same cast.
		EgamePay.init((Activity) mContext);
		return true;
	}

	@Override
	public void Pay(String keyword, String tips, final String chargeIndex,
			final String... param) {
		// A null chargeIndex is only logged, and no result reaches the callback.
		if (chargeIndex != null) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					chargePoint = chargeIndex;
					// param needs at least two elements, and param[1] must be an integer string
					// because it is parsed in the limit check.
					price11 = param[1];
					gameInfo=tips.split(",");
					PaymentLimitBiz bz =PaymentLimitBiz.getInstance(mContext);
					String name=PaymentJoy.getName();
					int monthPrice=bz.getMonthPrice(name);
				    // The return value is not used; the day total compared below is read from
				    // Constants.todayPrice.
				    bz.getTodayPrice(name);
				    int todayPrice=Constants.todayPrice;
					// Within the limits and below 50 the Egame SDK is used, otherwise the 360 login/pay flow
					if(monthPrice<Constants.curMonth&&todayPrice<Constants.curToday&&Integer.parseInt(param[1])<50){
						Map<String, String> payParams = new HashMap<String, String>();
						payParams.put("toolsAlias", gameInfo[0]);
						payParams.put("toolsDesc", gameInfo[1]);
						EgamePay.pay((Activity) mContext, payParams, new EgamePayListener() {
							
							@Override
							public void paySuccess(Map<String, String> params) {
								// Success reports the price from param[1] with code 1; the list is
								// rebuilt on each callback and assigned to the shared field.
								cbParam = new ArrayList<String>();
								cbParam.add(chargePoint);
								cbParam.add(param[1]);
								cbParam.add("");
								cbParam.add("");
								mCb.InnerResult(1, cbParam);
								Toast.makeText(mContext, "道具(" + payParams.get("toolsDesc") + ")支付成功。",
										Toast.LENGTH_LONG).show();
							}
							
							@Override
							public void payFailed(Map<String, String> params, int error) {
								// Failure and cancel both report code 2 with an empty price; the
								// error number appears only in the toast.
								cbParam = new ArrayList<String>();
								cbParam.add(chargePoint);
								cbParam.add("");
								cbParam.add("");
								cbParam.add("");
								mCb.InnerResult(2, cbParam);
								Toast.makeText(mContext, "道具(" + payParams.get("toolsDesc") + ")支付失败：" + error,
										Toast.LENGTH_LONG).show();
								
							}
							
							@Override
							public void payCancel(Map<String, String> params) {
								cbParam = new ArrayList<String>();
								cbParam.add(chargePoint);
								cbParam.add("");
								cbParam.add("");
								cbParam.add("");
								mCb.InnerResult(2, cbParam);
								Toast.makeText(mContext, "道具(" + payParams.get("toolsDesc") + ")支付操作被取消。",
										Toast.LENGTH_LONG).show();
							}
						});
					}else{
						// Without a pay_id, login runs first and doSdkPay follows later through
						// mLoginCallback and mHandler.
						if(pay_id==null||pay_id.equals("")){
							doSdkLogin(false);
						}else{
							doSdkPay(mQihooUserInfo,false);
						}
					}
				}
			});
		} else {
			Log.i(TAG, "chargeIndex is null");
		}
	}

	protected void doSdkLogin(boolean landscape) {
		mIsInOffline = false;
		Intent loginIntent = getLoginIntent(landscape);
		IDispatcherCallback callback = mLoginCallback;
		Matrix.execute(mContext, loginIntent, callback);
	}

	/**
	 * Builds the login screen request with offline support, the auto-login switch and the no-UI
	 * auto-login all turned off, and the close icon shown.
	 */
	private Intent getLoginIntent(boolean landscape) {
		 Intent intent = new Intent(mContext,
		 ContainerActivity.class);
		 intent.putExtra("screen_orientation", landscape);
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

	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			// Unparsable data is not treated as a cancel; it falls through to token parsing, which
			// yields null and so reaches the failure branch below.
			if (isCancelLogin(data)) {
				ArrayList<String> cbParam = new ArrayList<String>();
				cbParam.add(chargePoint);
				cbParam.add("");
				cbParam.add("");
				cbParam.add("");
				PaymentConfig.getInstance().InnerResult(2,
						cbParam);
			} else {
				mIsInOffline = false;
				mAccessToken = parseAccessTokenFromLoginResult(data);
				if (!TextUtils.isEmpty(mAccessToken)) {
					// SendAndWaitResponse waits for the reply, so it runs off the UI thread; the
					// pay step is posted back through mHandler.
					new Thread() {
						@Override
						public void run() {
							NetworkManager nm = new NetworkManager(mContext);
							nm.addUrlNameValuePair("access_token", mAccessToken);
							String uuc_resultcode=nm.SendAndWaitResponse("http://netuser.payserver.example/single_qihoo/login");
							Log.e(TAG, "uuc_resultcode ==" + uuc_resultcode);

							JSONObject temp = null;
							try {
								temp = new JSONObject(uuc_resultcode);
								// getString throws JSONException when "id" is missing or the reply
								// is not JSON, and the catch reports failure code 2 from this
								// background thread.
								pay_id=temp.getString("id");
								Log.e(TAG, "pay_id ==" + pay_id);
								// Message 1 makes mHandler call doSdkPay on the main looper.
								if(pay_id!=null)
								mHandler.sendEmptyMessage(1);
									
							} catch (JSONException e) {
								e.printStackTrace();
								PaymentConfig.getInstance().InnerResult(2, new ArrayList<String>(Arrays.asList(chargePoint, "", "", "")));
							}
						}
					}.start();
				} else {
					ArrayList<String> cbParam = new ArrayList<String>();
					cbParam.add(chargePoint);
					cbParam.add("");
					cbParam.add("");
					cbParam.add("");
					PaymentConfig.getInstance().InnerResult(
							2, cbParam);
					Toast.makeText(mContext, "获取access_token失败!", Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};

	/**
	 * Returns null when the data is not JSON or lacks data.access_token; the caller then takes the
	 * failure branch.
	 */
	private String parseAccessTokenFromLoginResult(String data) {
		String accessToken = null;
		try {
			JSONObject object = new JSONObject(data);
			accessToken = object.getJSONObject("data").getString(
					"access_token");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accessToken;
	}

	/**
	 * A response with no errno counts as -1, so it is treated as a cancel and the raw data is
	 * shown in a toast; a parse error returns false.
	 */
	private boolean isCancelLogin(String data) {
		int errno = -1;
		try {
			JSONObject obj = new JSONObject(data);
			errno = obj.optInt("errno", -1);
			if (-1 == errno) {
				Toast.makeText(mContext, data, Toast.LENGTH_LONG)
						.show();
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Bound to the main looper so the pay activity starts on the UI thread; only message 1 is
	 * handled.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
            	doSdkPay(mQihooUserInfo, false);
                break;
            }
        };
    };

	/**
	 * Shows a toast and returns false for a null user or one that reports itself invalid.
	 */
	private boolean checkLoginInfo(QihooUserInfo userInfo) {
		if ((null == userInfo) || !userInfo.isValid()) {
			Toast.makeText(mContext, "需要登录才能执行此操作", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * The pay data comes from getQihooPayInfo(true), built from pay_id, gameInfo and chargePoint,
	 * not from the userInfo argument.
	 */
	protected void doSdkPay(QihooUserInfo userInfo, boolean landscape) {
		Intent payIntent = getPayIntent(landscape,
				getQihooPayInfo(true));
		payIntent.putExtra("function_code", 1025);
		Matrix.invokeActivity(mContext, payIntent, mPayCallback);
	}
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			// Empty data, a JSON error or an error code outside the listed cases reports no
			// result, so the caller hears nothing for those outcomes.
			int errorCode = -1;
			if (!TextUtils.isEmpty(data)) {
				try {
					JSONObject object = new JSONObject(data);
					ArrayList<String> cbParam = new ArrayList<String>();
					errorCode = object.optInt("error_code");
					Log.e(TAG, "errorCode ==" + errorCode);
					switch (errorCode) {
					case 0:
						// Success reports the static price11, which is the price from the most
						// recent Pay call.
						cbParam.add(chargePoint);
						cbParam.add(price11);
						cbParam.add("");
						cbParam.add("");
						PaymentConfig.getInstance().InnerResult(1, cbParam);
						break;
					case 1:
					case -1:
					case -2:
						object.optString("error_msg");
						cbParam.add(chargePoint);
						cbParam.add("");
						cbParam.add("");
						cbParam.add("");
						PaymentConfig.getInstance().InnerResult(2, cbParam);
						break;
					case 4009911:
						cbParam.add(chargePoint);
						cbParam.add("");
						cbParam.add("");
						cbParam.add("");
						PaymentConfig.getInstance().InnerResult(2, cbParam);
						break;
					case 4010201:
						cbParam.add(chargePoint);
						cbParam.add("");
						cbParam.add("");
						cbParam.add("");
						PaymentConfig.getInstance().InnerResult(2, cbParam);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void doDestroy() {
	}

	/**
	 * Copies each QihooPayInfo value into a bundle under the key that the container activity
	 * reads; the function code is also set here.
	 */
	protected Intent getPayIntent(boolean landscape, QihooPayInfo payInfo) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", landscape);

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

	/**
	 * true uses gameInfo[4] as the amount, and false uses "0".
	 */
	protected QihooPayInfo getQihooPayInfo(boolean hasPrice) {
		if (hasPrice) {
			return getQihooPay(gameInfo[4]);
		} else {
			return getQihooPay("0");
		}
	}

	/**
	 * The product id is the charge point and the exchange rate is fixed at "10"; the user name,
	 * user id and extension values are constants.
	 */
	private QihooPayInfo getQihooPay(String fee) {
		QihooPayInfo payInfo = new QihooPayInfo();
		payInfo.setQihooUserId(pay_id);
		payInfo.setMoneyAmount(fee);
		payInfo.setExchangeRate("10");
		payInfo.setProductName(gameInfo[2]);
		payInfo.setProductId(chargePoint);
		payInfo.setNotifyUri("http://netuser.payserver.example/single_qihoo/notify");
		payInfo.setAppName(gameInfo[3]);
		payInfo.setAppUserName("wwww");
		payInfo.setAppUserId("2123");
		payInfo.setAppExt1("1");
		payInfo.setAppExt2("2");
		// The order id is the current time in milliseconds, followed by the string forms of the
		// two Random objects, the cid and the game id, joined together.
		Random rand = new Random(100);
		Random rand1 = new Random(100);
		String timemillis=String.valueOf(System.currentTimeMillis());
		timemillis=timemillis+rand+PaymentJoy.getcid()+rand1+PaymentJoy.getgameid();
		payInfo.setAppOrderId(timemillis);
		return payInfo;
	}
	/**
	 * Returns a 14-digit local timestamp followed by the device id from TelephonyManager, which
	 * needs phone-state permission.
	 */
	public static String getorderid(Context context)
	{String str = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()).toString();
 		TelephonyManager telephonyManager = (TelephonyManager) context
 		.getSystemService(Context.TELEPHONY_SERVICE);
 		String IMEI=telephonyManager.getDeviceId();
 		Log.e("orderid", str+IMEI);
		return str+IMEI;}

	/**
	 * Like Final and doDestroy, the start and stop lifecycle hooks do nothing here.
	 */
	@Override
	public void doStart() {
	}

	@Override
	public void doStop() {
	}
}
