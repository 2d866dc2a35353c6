/*
 * Routes a purchase either to the GameInterface billing API or, when the month or day spend limit
 * or the per-item price cap is reached, to a Matrix login-then-pay flow through ContainerActivity.
 * initPay must run first: it stores the callback, the context and the billing mode, and it
 * initializes GameInterface. Pay splits the attach string into the shared static gameInfo array.
 * Its index 0 chooses the activation check, 1 is the billing code, 2 and 3 are the product and app
 * names, and 4 is the fallback amount. Results are four-element lists with code 1 for success and
 * 2 for failure, sent to mCb on the GameInterface path and to PaymentConfig on the fallback path.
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

import cn.cmgame.billing.api.GameInterface;

import com.telrelix.PaymentSdkV2.Logic.NetworkManager;
import com.telrelix.PaymentSdkV2.Logic.PaymentConfig;
import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;
import com.telrelix.PaymentSdkV2.PaymentJoy;
import com.telrelix.PaymentSdkV2.Payments.pay360.QihooPayInfo;
import com.telrelix.PaymentSdkV2.Payments.pay360.QihooUserInfo;
import com.telrelix.PaymentSdkV2.biz.PaymentLimitBiz;
import com.telrelix.PaymentSdkV2.constants.Constants;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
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

public class PaymentCMG extends PaymentPayImp {
	private static final String TAG = "PaymentCMGC";
	/**
	 * Set by initPay. The value "1" passes 1 as the first doBilling argument and any other value
	 * passes 2. If it is still null when Pay bills, equals throws, and the enclosing catch reports
	 * failure.
	 */
	private  static String billingindex ; 
	public static boolean isMusic()
	{
		return GameInterface.isMusicEnabled();
	}

	@Override
	public void Final() {
	}

	@Override
	public void doDestroy() {
		// After this, Pay and payCallback must not run, because they call mCb directly.
		mCb = null;
		System.gc();
	}

	@Override
	public void doStart() {
	}

	@Override
	public void doStop() {
	}

	/**
	 * Returns true only when all three arguments are non-null and appKey splits into exactly three
	 * comma-separated parts. For example, "a,b,c" gives true and "a,b" gives false. A failure
	 * inside GameInterface.initializeApp is only logged and still returns true. appContent must be
	 * an Activity because of the cast.
	 */
	@Override
	public boolean initPay(Context appContent, String billingindex, String appKey,
			PaymentInnerCb result) {
		boolean ret = false;
		if (appContent != null && result != null && appKey != null) {
			String appKeys[] = appKey.split(",");
			if (appKeys.length != 3) {
				Log.e(TAG, "appKey参数错误！");
			}else{
				mCb = result;
				mContext = appContent;
				PaymentCMG.billingindex = billingindex ; 
				try {
					String[] appId = appKey.split(",");
					GameInterface.initializeApp((Activity) appContent, appId[0], appId[1], appId[2], null, null);
				} catch (Throwable e) {
					Log.e(TAG, "移动接口初始化错误！");
					e.printStackTrace();
				}
				ret = true;
			}
		} else {
			Log.e(TAG, "上层参数appContent，result，appKey传递错误！");
		}
		
		return ret;
	}
	
	protected static boolean isAccessTokenValid = true;
	protected static boolean isQTValid = true;
	protected QihooUserInfo mQihooUserInfo;
	protected boolean mIsLandscape;
	protected String mAccessToken = null;
	private PaymentInnerCb mCb ; 
	private Context mContext ; 
	
	private String mIndex ; 
	private String sprice ; 
	/**
	 * Overwritten with padded values on each getreserve call.
	 */
	public static String gameid = "";
	public static String uid = ""; 
	
	@Override
	public void Pay(final String contents, final String attachcontent, final String index,
			final String... price) {
		// The failure list carries mIndex from the previous call, not the null index, so it is
		// null on a first call.
		if (index == null) {
			Log.e(TAG, "上层参数Index传递错误！");
			Toast.makeText(mContext, "支付失败", Toast.LENGTH_LONG).show();
			ArrayList<String> lislt = new ArrayList<String>();
			lislt.add(mIndex);
			lislt.add("");
			lislt.add("");
			lislt.add("");
			mCb.InnerResult(2, lislt);
		} else {
			String s_sdk = PaymentJoy.getName();
			int d_sresult = PaymentLimitBiz.getInstance(mContext).getMonthPrice(s_sdk) ; 
			int d_tresult = PaymentLimitBiz.getInstance(mContext).getTodayPrice(s_sdk) ; 
			d_tresult = Constants.todayPrice ;
			
			reserves = price;
			mIndex = index;
			// price needs at least two elements. price[1] is the amount string reported on success
			// and parsed as an int below.
			sprice = price[1] ; 
			// Stored in a static field, so concurrent instances share it. Too few fields raise an
			// index error caught at the outer Throwable handler, or at the fallback's getQihooPay,
			// which has no handler.
			gameInfo = attachcontent.split(",");
			// The parse sits outside the try, so a non-numeric price[1] throws out of Pay. For
			// example, a price of "20" within both limits bills through GameInterface. A price of
			// "50" fails the strict < 50 test and goes to the fallback.
			if(d_sresult < Constants.curMonth && d_tresult < Constants.curToday && Integer.parseInt(price[1]) < 50)
			{
				//当月和当日均未达上限，开始计费
				try {
					// "false" checks the activation flag of the billing code first, then bills
					// with 1 as the second doBilling argument. Any other value bills at once with
					// 2.
					if(gameInfo[0].equals("false")){
						Log.e(TAG, "gameInfo[0] ===>false");
						// An already-activated billing code reports success with price[1] without
						// billing again.
						if (GameInterface.getActivateFlag(gameInfo[1])
								) {
							ArrayList<String> lislt = new ArrayList<String>();
							lislt.add(mIndex);
							lislt.add(price[1]);
							lislt.add("");
							lislt.add("");

							mCb.InnerResult(1, lislt);
						} else {
							try {
								if(billingindex.equals("1"))
									GameInterface.doBilling((Activity) mContext,
											1, 1, gameInfo[1], getreserve(),
											payCallback);
								else
									GameInterface.doBilling((Activity) mContext,
											2, 1, gameInfo[1], getreserve(),
											payCallback);
							} catch (Exception e) {
								 Log.e(TAG, "移动接口内部错误！");
								 Toast.makeText(mContext, "支付失败", Toast.LENGTH_LONG).show();
								 ArrayList<String> lislt = new ArrayList<String>();
									lislt.add(mIndex);
									lislt.add("");
									lislt.add("");
									lislt.add("");

									mCb.InnerResult(2, lislt);
							}
						}
					}else{
						Log.e(TAG, "gameInfo[0] ===>true");
						try {
							if(billingindex.equals("1"))
								GameInterface.doBilling((Activity) mContext, 1, 2,
										gameInfo[1], getreserve(), payCallback);
							else
								GameInterface.doBilling((Activity) mContext, 2, 2,
										gameInfo[1], getreserve(), payCallback);
						} catch (Exception e) {
							ArrayList<String> lislt = new ArrayList<String>();
							lislt.add(mIndex);
							lislt.add("");
							lislt.add("");
							lislt.add("");

							mCb.InnerResult(2, lislt);
						}
					}
				} catch (Throwable e) {
					Log.e(TAG, "移动接口内部错误！");
					 Toast.makeText(mContext, "支付失败", Toast.LENGTH_LONG).show();
					 ArrayList<String> lislt = new ArrayList<String>();
						lislt.add(mIndex);
						lislt.add("");
						lislt.add("");
						lislt.add("");

						mCb.InnerResult(2, lislt);
					e.printStackTrace();
				}
			}else{
				//当月或当日已达上限，360计费
		        if(pay_id == null || pay_id.equals("")){
		        	doSdkLogin(false);
		        }else{
		        	doSdkPay(mQihooUserInfo, false);
		        }
			}
		}

	}
	private boolean mIsInOffline = false;
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			// isCancelLogin also counts a result with no errno field as a cancel.
			if (!isCancelLogin(data)) {
				mIsInOffline = false;
				mAccessToken = parseAccessTokenFromLoginResult(data);
				if(!TextUtils.isEmpty(mAccessToken)){
					// SendAndWaitResponse blocks, so it runs off the main thread. Payment is
					// started back on the main looper through mHandler.
					new Thread(){
						@Override
						public void run() {
							NetworkManager networkmanager = new NetworkManager(mContext);
							networkmanager.addUrlNameValuePair("access_token", mAccessToken);
							String uuc_resultcode = networkmanager.SendAndWaitResponse("http://pay.example/single_qihoo/login");
							Log.e(TAG, "uuc_resultcode ==" + uuc_resultcode);
							JSONObject json;
							try {
								json = new JSONObject(uuc_resultcode);
								// getString throws if "id" is missing or the response is not JSON.
								// Either case reports failure through PaymentConfig.
								pay_id = json.getString("id");
								Log.e(TAG, "pay_id ==" + pay_id);
								if(pay_id != null){
									mHandler.sendEmptyMessage(1);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								PaymentConfig.getInstance().InnerResult(2, new ArrayList<String>(Arrays.asList(mIndex, "", "", "")));
							}
						}
					}.start() ; 
				}else{
					ArrayList<String> lislt = new ArrayList<String>();
					lislt.add(mIndex);
					lislt.add("");
					lislt.add("");
					lislt.add("");
					PaymentConfig.getInstance().InnerResult(2,lislt);
					Toast.makeText(mContext, "获取access_token失败!", Toast.LENGTH_LONG).show();
				}
			}else{
				ArrayList<String> lislt = new ArrayList<String>();
				lislt.add(mIndex);
				lislt.add("");
				lislt.add("");
				lislt.add("");
				PaymentConfig.getInstance().InnerResult(2,lislt);
			}
		}
	};
	
	/**
	 * optInt defaults to -1, so both {"errno":-1} and a result lacking errno return true.
	 * {"errno":0} returns false. Text that cannot be parsed returns false.
	 */
	private boolean isCancelLogin(String data){
		try{
			JSONObject jsonRes = new JSONObject(data);
			if(-1 == jsonRes.optInt("errno", -1)){
				Toast.makeText(mContext, data, Toast.LENGTH_LONG).show();
				return true;
			}
		} catch (Exception e) {
			// unparsable result is not treated as a cancel
		}
		return false;
	}
	
	/**
	 * Fills the order from pay_id, gameInfo[2], gameInfo[3] and mIndex. The order id is built from
	 * the current milliseconds, the two Random instances, the cid and the game id.
	 */
	private QihooPayInfo getQihooPay(String sprice){
		QihooPayInfo qihooPayInfo = new QihooPayInfo();
		qihooPayInfo.setQihooUserId(pay_id);
		qihooPayInfo.setMoneyAmount(sprice);//订单金额.
		qihooPayInfo.setExchangeRate("10");//充值比例
		qihooPayInfo.setProductName(gameInfo[2]);//商品名.
		qihooPayInfo.setProductId(mIndex);//商品id
		qihooPayInfo.setNotifyUri("http://pay.example/single_qihoo/notify");
							//游戏服务器回调通知,该地址勿随意修改
		qihooPayInfo.setAppName(gameInfo[3]);//游戏或应用名称.
		qihooPayInfo.setAppUserName("wwww");//游戏或应用的用户名
		qihooPayInfo.setAppUserId("2123");//游戏或应用的用户ID.
		qihooPayInfo.setAppExt1("1");//扩展信息1.
		qihooPayInfo.setAppExt2("2");//扩展信息2.
		Random serial_d = new Random(100);
		Random serial_c = new Random(100);
		qihooPayInfo.setAppOrderId(String.valueOf(System.currentTimeMillis()) + serial_d + PaymentJoy.getcid() + serial_c + PaymentJoy.getgameid());
		return qihooPayInfo;
	}
	private String pay_id;
	//生成订单号
	public static String getorderid(Context mContext){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss") ; 
		String orderid = sdf.format(new Date()).toString() ; 
		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = mTelephonyMgr.getDeviceId();//获取设备ID
		Log.e("orderid", orderid+deviceId) ; 
		return orderid+deviceId ;
	}
	public static String[] gameInfo = null;
	/**
	 * Bound to the main looper so that the login thread's message 1 launches payment on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg){
			switch(msg.what){
				case 1:
					doSdkPay(mQihooUserInfo, false);
					break;
			}
		};
	};
	private String[] reserves;
	/**
	 * doSdkPay always passes true, so the charged amount is gameInfo[4], while success reports
	 * sprice from Pay.
	 */
	protected QihooPayInfo getQihooPayInfo(boolean hasPrice) {
		if (hasPrice) {
			return getQihooPay(gameInfo[4]);
		} else {
			return getQihooPay("0");
		}
	}
	
	protected void doSdkPay(QihooUserInfo info, boolean isLandscape) {
		QihooPayInfo qihooPayInfo = getQihooPayInfo(true);
		
		Intent intent = getPayIntent(isLandscape, qihooPayInfo);
		// The same function code is already in the bundle from getPayIntent. The extra repeats it
		// on the intent.
		intent.putExtra("function_code", 1025);
		
		IDispatcherCallback callback = mPayCallback;
		Matrix.invokeActivity(mContext, intent, callback);
	}
	
	/**
	 * Copies each order field into the bundle keys that ContainerActivity reads for payment.
	 */
	protected Intent getPayIntent(final boolean isLandscape, final QihooPayInfo qihooPayInfo) {
		Bundle bundle = new Bundle();
		
		bundle.putBoolean("screen_orientation", isLandscape);
		bundle.putString("qihoo_user_id",qihooPayInfo.getQihooUserId());
		bundle.putString("amount", qihooPayInfo.getMoneyAmount());
		bundle.putString("rate", qihooPayInfo.getExchangeRate());
		bundle.putString("product_name", qihooPayInfo.getProductName());
		bundle.putString("product_id", qihooPayInfo.getProductId());
		bundle.putString("notify_uri", qihooPayInfo.getNotifyUri());
		bundle.putString("app_name", qihooPayInfo.getAppName());
		bundle.putString("app_user_name", qihooPayInfo.getAppUserName());
		bundle.putString("app_user_id", qihooPayInfo.getAppUserId());
		bundle.putString("app_ext_1", qihooPayInfo.getAppExt1());
		bundle.putString("app_ext_2", qihooPayInfo.getAppExt2());
		bundle.putString("app_order_id", qihooPayInfo.getAppOrderId());
		bundle.putInt("function_code", 1025);
		
		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		
		return intent;
	}
	/**
	 * Login goes through Matrix.execute, and payment goes through Matrix.invokeActivity. The
	 * result arrives in mLoginCallback.
	 */
	protected void doSdkLogin(boolean isLandscape) {
		mIsInOffline = false;
		Intent intent = getLoginIntent(isLandscape);
		
		IDispatcherCallback callback = mLoginCallback;
		
		Matrix.execute(mContext, intent, callback);
	}
	/**
	 * Configures an online-only login that shows a close icon, hides the auto-login switch, and
	 * uses no custom background.
	 */
	private Intent getLoginIntent(boolean isLandscape) {
		Intent intent = new Intent(mContext,
				ContainerActivity.class);

		intent.putExtra("function_code",
				257);
		intent.putExtra("screen_orientation",
				isLandscape);
		intent.putExtra("login_show_close_icon", true);

		intent.putExtra("support_offline", false);
		intent.putExtra("show_autologin_switch", false);
		intent.putExtra("hide_wellcom", false);

		intent.putExtra("ui_background_pictrue", "");
		intent.putExtra("ui_background_picture_in_assets","");

		intent.putExtra("autologin_noui", false);
		intent.putExtra("show_dlg_on_failed_autologin", false);
		
		return intent;
	}
	/**
	 * Shows a toast and returns false for a null or invalid user.
	 */
	private boolean checkLoginInfo(QihooUserInfo info) {
		if (info == null || !info.isValid()) {
			Toast.makeText(mContext, "需要登录才能执行此操作",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
		public void onFinished(String data) {
			// Empty data reports nothing to PaymentConfig.
			if (TextUtils.isEmpty(data)) {
				 
			} else {
				JSONObject json;
				try {
					json = new JSONObject(data);
				
				ArrayList<String> lislt = new ArrayList<String>();
				// optInt defaults to 0, so JSON without error_code counts as success. Codes
				// outside the listed cases report nothing, and a parse failure is only logged.
				int payResult = json.optInt("error_code");
				json.optString("error_msg");
				Log.e(TAG, "errorCode ==" + payResult);
				switch(payResult){
					case 0:
						lislt.add(mIndex);
						lislt.add(sprice);
						lislt.add("");
						lislt.add("");
						PaymentConfig.getInstance().InnerResult(1,lislt);
						break;
					case -2:
					case -1:
					case 1:
						lislt.add(mIndex);
						lislt.add("");
						lislt.add("");
						lislt.add("");

						PaymentConfig.getInstance().InnerResult(2,lislt);
						break;
					case 4010201:
						lislt.add(mIndex);
						lislt.add("");
						lislt.add("");
						lislt.add("");

						PaymentConfig.getInstance().InnerResult(2,lislt);
						break;
					case 4009911:
						lislt.add(mIndex);
						lislt.add("");
						lislt.add("");
						lislt.add("");

						PaymentConfig.getInstance().InnerResult(2,lislt);
						break;
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		}
	};
	//生成参数
	public static String getreserve(){
		gameid = PaymentJoy.getgameid() ;
		uid = SdkAPI.getUid(); 
		
		int le_game = 4-gameid.length() ;
		for(int i = 0 ; i < le_game ; i++)
		{
			gameid = "0"+gameid ; 
		}

		Log.e(TAG, "uid ==" + uid.length());
		int le_uid = 12-uid.length() ;
		for(int j = 0 ; j < le_uid ; j++)
		{
			uid = "0"+uid ; 
		}
		Log.e(TAG, "id ==" + gameid + uid);
		return gameid + uid ; 
	}
	/**
	 * Returns null when "data" or "access_token" is missing. The login callback then reports
	 * failure and shows a toast.
	 */
	private String parseAccessTokenFromLoginResult(String loginResult) {
		String result = null;
		try {
			JSONObject jo = new JSONObject(loginResult);
			JSONObject jodata = jo.getJSONObject("data");
			result = jodata.getString("access_token");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	//移动计费回调接口
	final GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {

		@Override
		public void onResult(int resultCode, String billingIndex, Object obj) {
			Log.e(TAG, "resultCode ==>" + resultCode);
			ArrayList<String> lislt = new ArrayList<String>();
			switch (resultCode) {
				case 1://计费成功
					lislt.add(mIndex);
					lislt.add(reserves[1]);
					lislt.add("");
					lislt.add("");
					mCb.InnerResult(1,lislt);
					// Throws if sprice is not numeric, after success has already been reported.
					Log.e(TAG, "上传成功 " + Double.parseDouble(sprice));
						break;
				case 2://计费失败
					lislt.add(mIndex);
					lislt.add("");
					lislt.add("");
					lislt.add("");
					mCb.InnerResult(2,lislt);
						break;
				default://计费失败
					lislt.add(mIndex);
					lislt.add("");
					lislt.add("");
					lislt.add("");
					mCb.InnerResult(2,lislt);
					break;
			}
		}
	};
}
