/*
 * Runs one purchase on a screen of its own. onCreate copies the order and app keys from the
 * launching Intent into static fields, starts WGPlatform and tries a login from local info. When a
 * login succeeds, the MSDK observer stores the open id, tokens and pf values and posts a message
 * to mHandler. The handler then fetches goods URL parameters from a backend on a worker thread,
 * builds a UnipayGoodsRequest and launches it through the UnipayPlugAPI bound in onStart. The
 * payment callback, or a failed backend reply, reports the result to mCb and closes the activity.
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
import com.tencent.msdk.api.MsdkBaseInfo;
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

public class PaymentMidasActivity extends Activity {
	private String TAG = "PaymentMidasActivity";
	/**
	 * Static receiver of the outcome: InnerResult gets 1 for a paid order or 2 for a failure, plus
	 * a four-item list that starts with chargeid. When it is null the result is dropped, but the
	 * screen still closes.
	 */
	public static PaymentInnerCb mCb = null;
	/**
	 * Set to this activity in onCreate; printToast, the login dialog and each NetworkManager use
	 * it, so they need onCreate to have run first.
	 */
	private static Context mContext;
	private ArrayList<String> cbParam = null;
	/**
	 * Created and bound in onStart and unbound in onStop; the PAYMENT step calls it, so payment is
	 * launched only while the activity is started.
	 */
	private UnipayPlugAPI unipayAPI = null;

	public static String appId; // 应用ID
	public static String appKey;
	/**
	 * Seconds in the background after which onResume retries the local login; 1800 seconds is 30
	 * minutes.
	 */
	private static final long EXPIRE_TIME = 1800;

	/**
	 * Values of Message.what handled by mHandler. The two success codes differ only in which
	 * stored tokens and session pair go into the backend request.
	 */
	private static final int LOGIN_SUCCESS_QQ = 1; // 成功
	private static final int LOGIN_SUCCESS_WX = 2; // 成功
	private static final int LOGIN_FAILD = 3; // 失败
	private static final int PAYMENT = 4; // 支付
	private static final int SCONED_LOGIN = 5; // 二次登录
	/**
	 * Latest login result; it is set only from a result or record whose flag is 0, cleared on flag
	 * -2, and read by getPayToken and the PAYMENT step.
	 */
	private LoginRet mLoginRet; // 登录返回
	private long pauseTime = 0;
	private Tencent mTencent = null;

	private String SCOPE = "get_user_info";
	/**
	 * Seconds since the epoch at the last onPause; it stays zero until the first pause, so the
	 * first resume never starts an auto login.
	 */
	private long mPauseTime;

	/**
	 * Casts each completion response to JSONObject and passes it to doComplete, which does nothing
	 * here; errors are only logged and cancel is ignored.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
			Log.i("onError", e.toString());
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * Gets login and wake-up results from WGPlatform after onCreate registers it. It only updates
	 * fields, shows toasts or posts handler messages, and leaves the network and UI work to
	 * mHandler.
	 */
	WGPlatformObserver mMsdkCallback = new WGPlatformObserver() {

		public void OnLoginNotify(LoginRet loginRet) {
			Log.e(TAG, "OnLoginNotify");
			Log.e(TAG, "OnLoginNotify desc ==" + loginRet.desc);
			Log.e(TAG, "OnLoginNotify platform==" + loginRet.platform);
			Log.e(TAG, "OnLoginNotify flag ==" + loginRet.flag);

			// Flags not listed fall to default and change nothing, so the screen stays open and
			// mCb is not called.
			switch (loginRet.flag) {
			// 需要重新登录
			case -2: {
				mLoginRet = null;
				Log.e(TAG, "2222222");
				mHandler.sendEmptyMessage(SCONED_LOGIN);
				break;

			}
			// 登录成功
			case 0: {
				mLoginRet = loginRet;
				// The platform decides which set of token fields is filled; a successful login on
				// any other platform stores mLoginRet but posts no message, so no payment starts.
				if (mLoginRet.platform == WeGame.WXPLATID) {
					wx_openid = mLoginRet.open_id;
					wx_accesstoken = mLoginRet.getAccessToken();
					// getPayToken reads mLoginRet, so mLoginRet has to be assigned above before
					// this call; for WeChat it returns the access token again.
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

				break;
			}
			case 1004: {
				PaymentMidasActivity.printToast("您未安装手Q客户端");
				break;
			}
			case 1005: {
				PaymentMidasActivity.printToast("手Q客户端不支持");
				break;
			}
			case 2000: {
				PaymentMidasActivity.printToast("您未安装微信客户端");
				break;
			}
			case 2001: {
				PaymentMidasActivity.printToast("微信客户端不支持");
				break;
			}
			// 使用本地登录记录
			case 2005: {
				// Fills a fresh LoginRet from the saved record and keeps it only if its flag is 0;
				// no message is posted, so nothing further starts here.
				LoginRet ret = new LoginRet();
				WGPlatform.WGGetLoginRecord(ret);
				if(ret.flag == 0)
				mLoginRet = ret;
				break;

			}
			case 2006: {
				PaymentMidasActivity.printToast("票据过期，请重新登陆");
				break;
			}
			default:
				break;

			}

		}

		@Override
		public void OnWakeupNotify(WakeupRet wakeupRet) {
			Log.e(TAG, "OnWakeupNotify");
			Log.e(TAG, "OnWakeupNotify ==" + wakeupRet.flag);
			// Flags 0 and 3004 reload the saved login the same way as flag 2005 above, 3002 does
			// nothing, and every other flag logs the user out.
			switch (wakeupRet.flag) {
			case 0:
			case 3004: {
				LoginRet loginRet = new LoginRet();
				WGPlatform.WGGetLoginRecord(loginRet);
				if(loginRet.flag == 0)
				mLoginRet = loginRet;
				break;
			}
			case 3002:
				break;
			default: {
				letUserLogout();
				break;
			}
			}
		}

	};

	/**
	 * Tied to the main looper, so the dialog, finish and LaunchPay run on the UI thread even when
	 * the worker threads post the messages.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOGIN_SUCCESS_QQ: {
				// SendAndWaitResponse blocks, so the backend call runs on a new thread and reports
				// back only by posting PAYMENT or LOGIN_FAILD.
				new Thread() {
					public void run() {
						// 第三方应该自己的后台请求支付
						NetworkManager network = new NetworkManager(mContext);
						network.addUrlNameValuePair("gameid",
								PaymentJoy.getgameid());
						network.addUrlNameValuePair("channid",
								PaymentJoy.getcid());
						network.addUrlNameValuePair("version", "1");
						network.addUrlNameValuePair("session_id", "openid");
						network.addUrlNameValuePair("session_type",
								"kp_actoken");
						network.addUrlNameValuePair("openid", qq_openid);
						network.addUrlNameValuePair("openkey", qq_accesstoken);
						network.addUrlNameValuePair("pay_token", qq_paytoken);
						network.addUrlNameValuePair("appid",appId);
						// payitem joins chargeid, money and a count of 1 with asterisks, e.g.
						// chargeid "c1" and money "60" give "c1*60*1"; goodsmeta joins goodname to
						// itself the same way.
						network.addUrlNameValuePair("payitem",
								chargeid + "*" + money + "*" + "1");
						network.addUrlNameValuePair("goodsmeta", goodname
										+ "*" + goodname);
						network.addUrlNameValuePair("pf",
								pf);
						network.addUrlNameValuePair("pfkey", pfkey);
						network.addUrlNameValuePair("zoneid", "1");
						network.addUrlNameValuePair("appmode", "1");
						network.addUrlNameValuePair("debug", debug);

						// url地址
						String url = "https://netuser.payment.example/single_tencent/"
								+ "getbuygoodsurl";
						String uuc_resultcode = network
								.SendAndWaitResponse(url);
						Log.e(TAG, "uuc_resultcode ==" + uuc_resultcode);
						// If the response isn't JSON or has no data.url_params, a JSONException
						// posts LOGIN_FAILD instead of PAYMENT.
						try {
							url_params = new JSONObject(uuc_resultcode)
									.getJSONObject("data").getString(
											"url_params");
							// url_params is written on this worker thread before PAYMENT is
							// posted, so the handler reads the value from this response.
							if (url_params != null) {
								Message m = new Message();
								m.what = PAYMENT;
								mHandler.sendMessage(m);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(LOGIN_FAILD);
						}
					}
				}.start();
				break;
			}
			case LOGIN_SUCCESS_WX: {

				// Same request as the QQ branch, but it sends WeChat's stored openid, access token
				// and pay token with the hy_gameid and wc_actoken session pair, and it does not
				// log the response.
				new Thread() {
					public void run() {
						// 第三方应该自己的后台请求支付
						NetworkManager network = new NetworkManager(mContext);
						network.addUrlNameValuePair("gameid",
								PaymentJoy.getgameid());
						network.addUrlNameValuePair("channid",
								PaymentJoy.getcid());
						network.addUrlNameValuePair("version", "1");
						network.addUrlNameValuePair("session_id", "hy_gameid");
						network.addUrlNameValuePair("session_type",
								"wc_actoken");
						network.addUrlNameValuePair("openid", wx_openid);
						network.addUrlNameValuePair("openkey", wx_accesstoken);
						network.addUrlNameValuePair("pay_token", wx_paytoken);
						network.addUrlNameValuePair("appid",appId);
						network.addUrlNameValuePair("payitem",
								chargeid + "*" + money + "*" + "1");
						network.addUrlNameValuePair("goodsmeta", goodname
										+ "*" + goodname);
						network.addUrlNameValuePair("pf",
								pf);
						network.addUrlNameValuePair("pfkey", pfkey);
						network.addUrlNameValuePair("zoneid", "1");
						network.addUrlNameValuePair("appmode", "1");
						network.addUrlNameValuePair("debug", debug);

						// url地址
						String url = "https://netuser.payment.example/single_tencent/"
								+ "getbuygoodsurl";
						String uuc_resultcode = network
								.SendAndWaitResponse(url);
						try {
							url_params = new JSONObject(uuc_resultcode)
									.getJSONObject("data").getString(
											"url_params");
							if (url_params != null) {
								Message m = new Message();
								m.what = PAYMENT;
								mHandler.sendMessage(m);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(LOGIN_FAILD);
						}
					}
				}.start();
				break;
			}
			case LOGIN_FAILD: {
				// No goods URL: the caller hears of the failure and the screen closes.
				if (mCb != null) {
					// The list keeps four slots: chargeid first, then empty strings in the place a
					// paid order would carry its amount.
					mCb.InnerResult(2, new ArrayList<String>(Arrays.asList(chargeid, "", "", "")));
				}
				finish();
				break;
			}
			case PAYMENT: {
				// 检查登录状态，未登录时重新登录
				if (getPlatform() == EPlatform.ePlatform_QQ) {
					Log.e(TAG, "已登录直接进入支付模块");
				} else if (getPlatform() == EPlatform.ePlatform_None) {
					Log.e(TAG, "重新登录直接进入支付模块");
					WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
				} else {

					Log.e(TAG, "未知状态");
				}
				// The session pair chosen here matches the one sent to the backend for the same
				// platform.
				if (mLoginRet.platform == WeGame.WXPLATID) {
					sessionId = "hy_gameid";
					sessionType = "wc_actoken";
				} else {
					sessionId = "openid";
					sessionType = "kp_actoken";
				}
				// 请求支付
				UnipayGoodsRequest request = new UnipayGoodsRequest();
				request.offerId = appId; // 应用Id
				request.openId = mLoginRet.open_id;
				// The pay token: the access token for WeChat, or the type-2 token for QQ.
				request.openKey = getPayToken();
				request.sessionId = sessionId;
				request.sessionType = sessionType;
				request.zoneId = "1";
				request.pf = pf;
				request.pfKey = pfkey;
				request.acctType = "common";
				request.tokenType = 1;
				// Parsed on the worker thread from the backend reply's data.url_params.
				request.goodsTokenUrl = url_params;
				request.saveValue = "1";

				// 支付环境设置，test表示测试环境
				unipayAPI.setEnv("test");
				// 支付回调
				unipayAPI.LaunchPay(request, unipayStubCallBackPro);

				Log.e(TAG, "request.offerId =" + appId);
				Log.e(TAG, "sessionId =" + sessionId);
				Log.e(TAG, "sessionType =" + sessionType);
				Log.e(TAG, "pf =" + request.pf);
				Log.e(TAG, "goodsTokenUrl =" + url_params);

				break;
			}
			case SCONED_LOGIN: {
				// Lets the user pick QQ or WeChat; either button calls WGLogin, and its result
				// comes back through OnLoginNotify.
				new AlertDialog.Builder(mContext)
						.setTitle("登录")
						.setMessage("请选择登录方式")
						.setPositiveButton("QQ登录",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										WGPlatform
												.WGLogin(EPlatform.ePlatform_QQ);
										dialog.dismiss();

									}
								})
						.setNegativeButton("微信登录",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										WGPlatform
												.WGLogin(EPlatform.ePlatform_Weixin);
										dialog.dismiss();

									}
								}).create().show();

				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * Needs mLoginRet to be non-null. It takes the first QQ token of type 2, and returns an empty
	 * string when the platform is neither QQ nor WeChat or no such token exists.
	 */
	private String getPayToken() {
		String payToken = "";
		if (mLoginRet.platform == WeGame.WXPLATID) {
			payToken = mLoginRet.getAccessToken();
		} else if (mLoginRet.platform == WeGame.QQPLATID) {
			for (TokenRet token : mLoginRet.token) {
				// QQ支付需要使用TokenRet.type为2的token
				if (2 == token.type) {
					payToken = token.value;
					break;
				} // end if
			} // end for
		} // end if
		return payToken;
	}

	private void letUserLogout() {
		WGPlatform.WGLogout();
	}

	

	/**
	 * Reads the saved login record; a flag other than 0 maps to ePlatform_None, whatever platform
	 * the record names.
	 */
	public EPlatform getPlatform() {
		LoginRet loginRet = new LoginRet();
		WGPlatform.WGGetLoginRecord(loginRet);
		return (0 == loginRet.flag) ? EPlatform.getEnum(loginRet.platform)
				: EPlatform.ePlatform_None;
	}

	@Override
	protected void onActivityResult(int requestCode, int reseultCode,
			Intent data) {
		super.onActivityResult(requestCode, reseultCode, data);
		// Passes every activity result on to WGPlatform after the framework has handled it.
		WGPlatform.onActivityResult(requestCode, reseultCode, data);
		Logger.d("onActivityResult");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			mContext = this;
			
			Log.e(TAG, "1111111");

			Intent intent = getIntent();

			// Each extra is null when absent; money is later parsed as an integer in the payment
			// callback.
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
			// 支付登录模块
			MsdkBaseInfo msdkInfo = new MsdkBaseInfo();

			msdkInfo.qqAppId = qq_appid;
			msdkInfo.qqAppKey = qq_appkey;
			msdkInfo.wxAppId = wx_appid;
			msdkInfo.wxAppKey = wx_appkey;
			msdkInfo.offerId = appId;
			Log.e(TAG, "qq_appid " + qq_appid);
			Log.e(TAG, "wx_appid " + wx_appid);
			Log.e(TAG, "appid " + appId);

			// The observer is registered before WGLoginWithLocalInfo and handleCallback run, so
			// their login results reach mMsdkCallback.
			WGPlatform.Initialized(this, msdkInfo);
			WGPlatform.WGSetPermission(16777215);
			WGPlatform.WGSetObserver(mMsdkCallback);
		
			Log.e(TAG, "333333");
			WGPlatform.WGLoginWithLocalInfo();
			
			// handleCallback gets the launching Intent here and any later Intent in onNewIntent.
			WGPlatform.handleCallback(getIntent());

			Log.e(TAG, "444444");

		} catch (Exception e) {
			Log.e(TAG, "支付失败");
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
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
		WGPlatform.onPause();

		// Stored in seconds to match resumeTime in onResume.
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
		WGPlatform.onResume();

		long resumeTime = System.currentTimeMillis() / 1000;

		// Example: paused at 1000 s and resumed at 2900 s gives 1900 > 1800, so the local login is
		// retried; resumed at 2500 s gives 1500 and it is not.
		if (mPauseTime != 0 && resumeTime - mPauseTime > EXPIRE_TIME) {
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

		// A new UnipayPlugAPI is made and bound on each start and unbound in onStop, so the
		// binding lasts while the activity is started.
		unipayAPI = new UnipayPlugAPI(this);
		// 设置登录回调
		unipayAPI.setCallBack(unipayStubCallBack);
		unipayAPI.bindUnipayService();
	}

	@Override
	protected void onStop() {
		// Unbinds before super.onStop, pairing with the bind in onStart.
		unipayAPI.unbindUnipayService();
		super.onStop();
		Log.i("AndroidPaySample2222", "onStop");
	}

	/**
	 * Needs mContext from onCreate; the observer calls it for the flags about missing or
	 * unsupported clients and expired tickets.
	 */
	public static void printToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
	}

	// 登录回调
	IUnipayServiceCallBack.Stub unipayStubCallBack = new IUnipayServiceCallBack.Stub() {
		@Override
		public void UnipayCallBack(int resultCode, int payChannel,
				int payState, int providerState, int providerCode,
				String billNo, String saveType) throws RemoteException {
			Log.e(TAG, "登录回调");

			Log.e("UnipayPlugAPI", "UnipayCallBack" + "\n\nresultCode = "
					+ resultCode + "\npayChannel = " + payChannel
					+ "\npayState = " + payState + "\nproviderState = "
					+ providerState + "\nsavetype = " + saveType);
		}

		@Override
		public void UnipayNeedLogin() throws RemoteException {

			Log.e(TAG, "登录回调");

			Log.i("UnipayPlugAPI", "UnipayNeedLogin");
		}
	};
	// 支付回调
	IUnipayServiceCallBackPro.Stub unipayStubCallBackPro = new IUnipayServiceCallBackPro.Stub() {

		@Override
		public void UnipayCallBack(UnipayResponse response) throws RemoteException {
			Log.e(TAG, "支付回调");

			Log.e("UnipayPlugAPI", "UnipayCallBack" + "\n\nresultCode = "
					+ response.resultCode + "\npayChannel = " + response.payChannel
					+ "\npayState = " + response.payState + "\nproviderState = "
					+ response.provideState + "\nsavetype = " + response.extendInfo);
			if (mCb != null) {
				// resultCode 0 gives status 1 and an amount of money divided by 10 with integer
				// division, e.g. "60" gives "6" and "65" also gives "6"; any other code gives
				// status 2 and an empty amount. money has to be an integer string here.
				mCb.InnerResult(response.resultCode == 0 ? 1 : 2, new ArrayList<String>(Arrays.asList(chargeid,
						response.resultCode == 0 ? Integer.parseInt(money) / 10 + "" : "", "", "")));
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
	 * Static order and session state shared by the handler, its worker threads and the callbacks.
	 * onCreate and OnLoginNotify fill it and later steps read it, so a new launch overwrites the
	 * values of the one before.
	 */
	public static String chargeid;
	public static String goodname;
	public static String price;
	public static String money;
	public static String qq_appid;
	public static String qq_appkey;
	public static String wx_appid;
	public static String wx_appkey;
	public static String url_params;
	public static String qq_openid;
	public static String qq_accesstoken;
	public static String qq_paytoken;
	public static String wx_openid;
	public static String wx_accesstoken;
	public static String wx_paytoken;
	public static String pf;
	public static String pfkey;
	public static String sessionId;
	public static String sessionType;
	public static String debug;
}
