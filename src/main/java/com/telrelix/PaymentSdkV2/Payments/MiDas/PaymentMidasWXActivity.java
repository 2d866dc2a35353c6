/*
 * Runs an in-game purchase through the Tencent MSDK login and the Unipay (Midas) plug-in, then
 * reports the outcome to a static callback. onCreate copies the purchase details from the
 * launching intent into static fields, registers mMsdkCallback and tries a login from stored info.
 * A successful login posts LOGIN_SUCCESS_QQ or LOGIN_SUCCESS_WX to mHandler, whose worker thread
 * asks the server for url_params and posts PAYMENT on success or LOGIN_FAILD on failure. PAYMENT
 * builds a UnipayGoodsRequest from the login data, and unipayStubCallBackPro then hands the result
 * to mCb and closes the activity. Static fields carry the state between the lifecycle methods, the
 * SDK callbacks and the worker threads, and the Unipay service must be bound in onStart before
 * PAYMENT runs.
 */
package com.telrelix.PaymentSdkV2.Payments.MiDas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.telrelix.PaymentSdkV2.Logic.NetworkManager;
import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;
import com.telrelix.PaymentSdkV2.PaymentJoy;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.tools.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBack;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBackPro;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tencent.unipay.plugsdk.UnipayResponse;
import com.tencent.unipay.request.UnipayGoodsRequest;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are static, so the worker threads and SDK callbacks read the same values, and each
 * new instance overwrites the values of the one before it.
 */
public class PaymentMidasWXActivity extends Activity {

	private String TAG = "PaymentMidasActivity";
	/**
	 * Receives InnerResult(status, [chargeid, amount, "", ""]), with status 1 for a paid order and
	 * 2 for any failure; while it is null, results are dropped and the activity still finishes.
	 */
	public static PaymentInnerCb mCb = null;
	private ArrayList<String> cbParam = null;

	/**
	 * Filled from the intent extras in onCreate; chargeid, money and goodname form the payitem and
	 * goodsmeta sent to the server, and money also gives the amount reported on success.
	 */
	public static String chargeid;

	public static String goodname;

	public static String price;

	public static String money;

	public static String qq_appid;

	public static String qq_appkey;

	public static String wx_appid;

	public static String wx_appkey;

	public static String appId;

	public static String debug;

	/**
	 * Seconds, to match mPauseTime; a pause longer than 1800 s (30 minutes) triggers a new login
	 * from stored info in onResume.
	 */
	private static final long EXPIRE_TIME = 1800;
	private long mPauseTime;
	/**
	 * Most recent valid login. OnLoginNotify sets it on flag 0, the 2005 and wakeup paths refresh
	 * it, and flag -2 clears it; getPayToken and PAYMENT read it.
	 */
	private LoginRet mLoginRet;
	/**
	 * Message codes for mHandler: login success posts 1 or 2, the worker threads post 3 or 4, and
	 * login flag -2 posts 5.
	 */
	private static final int LOGIN_SUCCESS_QQ = 1;
	private static final int LOGIN_SUCCESS_WX = 2;
	private static final int LOGIN_FAILD = 3;
	private static final int PAYMENT = 4;
	private static final int SCONED_LOGIN = 5;

	// 专用于米大师平台支付，重新返回get_url_params
	public static String url_params;
	// 米大师支付参数
	public static String sessionId; //hy_gameid:微信的接入方式为： hy_gameid, 手q的接入方式为：openid
	public static String sessionType;//wc_actoken:微信的接入方式为：wc_actoken 手Q的接入方式为：kp_actoken
	public static String wx_openid;//微信登录时返回的openid
	public static String wx_accesstoken;//微信accesstoken
	public static String qq_openid;// QQ登录时返回的openid
	public static String qq_accesstoken;//QQ accesstoken
	public static String wx_paytoken;//微信支付token
	public static String qq_paytoken;//QQ支付token
	public static String pf;
	public static String pfkey;

	/**
	 * Created and bound in onStart and unbound in onStop, so a PAYMENT message only reaches a
	 * bound service while the activity is started.
	 */
	private UnipayPlugAPI unipayAPI = null;
	private static Context mContext;
	private long pauseTime = 0;
	private Tencent mTencent = null;

	private String SCOPE = "get_user_info";

	/**
	 * Reads the stored login record and returns its platform only when the record's flag is 0; any
	 * other flag gives ePlatform_None.
	 */
	public EPlatform getPlatform() {
		LoginRet lr = new LoginRet();
		WGPlatform.WGGetLoginRecord(lr);
		EPlatform pf = EPlatform.ePlatform_None;
		if (lr.flag == 0) {
			pf = EPlatform.getEnum(lr.platform);
		}
		return pf;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 回调处理
		WGPlatform.onActivityResult(requestCode, resultCode, data);
		Logger.d("onActivityResult");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// printToast, NetworkManager and the login dialog all use this static context, so they
			// rely on onCreate having run.
			mContext = this;
			Log.e(TAG, "1111111");
			Intent intent = getIntent();
			chargeid = intent.getStringExtra("chargeid");
			goodname = intent.getStringExtra("goodname");
			price = intent.getStringExtra("price");
			money = intent.getStringExtra("money");
			qq_appid = intent.getStringExtra("qqappid");
			qq_appkey = intent.getStringExtra("qqappkey");
			wx_appid = intent.getStringExtra("wxappid");
			wx_appkey = intent.getStringExtra("wxappkey");
			appId = intent.getStringExtra("appid");
			debug = intent.getStringExtra("debug");

			// The observer must be registered before the login call below, so that the result it
			// triggers has somewhere to arrive.
			WGPlatform.WGSetObserver(mMsdkCallback);

			// A valid stored login reaches mMsdkCallback, which goes on to the server request for
			// that platform; without one (flag -2) the user is asked to choose a login method.
			WGPlatform.WGLoginWithLocalInfo();

		} catch (Exception e) {
			Log.e(TAG, "支付失败");
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 释放资源
		WGPlatform.onDestory(this);
		Logger.d("onDestroy");

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		WGPlatform.handleCallback(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 调用onPause
		WGPlatform.onPause();
		// Whole seconds since the epoch, compared against EXPIRE_TIME in onResume.
		mPauseTime = System.currentTimeMillis() / 1000;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		WGPlatform.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 调用onResume
		WGPlatform.onResume();
		// A value of 0 means no pause yet. Example: paused at 1000 s, resumed at 2801 s gives 1801
		// > 1800, so login restarts; resumed at 2800 s gives exactly 1800, which is not greater,
		// so it does not.
		if (mPauseTime != 0
				&& System.currentTimeMillis() / 1000 - mPauseTime > EXPIRE_TIME) {
			Logger.d("MsdkStart", "start auto login");
			WGPlatform.WGLoginWithLocalInfo();
		} else {
			Logger.d("MsdkStart", "do not start auto login");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();


		Log.i("AndroidPaySample", "onStart");
		// A fresh API object is made on every start and gets the logging-only callback; payment
		// results come through the callback passed to LaunchPay instead.
		unipayAPI = new UnipayPlugAPI(this);
		unipayAPI.setCallBack(unipayStubCallBack);
		unipayAPI.bindUnipayService();

	}

	@Override
	protected void onStop() {

		// Unbinds before super.onStop, matching the bind in onStart.
		unipayAPI.unbindUnipayService();

		super.onStop();
		Log.i("AndroidPaySample2222", "onStop");
	}

	/**
	 * Receives the MSDK login and wakeup results; only flags -2 and 0 post handler messages, and
	 * the other flags show a toast, refresh mLoginRet or do nothing.
	 */
	WGPlatformObserver mMsdkCallback = new WGPlatformObserver() {

		// 授权/登陆的回调函数
		@Override
		public void OnLoginNotify(LoginRet loginRet) {
			Log.e(TAG, "OnLoginNotify");
			Log.e(TAG, "OnLoginNotify ==" + loginRet.flag);
			switch (loginRet.flag) {
			case -2:
				// 需要重新选择登录方式
				mLoginRet = null;
				Log.e(TAG, "2222222");
				mHandler.sendEmptyMessage(SCONED_LOGIN);
				break;
			case 2000:
				// 微信没有安装
				printToast("您未安装微信客户端");
				break;
			case 2001:
				// 微信版本不支持
				printToast("微信客户端不支持");
				break;
			case 1004:
				// 手Q没有安装
				printToast("您未安装手Q客户端");
				break;
			case 1005:
				// 手Q版本不支持
				printToast("手Q客户端不支持");
				break;
			case 2006:
				printToast("票据过期，请重新登陆");
				break;
			case 0:
				// mLoginRet must be set before getPayToken runs, because that method reads it. The
				// platform's openid, token and pay token then go into the static fields that the
				// worker thread sends.
				mLoginRet = loginRet;
				if (mLoginRet.platform == WeGame.WXPLATID) {
					wx_openid = mLoginRet.open_id;
					wx_accesstoken = mLoginRet.getAccessToken();
					wx_paytoken = getPayToken();
					pf = mLoginRet.pf;
					pfkey = mLoginRet.pf_key;
					mHandler.sendEmptyMessage(LOGIN_SUCCESS_WX);

				} else if (mLoginRet.platform == WeGame.QQPLATID) {
					qq_openid = mLoginRet.open_id;
					qq_accesstoken = mLoginRet.getAccessToken();
					qq_paytoken = getPayToken();
					pf = mLoginRet.pf;
					pfkey = mLoginRet.pf_key;
					mHandler.sendEmptyMessage(LOGIN_SUCCESS_QQ);
				}
				// 授权操作完成
				break;
			// Only refreshes mLoginRet from the stored record and posts no message, so the
			// purchase does not go ahead on this path.
			case 2005:
				// 重新拉取登录记录
				LoginRet sMsdkLoginRet = new LoginRet();
				WGPlatform.WGGetLoginRecord(sMsdkLoginRet);
				if (sMsdkLoginRet.flag == 0) {
					mLoginRet = sMsdkLoginRet;
				}
				break;
			default:
				break;
			}
		}

		// 唤醒的回调函数
		@Override
		public void OnWakeupNotify(WakeupRet wakeupRet) {
			Log.e(TAG, "OnWakeupNotify");
			Log.e(TAG, "OnWakeupNotify ==" + wakeupRet.flag);

			switch (wakeupRet.flag) {
			// Flags 0 and 3004 reload the stored login, 3002 is ignored, and any other flag logs
			// the user out.
			case 0:
			case 3004:
				LoginRet sMsdkLoginRet = new LoginRet();
				WGPlatform.WGGetLoginRecord(sMsdkLoginRet);
				if (sMsdkLoginRet.flag == 0) {
					mLoginRet = sMsdkLoginRet;
				}

				break;
			case 3002:

				break;
			default:
				letUserLogout();
				break;
			}
		}
	};

	private void letUserLogout() {
		WGPlatform.WGLogout();
	}

	/**
	 * Uses the static mContext, so it works only after an instance's onCreate has set it.
	 */
	public static void printToast(final String toast) {
		Toast toast1 = Toast.makeText(mContext, toast, Toast.LENGTH_LONG);
		toast1.show();
	}

	// Handler处理在线程中抛回来的事件，主要是关于UI操作的

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOGIN_SUCCESS_QQ: {

				// Sends the QQ session type kp_actoken and the QQ credentials stored by
				// OnLoginNotify; on a valid reply, url_params is set before PAYMENT is posted.
				Thread t = new Thread() {
					@Override
					public void run() {
						NetworkManager manager = new NetworkManager(mContext);
						manager.addUrlNameValuePair("gameid",
								PaymentJoy.getgameid());
						manager.addUrlNameValuePair("channid",
								PaymentJoy.getcid());
						manager.addUrlNameValuePair("version", "1");
						manager.addUrlNameValuePair("session_id", "openid");
						manager.addUrlNameValuePair("session_type",
								"kp_actoken");
						manager.addUrlNameValuePair("openid", qq_openid);
						manager.addUrlNameValuePair("openkey", qq_accesstoken);
						manager.addUrlNameValuePair("pay_token", qq_paytoken);
						manager.addUrlNameValuePair("appid", appId);
						// Example: chargeid "c1" and money "60" give payitem "c1*60*1", and
						// goodname "Gem" gives goodsmeta "Gem*Gem".
						manager.addUrlNameValuePair("payitem", chargeid + "*"
								+ money + "*" + 1 + "");
						manager.addUrlNameValuePair("goodsmeta", goodname + "*"
								+ goodname + "");
						manager.addUrlNameValuePair("pf", pf);
						manager.addUrlNameValuePair("pfkey", pfkey);
						manager.addUrlNameValuePair("zoneid", "1");
						manager.addUrlNameValuePair("appmode", "1");
						manager.addUrlNameValuePair("debug", debug);
						String uuc_resultcode = manager
								.SendAndWaitResponse("https://api.example/single_tencent/getbuygoodsurl");
						Log.e(TAG, "uuc_resultcode ==" + uuc_resultcode);
						try {
							JSONObject uuc_result = new JSONObject(
									uuc_resultcode);
							// getString throws if "data" or "url_params" is missing, and so does
							// malformed JSON. The catch then posts LOGIN_FAILD instead of PAYMENT.
							url_params = uuc_result.getJSONObject("data").getString("url_params");
							// getString returns a value or throws, so a reply that parses reaches
							// this point with url_params set and posts PAYMENT.
							if (url_params != null) {
								mHandler.sendEmptyMessage(PAYMENT);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							mHandler.sendEmptyMessage(LOGIN_FAILD);
						}

					}
				};
				t.start();

			}
				break;

			case LOGIN_SUCCESS_WX: {

				// Same request as the QQ branch except for the hy_gameid/wc_actoken session and
				// the WeChat openid, access token and pay token.
				Thread t = new Thread() {
					@Override
					public void run() {
						NetworkManager manager = new NetworkManager(mContext);
						manager.addUrlNameValuePair("gameid",
								PaymentJoy.getgameid());
						manager.addUrlNameValuePair("channid",
								PaymentJoy.getcid());
						manager.addUrlNameValuePair("version", "1");
						manager.addUrlNameValuePair("session_id", "hy_gameid");
						manager.addUrlNameValuePair("session_type",
								"wc_actoken");
						manager.addUrlNameValuePair("openid", wx_openid);
						manager.addUrlNameValuePair("openkey", wx_accesstoken);
						manager.addUrlNameValuePair("pay_token", wx_paytoken);
						manager.addUrlNameValuePair("appid", appId);
						manager.addUrlNameValuePair("payitem", chargeid + "*"
								+ money + "*" + 1 + "");
						manager.addUrlNameValuePair("goodsmeta", goodname + "*"
								+ goodname + "");
						manager.addUrlNameValuePair("pf", pf);
						manager.addUrlNameValuePair("pfkey", pfkey);
						manager.addUrlNameValuePair("zoneid", "1");
						manager.addUrlNameValuePair("appmode", "1");
						manager.addUrlNameValuePair("debug", debug);
						String uuc_resultcode = manager
								.SendAndWaitResponse("https://api.example/single_tencent/getbuygoodsurl");
						try {
							JSONObject uuc_result = new JSONObject(
									uuc_resultcode);
							// A missing key or a malformed reply throws JSONException, which posts
							// LOGIN_FAILD.
							url_params = uuc_result.getJSONObject("data").getString("url_params");
							if (url_params != null) {
								mHandler.sendEmptyMessage(PAYMENT);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							mHandler.sendEmptyMessage(LOGIN_FAILD);
						}

					}
				};
				t.start();

			}

				break;

			// No goods URL: the caller hears of the failure and the screen closes.
			case LOGIN_FAILD: {
				if (mCb != null) {
					mCb.InnerResult(2, new ArrayList<String>(Arrays.asList(chargeid, "", "", "")));
				}
				finish();
			}
				break;

			// The platform checks only log or start a QQ login; the purchase request below is
			// built and launched in every case from the current mLoginRet.
			case PAYMENT: {
				if (getPlatform() == EPlatform.ePlatform_QQ) {
					Log.e(TAG, "已登录直接进入支付模块");
				} else if (getPlatform() == EPlatform.ePlatform_None) {
					Log.e(TAG, "重新登录直接进入支付模块");
					WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
				} else {
					Log.e(TAG, "未知状态");
				}
				// A WeChat login gets hy_gameid/wc_actoken, and every other platform, QQ included,
				// gets openid/kp_actoken.
				if (mLoginRet.platform == WeGame.WXPLATID) {
					sessionId = "hy_gameid";
					sessionType = "wc_actoken";
				} else {
					sessionId = "openid";
					sessionType = "kp_actoken";
				}
				UnipayGoodsRequest request = new UnipayGoodsRequest();
				request.offerId = PaymentMidasWXActivity.appId;
				request.openId = mLoginRet.open_id;
				// getPayToken gives the access token for WeChat and the type-2 token for QQ.
				request.openKey = getPayToken();
				request.sessionId = sessionId;
				request.sessionType = sessionType;
				request.zoneId = "1";
				request.pf = pf;
				request.pfKey = pfkey;
				request.acctType = "common";
				request.tokenType = 1;
				// url_params was stored by the worker thread before it posted PAYMENT, so it holds
				// the server's reply for this order.
				request.goodsTokenUrl = PaymentMidasWXActivity.url_params;
				request.saveValue = "1";
				unipayAPI.setEnv("test");
				unipayAPI.LaunchPay(request, unipayStubCallBackPro);
				Log.e(TAG, "request.offerId =" + PaymentMidasWXActivity.appId);
				Log.e(TAG, "openId =" + mLoginRet.open_id);
				Log.e(TAG, "sessionId =" + sessionId);
				Log.e(TAG, "sessionType =" + sessionType);
				Log.e(TAG, "pf =" + request.pf);
				Log.e(TAG, "goodsTokenUrl =" + url_params);
			}

				break;
			// The positive button logs in with QQ and the negative button with WeChat; either
			// result comes back through OnLoginNotify and restarts the flow there.
			case SCONED_LOGIN: {
				new AlertDialog.Builder(mContext)
						.setTitle("登录")
						.setMessage("请选择登录方式")
						.setPositiveButton("QQ登录",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										WGPlatform
												.WGLogin(EPlatform.ePlatform_QQ);
										dialog.dismiss();
									}
								})
						.setNegativeButton("微信登录",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										WGPlatform
												.WGLogin(EPlatform.ePlatform_Weixin);
										dialog.dismiss();
									}
								}).create().show();

			}

				break;

			}
		}
	};

	/**
	 * Final payment result. resultCode 0 reports status 1 with money / 10 as an integer string, so
	 * money "60" reports "6" and "65" also reports "6"; any other code reports status 2 with an
	 * empty amount. The activity finishes either way.
	 */
	IUnipayServiceCallBackPro.Stub unipayStubCallBackPro = new IUnipayServiceCallBackPro.Stub() {
		@Override
		public void UnipayCallBack(UnipayResponse Response)
				throws RemoteException {
			Log.e(TAG, "支付回调");
			Log.e("UnipayPlugAPI", "UnipayCallBack \n\nresultCode = "
					+ Response.resultCode + "\npayChannel = "
					+ Response.payChannel + "\npayState = " + Response.payState
					+ "\nproviderState = " + Response.provideState
					+ "\nsavetype = " + Response.extendInfo);
			if (mCb != null) {
				mCb.InnerResult(Response.resultCode == 0 ? 1 : 2, new ArrayList<String>(Arrays.asList(chargeid,
						Response.resultCode == 0 ? Integer.parseInt(money) / 10 + "" : "", "", "")));
			}
			finish();
		}

		@Override
		public void UnipayNeedLogin() throws RemoteException {
			Log.e(TAG, "支付回调");
			Log.i("UnipayPlugAPI", "UnipayNeedLogin");
		}

	};

	/**
	 * Registered on the service in onStart; both methods only write to the log.
	 */
	IUnipayServiceCallBack.Stub unipayStubCallBack = new IUnipayServiceCallBack.Stub() {

		@Override
		public void UnipayCallBack(int resultCode, int payChannel, int payState,
				int provideState, int saveNum, String resultMsg, String extendInfo)
				throws RemoteException {
			Log.e(TAG, "登录回调");
			Log.e("UnipayPlugAPI", "UnipayCallBack \n\nresultCode = "
					+ resultCode + "\npayChannel = " + payChannel
					+ "\npayState = " + payState + "\nproviderState = "
					+ provideState + "\nsavetype = " + extendInfo);
		}

		@Override
		public void UnipayNeedLogin() throws RemoteException {
			Log.e(TAG, "登录回调");
			Log.i("UnipayPlugAPI", "UnipayNeedLogin");
		}

	};

	/**
	 * For WeChat, returns the access token. For QQ, returns the value of the first token whose
	 * type is 2. In all other cases, including a QQ login with no type-2 token, it returns "".
	 */
	private String getPayToken() {
		String token = "";
		if (mLoginRet.platform == WeGame.WXPLATID) {
			token = mLoginRet.getAccessToken();
		} else if (mLoginRet.platform == WeGame.QQPLATID) {
			// 类型为2的token是支付token
			for (TokenRet tr : mLoginRet.token) {
				if (2 == tr.type) {
					token = tr.value;
					break;
				}
			}
		}
		return token;
	}

	/**
	 * onComplete casts the response to JSONObject and passes it to doComplete, which does nothing
	 * here; onCancel is empty and onError only logs.
	 */
	private class BaseUiListener implements IUiListener {

		protected void doComplete(JSONObject values) {

		}

		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		public void onCancel() {

		}

		public void onError(UiError e) {
			Log.i("onError", e.toString());
		}

	}

}
