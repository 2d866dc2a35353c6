/*
 * Sends a purchase either to Unicom carrier billing or to the Qihoo game-center payment flow, and
 * reports the outcome as code 1 (success) or 2 (failure) with a four-item list that starts with
 * the charge index. Pay runs on the UI thread and stores the index and price in static fields that
 * every result callback reads later. It then checks the monthly and daily totals against their
 * limits. If both are under their limits and the price is under 50, it calls Unicom pay. Otherwise
 * it goes straight to Qihoo pay when pay_id is known. If pay_id is not known, it runs Qihoo login,
 * whose callback turns the access token into pay_id on a worker thread and then starts payment
 * through the main-thread handler. initPay must run first, with an Activity as the context.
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
import com.unicom.dcLoader.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentUnicom extends PaymentPayImp {
	private Context mContext;
	private String[] payInfo ;
	private String[] cpInfo ;
	/**
	 * Qihoo user id returned by the login server. It stays null until a login succeeds, and once
	 * it is non-empty later Pay calls skip login.
	 */
	private String pay_id;
	/**
	 * Static, so it is shared by every instance; setprice writes it and every result path reads it
	 * as the first item of the result list.
	 */
	private static String chargeIndex;
	private static String pricesc;
	private PaymentInnerCb mCb;
	private  static String TAG = "PaymentUnicom";
	protected boolean mIsLandscape;
    public static Boolean istrue =false;
	protected String mAccessToken = null;
	protected QihooUserInfo mQihooUserInfo;
	protected static boolean isQTValid = true;
	protected static  boolean isAccessTokenValid =true;
	/**
	 * The comma-split price argument of Pay: [0] is the Unicom pay code, [1] the product name, [2]
	 * the app name and [3] the Qihoo amount.
	 */
	public static String[] gameInfo;
	Format format = new SimpleDateFormat("yyyyMMddHHmmss");
	@Override
	public void Final() {

	}

	/**
	 * Only stores the context and callback; appId and appKey are ignored and the method always
	 * returns true. The context must be an Activity because Pay casts it to one.
	 */
	@Override
	public boolean initPay(Context mContext, String appId, String appKey,
			PaymentInnerCb mCb) {
		this.mContext = mContext;
		this.mCb = mCb;
		Log.e("PaymentUnicom", "初始化计费成功");
		return true;
	}
	/**
	 * reserves must hold at least two items. reserves[1] is the price as an integer string, and a
	 * non-numeric value throws NumberFormatException inside the UI runnable.
	 */
	@Override
	public void Pay(final String type, final String price, final String chargeIndex,
			final String... reserves) {
		Activity a=(Activity) this.mContext;

	a.runOnUiThread(new Runnable()
		{
		
		@Override
		public void run() {
			// Stored before any branch runs, so that whichever callback finishes the purchase can
			// report the same index and price.
			PaymentUnicom.setprice(chargeIndex,reserves[1]);
			gameInfo = price.split(",");
			String name = PaymentJoy.getName();
			int year_mouth=PaymentLimitBiz.getInstance(mContext).getMonthPrice(name);
			// The return value is discarded; the daily total is read from Constants.todayPrice on
			// the next line.
			PaymentLimitBiz.getInstance(mContext).getTodayPrice(name);
			int year_day=Constants.todayPrice;
		 int month=Constants.curMonth;
		 int day=Constants.curToday;
		int numprice=Integer.parseInt(reserves[1]);
		// 未超出月、日限额且单价低于 50 时走联通计费，否则走 360 支付
		if(year_mouth<month&&year_day<day&&numprice<50){
			Utils.getInstances().pay(mContext, gameInfo[0], new PayResultListener());
		}else if(pay_id!=null&&!pay_id.equals("")){
			doSdkPay(mQihooUserInfo, false);
		}else{
			doSdkLogin(false);
		}

		 
		}
	});
	}

	@Override
	public void doDestroy() {

	}

	@Override
	public void doStart() {

	}

	@Override
	public void doStop() {

	}
	/**
	* 支付结果监听类
	*/
	public class PayResultListener  implements Utils.UnipayPayResultListener{
		/**
		* 计费支付的返回结果: 1 成功, 2 和 3 失败
		*/
		@Override
		public void PayResult(String orderId, int resultCode, int extras ,String tradeID) {
			// Unlike the Qihoo callbacks, results are sent to the mCb given to initPay. Codes 2
			// and 3 both report failure, and any other code reports nothing.
			ArrayList<String> infos=new ArrayList<String>();
			switch (resultCode) {
			
			case 1:
				// 交易成功
				infos.add(PaymentUnicom.chargeIndex);
				infos.add(PaymentUnicom.pricesc);
				infos.add("");
				infos.add("");
				mCb.InnerResult(1, infos);
				break;
				
				
			case 2:
				infos.add(PaymentUnicom.chargeIndex);
				infos.add("");
				infos.add("");
				infos.add("");
				mCb.InnerResult(2, infos);
			
				break;
				
				
			case 3:
				 infos.add(PaymentUnicom.chargeIndex);
				 infos.add("");
				 infos.add("");
				 infos.add("");
				 mCb.InnerResult(2, infos);
				break;

		}
		}
	}	

	/**
	 * Function code 257 asks the Qihoo container activity for login; the extras show the close
	 * icon and turn off offline mode and the auto-login switch.
	 */
	private Intent getLoginIntent(boolean mIsLandscape) {
		Intent mIntent = new Intent(this.mContext, ContainerActivity.class);
		mIntent.putExtra("screen_orientation", mIsLandscape);
		mIntent.putExtra("function_code", 257);
		mIntent.putExtra("login_show_close_icon", true);
		mIntent.putExtra("support_offline", false);
		mIntent.putExtra("show_autologin_switch", false);
		mIntent.putExtra("hide_wellcom", false);
		mIntent.putExtra("ui_background_pictrue", "");
		mIntent.putExtra("ui_background_picture_in_assets", "");
		mIntent.putExtra("autologin_noui", false);
		mIntent.putExtra("show_dlg_on_failed_autologin", false);

		return mIntent;
	}

	private boolean mIsInOffline = false;
	/**
	 * Login runs asynchronously; the rest of the purchase continues in mLoginCallback.
	 */
	protected void doSdkLogin(boolean isLandscape) {
		{
			this.mIsInOffline = false;
			Intent mIntent = getLoginIntent(isLandscape);
			Matrix.execute(this.mContext, mIntent, this.mLoginCallback);
		}
	}
	
	/**
	 * The userInfo argument is not read; the amount comes from gameInfo[3] through
	 * getQihooPayInfo, and function code 1025 selects payment.
	 */
	protected void doSdkPay(QihooUserInfo userInfo,
			boolean isLandscape) {
	
		Intent intent = getPayIntent(isLandscape,
				getQihooPayInfo(true));
		intent.putExtra("function_code", 1025);
		Matrix.invokeActivity(this.mContext, intent,
				this.mPayCallback);
	}
	/**
	 * With hasPrice false the amount is "0"; gameInfo must already be set by Pay when hasPrice is
	 * true.
	 */
	protected QihooPayInfo getQihooPayInfo(boolean hasPrice){
		String amount;
		if (hasPrice) {
			amount = PaymentUnicom.gameInfo[3];
		} else {
			amount = "0";
		}
		return getQihooPay(amount);
	}

	/**
	 * An empty result reports nothing. Error 0 is success. Errors -1 and 1 read error_msg and then
	 * fall through into the -2 failure branch. 4009911 and 4010201 also report failure. Any other
	 * code, or unparseable JSON, sends no result.
	 */
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String s2) {
			if (!TextUtils.isEmpty(s2)) {
				JSONObject jsonRes;
				try {
					jsonRes = new JSONObject(s2);
					final ArrayList<String> infos = new ArrayList<String>();	
					int errno = jsonRes.optInt("error_code");
					Log.e(TAG, "errorCode =="+ errno);
					final String error_code;
					switch (errno) {
					case 0:
						infos.add(PaymentUnicom.chargeIndex);
						infos.add(PaymentUnicom.pricesc);
						infos.add("");
						infos.add("");
						PaymentConfig.getInstance().InnerResult(1, infos);
					    break;
					case -1:
					case 1:
						error_code = jsonRes.optString("error_msg");
					// 支付失败
					case -2:
						infos.add(chargeIndex);
						infos.add("");
						infos.add("");
						infos.add("");
						PaymentConfig.getInstance().InnerResult(2, infos);
					    break;
					default:
						if (errno == 4009911) {
							
							 infos.add(chargeIndex);
							 infos.add("");
							 infos.add("");
							 infos.add("");
							 PaymentConfig.getInstance().InnerResult(2, infos);
							break;
						}
						if(errno == 4010201){
							infos.add(chargeIndex);
							infos.add("");
							infos.add("");
							infos.add("");
							 PaymentConfig.getInstance().InnerResult(2, infos);
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Copies each QihooPayInfo field into the bundle key the Qihoo container activity reads.
	 */
	protected Intent getPayIntent(boolean isLandscape,
			QihooPayInfo payInfo) {
		Bundle payInfoBundle = new Bundle();
		payInfoBundle.putBoolean("screen_orientation", isLandscape);
		payInfoBundle.putString("qihoo_user_id", payInfo.getQihooUserId());
		payInfoBundle.putString("amount", payInfo.getMoneyAmount());
		payInfoBundle.putString("rate", payInfo.getExchangeRate());
		payInfoBundle.putString("product_name", payInfo.getProductName());
		payInfoBundle.putString("product_id", payInfo.getProductId());
		payInfoBundle.putString("notify_uri", payInfo.getNotifyUri());
		payInfoBundle.putString("app_name", payInfo.getAppName());
		payInfoBundle.putString("app_user_name", payInfo.getAppUserName());
		payInfoBundle.putString("app_user_id", payInfo.getAppUserId());
		payInfoBundle.putString("app_ext_1", payInfo.getAppExt1());
		payInfoBundle.putString("app_ext_2", payInfo.getAppExt2());
		payInfoBundle.putString("app_order_id", payInfo.getAppOrderId());
		payInfoBundle.putInt("function_code", 1025);
        Intent intent = new Intent(this.mContext, ContainerActivity.class);
		intent.putExtras(payInfoBundle);
		return intent;
	}		
	  /**
	   * Builds an id from a 14-digit local timestamp followed by the device ID; getDeviceId needs
	   * the phone-state permission.
	   */
	  public static String getorderid(Context context){
		  Format format = new SimpleDateFormat("yyyyMMddHHmmss");
		  String time = format.format(new Date()).toString();
		  String device_number =  ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		  Log.e("orderid", time+device_number);
		  return time+device_number;
	  }  
	  
	  /**
	   * Because these are statics, a second Pay before the first result arrives overwrites the
	   * values the first purchase will report.
	   */
	  public static void setprice(String index, String price) {
		chargeIndex = index;
		pricesc = price;
	}
	  
		/**
		 * A cancelled login reports failure. Otherwise the token is sent to the login server, and
		 * a returned id becomes pay_id, which triggers payment.
		 */
		private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
			public void onFinished(String s) {
				if (isCancelLogin(s)) {
					ArrayList<String> infos = new ArrayList<String>();
					infos.add(PaymentUnicom.chargeIndex);
					infos.add("");
					infos.add("");
					infos.add("");
					PaymentConfig.getInstance().InnerResult(2, infos);
				} else {
					mIsInOffline = false;
					mAccessToken = parseAccessTokenFromLoginResult(s);
					if (!TextUtils.isEmpty(mAccessToken)) {
						// The server call blocks, so it runs off the UI thread, and payment is
						// handed back to the main thread through mHandler.
						new Thread() {
							public void run() {
								NetworkManager mNetwork = new NetworkManager(
										PaymentUnicom.this.mContext);
								mNetwork.addUrlNameValuePair("access_token",
										mAccessToken);
								String uuc_resultcode = mNetwork
										.SendAndWaitResponse(
												"https://netuser.payhost.example/single_qihoo/login");
								Log.e(TAG, "uuc_resultcode ==" + uuc_resultcode);
							    try {
							    	JSONObject jsonObj = new JSONObject(uuc_resultcode);
									// getString throws when "id" is absent, which leads to the
									// failure report in the catch block.
									pay_id = jsonObj.getString("id");
									Log.e(TAG, "pay_id ==" + pay_id);
									if (pay_id != null ) {
									    mHandler.sendEmptyMessage(1);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// This failure is reported from the worker thread, not the
									// main thread.
									PaymentConfig.getInstance().InnerResult(2, new ArrayList<String>(Arrays.asList(PaymentUnicom.chargeIndex, "", "", "")));
								}
							}
						}.start();
					} else {
						ArrayList<String> infos = new ArrayList<String>();
						infos.add(PaymentUnicom.chargeIndex);
						infos.add("");
						infos.add("");
						infos.add("");
						PaymentConfig.getInstance().InnerResult(2, infos);
						Toast.makeText(PaymentUnicom.this.mContext,
								"获取access_token失败!", Toast.LENGTH_LONG).show();
					}
				}

			}
		};
	/*
	 * 1 代表支付
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		// Only message 1 is handled: it starts Qihoo payment on the main looper after pay_id is
		// set.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 直接用支付接口
				doSdkPay(mQihooUserInfo, false);

				break;

			}
		}

	};
	
	/**
	 * Returns null when the result is not JSON or lacks data.access_token; the caller treats null
	 * or empty as a failed login.
	 */
	private String parseAccessTokenFromLoginResult(String result) {
		String accessToken = null;
		try {
			JSONObject resultJson = new JSONObject(result);
			JSONObject dataJson = resultJson.getJSONObject("data");
			accessToken = dataJson.getString("access_token");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accessToken;
	}
	  /**
	   * The exchange rate is fixed at 10, the product id is the charge index, and the order id
	   * joins the current milliseconds with PaymentJoy.getcid and PaymentJoy.getgameid.
	   */
	  private  QihooPayInfo getQihooPay(String amount){
		  QihooPayInfo payinfo=new QihooPayInfo();
		  payinfo.setQihooUserId(pay_id);
		  payinfo.setMoneyAmount(amount);
		  payinfo.setExchangeRate("10");
		  payinfo.setProductName(gameInfo[1]);
		  payinfo.setProductId(PaymentUnicom.chargeIndex);
		  payinfo.setNotifyUri("http://netuser.payhost.example/single_qihoo/notify");
		  payinfo.setAppName(gameInfo[2]);
		  payinfo.setAppUserName("wwww");
		  payinfo.setAppUserId("2123");
		  payinfo.setAppExt1("1");
		  payinfo.setAppExt2("2");
		  Random random = new Random(100);
		  Random random1 = new Random(100);
	         payinfo.setAppOrderId(String.valueOf(System.currentTimeMillis())+random+PaymentJoy.getcid()+random1+PaymentJoy.getgameid());
		  return payinfo;
	  }
		/**
		 * A missing errno or an errno of -1 counts as a cancel and shows the raw result in a
		 * toast. An unparseable string returns false, so token parsing then fails and reports
		 * failure.
		 */
		private boolean isCancelLogin(String resultString) {
			try {
				JSONObject resultJson = new JSONObject(resultString);
				int errno = resultJson.optInt("errno", -1);
				if (-1 == errno) {
					Toast.makeText(mContext, resultString, Toast.LENGTH_LONG).show();
					return true;
				}
			} catch (Exception e) {
			}
			return false;
		}
		/**
		 * A null or invalid user shows a login-required toast and returns false.
		 */
		private boolean checkLoginInfo(QihooUserInfo mQihooUserInfo) {
			if ((mQihooUserInfo == null) || (!mQihooUserInfo.isValid())) {
				Toast.makeText(this.mContext, "需要登录才能执行此操作", Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}


}
