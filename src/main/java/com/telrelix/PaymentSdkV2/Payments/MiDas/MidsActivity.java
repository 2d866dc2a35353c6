/*
 * Connects a Unity game activity to MSDK login for QQ and Weixin and to Unipay payment. onCreate
 * reads app ids and keys from the asset properties file "cha.chg" and initializes WGPlatform with
 * mMsdkCallback as its observer. onStart binds the Unipay service and onStop unbinds it. A
 * purchase is staged by set_url, which stores the item fields and sets ispay. A successful login
 * with ispay set copies the login's openid, tokens, pf and pfkey into static fields and posts a
 * login message to mHandler. The handler fetches url_params from the server on a worker thread,
 * then posts PAYMENT, which builds a UnipayGoodsRequest and launches pay. Outcomes reach
 * PaymentConfig.InnerResult with 1 for success or 2 for failure, plus four strings.
 */
package com.telrelix.PaymentSdkV2.Payments.MiDas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.telrelix.PaymentSdkV2.Logic.NetworkManager;
import com.telrelix.PaymentSdkV2.Logic.PaymentConfig;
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
import com.tencent.tauth.Tencent;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBack;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBackPro;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tencent.unipay.plugsdk.UnipayResponse;
import com.tencent.unipay.request.UnipayGoodsRequest;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All shared state is static so the main-looper handler and the static Unipay callback can reach
 * it without an instance. A second purchase staged before the first finishes overwrites the same
 * fields.
 */
public class MidsActivity extends UnityPlayerActivity {
	/**
	 * Assigned in onCreate and used as the Context for NetworkManager, dialogs and toasts, so none
	 * of those can run before onCreate.
	 */
	public static Context con;
	static String TAG = "MidsActivity";
	/**
	 * set_url sets this flag. A successful login continues into a goods-URL fetch only while it is
	 * true. It is cleared when a fetch fails to parse and right after LaunchPay.
	 */
	public static boolean ispay = false;
	/**
	 * getProperties and isInstall get the AssetManager and PackageManager from this field. Before
	 * onCreate assigns it, getProperties returns null and the getters then dereference that null.
	 */
	private static Activity mActivity = null;
	/**
	 * A new instance is created and bound in every onStart and unbound in onStop, so pay and the
	 * PAYMENT branch need the activity to be started.
	 */
	static UnipayPlugAPI unipayAPI = null;
	private static MidsActivity mInstance = null;
	/**
	 * chargeid, money, goodname and debug are staged by set_url and read later by the fetch
	 * threads and the payment callback.
	 */
	public static String chargeid;
	public static String debug;
	public static String money;
	public static String goodname;
	public static String price;
	public static String qq_appid;
	public static String qq_appkey;

	/**
	 * Reads the properties file only when the cached value is null or empty, because
	 * TextUtils.isEmpty covers both cases. If the key is missing, the field stays null and the
	 * file is read again on the next call.
	 */
	public static String getqq_appid() {
		if (TextUtils.isEmpty(qq_appid))
			qq_appid = getProperties().getProperty("qq_appid");

		return qq_appid;
	}

	/**
	 * Uses the same lazy lookup as getqq_appid, with the key "qq_appkey".
	 */
	public static String getqq_appkey() {
		if (TextUtils.isEmpty(qq_appkey))
			qq_appkey = getProperties().getProperty("qq_appkey");

		return qq_appkey;
	}

	public static String wx_appid;
	public static String wx_appkey;

	/**
	 * Uses the same lazy lookup, with the key "wx_appid".
	 */
	public static String getwx_appid() {
		if (TextUtils.isEmpty(wx_appid))
			wx_appid = getProperties().getProperty("wx_appid");

		return wx_appid;
	}

	/**
	 * Uses the same lazy lookup, with the key "wx_appkey".
	 */
	public static String getwx_appkey() {
		if (TextUtils.isEmpty(wx_appkey))
			wx_appkey = getProperties().getProperty("wx_appkey");

		return wx_appkey;
	}

	public static String appId;
	public static String appKey;

	/**
	 * Besides returning the value, this fills appId, which the fetch threads and payment requests
	 * read directly. They see null until this has run, as it does in onCreate.
	 */
	public static String get_appid() {
		if (TextUtils.isEmpty(appId))
			appId = getProperties().getProperty("appid");

		return appId;
	}

	/**
	 * what codes for mHandler. LOGIN_FAILD has no case in the handler's switch, so a message with
	 * that code does nothing there.
	 */
	private static final int LOGIN_SUCCESS_QQ = 1;
	private static final int LOGIN_SUCCESS_WX = 2;
	private static final int LOGIN_FAILD = 3;
	private static final int PAYMENT = 4;
	private static final int SCONED_LOGIN = 5;
	/**
	 * Holds data.url_params from the last parsed server response and becomes the request's
	 * goodsTokenUrl.
	 */
	public static String url_params;
	/**
	 * The qq_* and wx_* credentials are copied from the login result in OnLoginNotify before a
	 * LOGIN_SUCCESS message is posted.
	 */
	public static String qq_openid;
	public static String qq_accesstoken;
	public static String qq_paytoken;
	public static String wx_openid;
	public static String wx_accesstoken;
	public static String wx_paytoken;
	/**
	 * Both platforms share pf and pfkey, so each successful paying login overwrites them.
	 */
	public static String pf;
	public static String pfkey;
	/**
	 * Chosen before each LaunchPay from mLoginRet.platform: Weixin uses "hy_gameid"/"wc_actoken",
	 * and any other platform uses "openid"/"kp_actoken".
	 */
	public static String sessionId;
	public static String sessionType;

	/**
	 * Posts the QQ credentials and item to the server on a new thread, which writes
	 * data.url_params into the static field. The method returns url_params as it stands when
	 * start() returns, which is the value left by an earlier fetch (null at first), since the
	 * thread writes it later.
	 */
	public static String getqq_url(final String chargeid, final String money, final String goodname, final String dubug) {
		Thread thread = new Thread() {
			public void run() {
				NetworkManager nm = new NetworkManager(con);
				nm.addUrlNameValuePair("gameid", PaymentJoy.getgameid());
				nm.addUrlNameValuePair("channid", PaymentJoy.getcid());
				nm.addUrlNameValuePair("version", "1");

				nm.addUrlNameValuePair("session_id", "openid");
				nm.addUrlNameValuePair("session_type", "kp_actoken");
				nm.addUrlNameValuePair("openid", qq_openid);
				nm.addUrlNameValuePair("openkey", qq_accesstoken);
				nm.addUrlNameValuePair("pay_token", qq_paytoken);

				nm.addUrlNameValuePair("appid", appId);
				// Format is id*price*count, with the count fixed at 1. For example, chargeid "101"
				// and money "60" give "101*60*1".
				nm.addUrlNameValuePair("payitem", chargeid + "*" + money + "*" + 1);
				// The item name is sent twice. For example, "Gem" becomes "Gem*Gem".
				nm.addUrlNameValuePair("goodsmeta", goodname + "*" + goodname);
				nm.addUrlNameValuePair("pf", pf);
				nm.addUrlNameValuePair("pfkey", pfkey);
				nm.addUrlNameValuePair("zoneid", "1");
				nm.addUrlNameValuePair("appmode", "1");
				nm.addUrlNameValuePair("debug", dubug);

				String url = "https://netuser.example/single_tencent/getbuygoodsurl";
				// The request runs on this worker thread, not the main looper.
				String uuc_resultcode = nm.SendAndWaitResponse(url);
				Log.e(TAG, "uuc_resultcode ==" + uuc_resultcode);
				try {
					// A body that is not JSON, or that lacks data or url_params, throws
					// JSONException. The exception is only printed here, and url_params keeps its
					// previous value.
					JSONObject obj = new JSONObject(uuc_resultcode);
					JSONObject fromStringObject = obj.getJSONObject("data");

					url_params = fromStringObject.getString("url_params");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};
		thread.start();
		return url_params;
	}

	/**
	 * Stores the purchase for later readers and sets ispay. It must run before the login
	 * notification so OnLoginNotify goes on to the goods-URL fetch.
	 */
	public static void set_url(final String chargeid, final String money, final String goodname, final String dubug,
			final boolean ispay) {
		MidsActivity.chargeid = chargeid;
		MidsActivity.money = money;
		MidsActivity.goodname = goodname;
		MidsActivity.debug = dubug;
		MidsActivity.ispay = ispay;
	}

	/**
	 * Works like getqq_url but sends the Weixin credentials with session "hy_gameid"/"wc_actoken".
	 * It returns url_params under the same timing.
	 */
	public static String getwx_url(final String chargeid, final String money, final String goodname, final String dubug) {
		Thread thread = new Thread() {
			public void run() {
				NetworkManager nm = new NetworkManager(con);
				nm.addUrlNameValuePair("gameid", PaymentJoy.getgameid());
				nm.addUrlNameValuePair("channid", PaymentJoy.getcid());
				nm.addUrlNameValuePair("version", "1");

				nm.addUrlNameValuePair("session_id", "hy_gameid");
				nm.addUrlNameValuePair("session_type", "wc_actoken");
				nm.addUrlNameValuePair("openid", wx_openid);
				nm.addUrlNameValuePair("openkey", wx_accesstoken);
				nm.addUrlNameValuePair("pay_token", wx_paytoken);

				nm.addUrlNameValuePair("appid", appId);
				nm.addUrlNameValuePair("payitem", chargeid + "*" + money + "*" + 1);
				nm.addUrlNameValuePair("goodsmeta", goodname + "*" + goodname);
				nm.addUrlNameValuePair("pf", pf);
				nm.addUrlNameValuePair("pfkey", pfkey);
				nm.addUrlNameValuePair("zoneid", "1");
				nm.addUrlNameValuePair("appmode", "1");
				nm.addUrlNameValuePair("debug", dubug);

				String url = "https://netuser.example/single_tencent/getbuygoodsurl";
				String uuc_resultcode = nm.SendAndWaitResponse(url);
				try {
					JSONObject obj = new JSONObject(uuc_resultcode);
					JSONObject fromStringObject = obj.getJSONObject("data");

					url_params = fromStringObject.getString("url_params");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};
		thread.start();

		return url_params;
	}

	/**
	 * Needs mActivity, so it works only after onCreate.
	 */
	public static boolean isInstall() {
		return isAvilible(mActivity, "com.tencent.unipay");
	}

	/**
	 * 检测该包名所对应的应用是否存在
	 */
	private static boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		// Collects every installed package name and tests membership. If the list is null, the
		// name list stays empty and the result is false.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);
	}

	/**
	 * For Weixin it returns the access token. For QQ it returns the value of the first token whose
	 * type is 2. Any other platform, or QQ without such a token, gives "". mLoginRet is read
	 * without a null check, so this must follow a successful login.
	 */
	static String getPayToken() {
		if (mLoginRet.platform == WeGame.WXPLATID) {
			return mLoginRet.getAccessToken();
		} else if (mLoginRet.platform == WeGame.QQPLATID) {
			for (TokenRet token : mLoginRet.token) {
				if (2 == token.type) { // 2，支付token，使用qq时，保存qq的paytoken
					return token.value;
				}
			}
			return "";
		}
		return "";
	}

	/**
	 * Bound to the main looper, so dialogs and LaunchPay run on the UI thread. The worker threads
	 * post PAYMENT back here.
	 */
	static Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Builds the same request as getqq_url but uses the staged debug field. After parsing,
			// it chains into PAYMENT instead of returning.
			case LOGIN_SUCCESS_QQ: {
				Thread thread = new Thread() {
					public void run() {
						NetworkManager nm = new NetworkManager(con);
						nm.addUrlNameValuePair("gameid", PaymentJoy.getgameid());
						nm.addUrlNameValuePair("channid", PaymentJoy.getcid());
						nm.addUrlNameValuePair("version", "1");

						nm.addUrlNameValuePair("session_id", "openid");
						nm.addUrlNameValuePair("session_type", "kp_actoken");
						nm.addUrlNameValuePair("openid", qq_openid);
						nm.addUrlNameValuePair("openkey", qq_accesstoken);
						nm.addUrlNameValuePair("pay_token", qq_paytoken);

						nm.addUrlNameValuePair("appid", appId);
						nm.addUrlNameValuePair("payitem", chargeid + "*" + money + "*" + 1);
						nm.addUrlNameValuePair("goodsmeta", goodname + "*" + goodname);
						nm.addUrlNameValuePair("pf", pf);
						nm.addUrlNameValuePair("pfkey", pfkey);
						nm.addUrlNameValuePair("zoneid", "1");
						nm.addUrlNameValuePair("appmode", "1");
						nm.addUrlNameValuePair("debug", debug);

						String url = "https://netuser.example/single_tencent/getbuygoodsurl";
						String uuc_resultcode = nm.SendAndWaitResponse(url);
						Log.e(TAG, "uuc_resultcode ==" + uuc_resultcode);
						try {
							JSONObject obj = new JSONObject(uuc_resultcode);
							JSONObject fromStringObject = obj.getJSONObject("data");

							url_params = fromStringObject.getString("url_params");

							// Posting PAYMENT moves the launch back onto the main looper from this
							// worker thread.
							if (url_params != null) {
								mHandler.sendEmptyMessage(PAYMENT);

							}

						} catch (JSONException e) {
							e.printStackTrace();
							ispay = false;
							// Failure is reported as code 2 with the list [chargeid, "", "", ""].
							PaymentConfig.getInstance().InnerResult(2, new ArrayList<String>(Arrays.asList(chargeid, "", "", "")));
						}
					};
				};
				thread.start();

				break;
			}
			// Weixin counterpart of the QQ case, sending the wx_* credentials and the Weixin
			// session pair.
			case LOGIN_SUCCESS_WX: {
				Thread thread = new Thread() {
					public void run() {
						NetworkManager nm = new NetworkManager(con);
						nm.addUrlNameValuePair("gameid", PaymentJoy.getgameid());
						nm.addUrlNameValuePair("channid", PaymentJoy.getcid());
						nm.addUrlNameValuePair("version", "1");

						nm.addUrlNameValuePair("session_id", "hy_gameid");
						nm.addUrlNameValuePair("session_type", "wc_actoken");
						nm.addUrlNameValuePair("openid", wx_openid);
						nm.addUrlNameValuePair("openkey", wx_accesstoken);
						nm.addUrlNameValuePair("pay_token", wx_paytoken);

						nm.addUrlNameValuePair("appid", appId);
						nm.addUrlNameValuePair("payitem", chargeid + "*" + money + "*" + 1);
						nm.addUrlNameValuePair("goodsmeta", goodname + "*" + goodname);
						nm.addUrlNameValuePair("pf", pf);
						nm.addUrlNameValuePair("pfkey", pfkey);
						nm.addUrlNameValuePair("zoneid", "1");
						nm.addUrlNameValuePair("appmode", "1");
						nm.addUrlNameValuePair("debug", debug);

						String url = "https://netuser.example/single_tencent/getbuygoodsurl";
						String uuc_resultcode = nm.SendAndWaitResponse(url);
						try {
							JSONObject obj = new JSONObject(uuc_resultcode);
							JSONObject fromStringObject = obj.getJSONObject("data");

							url_params = fromStringObject.getString("url_params");

							if (url_params != null) {
								mHandler.sendEmptyMessage(PAYMENT);

							}

						} catch (JSONException e) {
							e.printStackTrace();
							ispay = false;
							PaymentConfig.getInstance().InnerResult(2, new ArrayList<String>(Arrays.asList(chargeid, "", "", "")));
						}
					};
				};
				thread.start();

				break;
			}
			case PAYMENT: {
				// getPlatform reads MSDK's stored login record on every call. mLoginRet is used
				// only to pick the session pair and open id.
				if (getPlatform() == EPlatform.ePlatform_QQ || getPlatform() == EPlatform.ePlatform_Weixin) {
					Log.e(TAG, "已登录直接进入支付模块");
					if (mLoginRet.platform == WeGame.WXPLATID) {
						sessionId = "hy_gameid";
						sessionType = "wc_actoken";
					} else {
						sessionId = "openid";
						sessionType = "kp_actoken";
					}

					UnipayGoodsRequest request = new UnipayGoodsRequest();
					// 必填
					request.offerId = appId;
					// 必填
					request.openId = mLoginRet.open_id;
					// 必填
					request.openKey = getPayToken();
					// 必填
					request.sessionId = sessionId;
					// 必填
					request.sessionType = sessionType;
					// 必填
					// 请向业务侧的后台求助： 游戏的区组， 若无分区，则赋值为"1"
					request.zoneId = "1";
					request.pf = pf;
					request.pfKey = pfkey;
					// 非必填
					// 根据业务侧需求填写
					request.acctType = "common";

					// tokenType 1 tells Unipay to use goodsTokenUrl, which is the url_params
					// fetched just before.
					request.tokenType = 1;
					request.goodsTokenUrl = url_params;

					request.saveValue = "1";

					// 拉起支付支付流程
					unipayAPI.LaunchPay(request, unipayStubCallBackPro);

					// Cleared once LaunchPay is called, so later login notifications do not start
					// another fetch. The outcome arrives in unipayStubCallBackPro.
					ispay = false;
				} else if (getPlatform() == EPlatform.ePlatform_None) {
					// With no stored record, this starts a new login on the platform of the last
					// mLoginRet and reports failure 2 at once. ispay is left as it was, so if it
					// is still true, a successful login from this call runs the fetch again.
					Log.e(TAG, "重新登录直接进入支付模块");

					if (mLoginRet.platform == WeGame.WXPLATID) {
						WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
					} else {
						WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
					}

					ArrayList<String> lr = new ArrayList<String>();
					lr.add(chargeid);
					lr.add("");
					lr.add("");
					lr.add("");
					PaymentConfig.getInstance().InnerResult(2, lr);

				} else {
					Log.e(TAG, "未知状态");
					ArrayList<String> lr = new ArrayList<String>();
					lr.add(chargeid);
					lr.add("");
					lr.add("");
					lr.add("");
					PaymentConfig.getInstance().InnerResult(2, lr);

				}

				break;
			}
			// Shows the same two-button chooser as login, but this one can be cancelled. The
			// choice returns through mMsdkCallback.
			case SCONED_LOGIN: {
				new AlertDialog.Builder(con).setTitle("登录").setMessage("请选择登录方式")
						.setPositiveButton("QQ登录", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
								dialog.dismiss();
							}
						}).setNegativeButton("微信登录", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
								dialog.dismiss();
							}
						}).create().show();
				break;
			}
			}
		}
	};

	/**
	 * 将asset文件夹下apk文件copy到安卓系统中
	 */
	public static boolean copyApkFromAssets(Context context, String fileName, String path) {
		// Copies the asset in 1024-byte chunks until read returns -1. For example, a 2500-byte
		// asset is written as 1024, 1024 and 452 bytes. createNewFile leaves an existing file and
		// FileOutputStream truncates it. Any IOException, including a missing parent directory,
		// returns false.
		try (InputStream stream = context.getAssets().open(fileName)) {
			File file = new File(path);
			file.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(file)) {
				byte[] temp = new byte[1024];
				int i = 0;
				while ((i = stream.read(temp)) > 0) {
					fos.write(temp, 0, i);
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reopens and parses "cha.chg" on every call, without caching. Any exception, including a
	 * missing asset or a null mActivity, yields null. Caching is left to the getters.
	 */
	private static Properties getProperties() {
		InputStream in = null;
		Properties properties = null;
		try {
			AssetManager assetManager = mActivity.getAssets();
			in = assetManager.open("cha.chg");
			properties = new Properties();
			properties.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			properties = null;
		}

		return properties;

	}

	/**
	 * Uses con, so it needs onCreate to have run. OnLoginNotify uses it to show login errors.
	 */
	public static void printToast(String str) {
		Toast toast = Toast.makeText(con, str, Toast.LENGTH_LONG);
		toast.show();
	}

	private Tencent mTencent = null;
	/**
	 * Set by a flag-0 login and cleared on flag -2. It is refreshed from the stored record on flag
	 * 2005 and on wake-up, and only when that record's flag is 0.
	 */
	static LoginRet mLoginRet;
	private long pauseTime = 0L;
	/**
	 * In seconds, to match mPauseTime, which is computed as milliseconds divided by 1000.
	 */
	private static final long EXPIRE_TIME = 1800L; // 过期时为半小时

	/**
	 * The user must pick a platform because the dialog can't be cancelled or dismissed by touching
	 * outside. The login result arrives through mMsdkCallback.
	 */
	public static void login() {
		AlertDialog mDialog = new AlertDialog.Builder(con).setTitle("登录").setMessage("请选择登录方式").setCancelable(false)
				.setPositiveButton("QQ登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
						dialog.dismiss();
					}
				}).setNegativeButton("微信登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
						dialog.dismiss();
					}
				}).create();
		mDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		mDialog.show();
	}

	/**
	 * Builds the same request as the PAYMENT branch but skips the platform check and leaves ispay
	 * unchanged. It needs mLoginRet, appId and url_params to be set already.
	 */
	public static void pay() {
		if (mLoginRet.platform == WeGame.WXPLATID) {
			sessionId = "hy_gameid";
			sessionType = "wc_actoken";
		} else {
			sessionId = "openid";
			sessionType = "kp_actoken";
		}
		UnipayGoodsRequest request = new UnipayGoodsRequest();
		// 必填
		request.offerId = appId;
		// 必填
		request.openId = mLoginRet.open_id;
		// 必填
		request.openKey = getPayToken();
		// 必填
		request.sessionId = sessionId;
		// 必填
		request.sessionType = sessionType;
		// 必填
		// 请向业务侧的后台求助： 游戏的区组， 若无分区，则赋值为"1"
		request.zoneId = "1";
		// 必填
		// 用户支付的环境
		request.pf = pf;
		request.pfKey = pfkey;
		// 非必填
		// 根据业务侧需求填写
		request.acctType = "common";
		// 道具购买
		request.tokenType = 1;
		// 道具购买，服务器下发buy_goods_url
		request.goodsTokenUrl = url_params;

		request.saveValue = "1";

		// 拉起支付支付流程
		unipayAPI.LaunchPay(request, unipayStubCallBackPro);

	}

	/**
	 * Fills a fresh LoginRet from MSDK's stored record. Flag 0 maps the record's platform to an
	 * EPlatform, and any other flag gives ePlatform_None. mLoginRet is left untouched.
	 */
	public static EPlatform getPlatform() {
		LoginRet loginRequest = new LoginRet();
		WGPlatform.WGGetLoginRecord(loginRequest);
		if (loginRequest.flag == 0) {
			return EPlatform.getEnum(loginRequest.platform);
		} else {
			return EPlatform.ePlatform_None;
		}
	}

	/**
	 * Registered in onCreate. It keeps mLoginRet current and, while ispay is set, starts the
	 * payment chain.
	 */
	WGPlatformObserver mMsdkCallback = new WGPlatformObserver() {
		public void OnLoginNotify(LoginRet loginRet) {
			Log.e(TAG, "OnLoginNotify");
			Log.e(TAG, "OnLoginNotify ==" + loginRet.flag);
			// 游戏自己处理回调结果
			ArrayList<String> lr;
			switch (loginRet.flag) {
			case -2:
				// 授权失败
				Log.e(TAG, "授权失败 进入回调");
				mLoginRet = null;
				Log.e(TAG, "2222222");
				break;
			case 0:
				// 授权成功, 保存登录信息
				Log.e(TAG, "授权成功 进入回调");
				mLoginRet = loginRet;
				// Without ispay, a successful login only stores mLoginRet and the flow stops here.
				if (mLoginRet.platform == WeGame.WXPLATID && ispay) {
					Log.e(TAG, "结束上一个activity");

					wx_openid = mLoginRet.open_id;
					wx_accesstoken = mLoginRet.getAccessToken();
					// getPayToken reads the mLoginRet assigned above, so that assignment must come
					// first.
					wx_paytoken = getPayToken();
					pf = mLoginRet.pf;
					pfkey = mLoginRet.pf_key;
					mHandler.sendEmptyMessage(LOGIN_SUCCESS_WX);
				} else if (mLoginRet.platform == WeGame.QQPLATID && ispay) {

					qq_openid = mLoginRet.open_id;
					qq_accesstoken = mLoginRet.getAccessToken();
					qq_paytoken = getPayToken();
					pf = mLoginRet.pf;
					pfkey = mLoginRet.pf_key;
					mHandler.sendEmptyMessage(LOGIN_SUCCESS_QQ);

				}
				break;
			case 1001:
			case 2002:
				// 用户中途取消
				printToast("用户取消登陆");
				// Login failures send four empty strings with code 2. Unlike payment failures,
				// they carry no chargeid.
				lr = new ArrayList<String>();
				lr.add("");
				lr.add("");
				lr.add("");
				lr.add("");
				PaymentConfig.getInstance().InnerResult(2, lr);
				break;
			case 1004:
				// 手q未安装
				printToast("您未安装手Q客户端");
				lr = new ArrayList<String>();
				lr.add("");
				lr.add("");
				lr.add("");
				lr.add("");
				PaymentConfig.getInstance().InnerResult(2, lr);
				break;
			case 1005:
				// 手q版本不支持
				printToast("手Q客户端不支持");
				lr = new ArrayList<String>();
				lr.add("");
				lr.add("");
				lr.add("");
				lr.add("");
				PaymentConfig.getInstance().InnerResult(2, lr);
				break;
			case 2000:
				// 微信未安装
				printToast("您未安装微信客户端");
				lr = new ArrayList<String>();
				lr.add("");
				lr.add("");
				lr.add("");
				lr.add("");
				PaymentConfig.getInstance().InnerResult(2, lr);
				break;
			case 2001:
				// 微信版本不支持
				printToast("微信客户端不支持");
				lr = new ArrayList<String>();
				lr.add("");
				lr.add("");
				lr.add("");
				lr.add("");
				PaymentConfig.getInstance().InnerResult(2, lr);
				break;
			case 2003:
				// 用户拒绝微信授权
				printToast("用户拒绝微信授权");
				lr = new ArrayList<String>();
				lr.add("");
				lr.add("");
				lr.add("");
				lr.add("");
				PaymentConfig.getInstance().InnerResult(2, lr);
				break;
			case 2005:
				// 重新读取本地登录记录
				LoginRet ret = new LoginRet();
				WGPlatform.WGGetLoginRecord(ret);
				if (ret.flag == 0) {
					// If the stored record's flag is not 0, the previous mLoginRet is kept.
					mLoginRet = ret;
				}
				break;
			case 2006:
				printToast("票据过期，请重新登陆");
				lr = new ArrayList<String>();
				lr.add("");
				lr.add("");
				lr.add("");
				lr.add("");
				PaymentConfig.getInstance().InnerResult(2, lr);
				break;
			default:
				// 其他错误
				lr = new ArrayList<String>();
				lr.add("");
				lr.add("");
				lr.add("");
				lr.add("");
				PaymentConfig.getInstance().InnerResult(2, lr);
				printToast("登陆失败");
				break;
			}
		};

		@Override
		public void OnWakeupNotify(WakeupRet wakeupRet) {
			Log.e(TAG, "OnWakeupNotify");
			Log.e(TAG, "OnWakeupNotify ==" + wakeupRet.flag);
			// Only flags 0 and 3004 refresh mLoginRet from the stored record. Every other wake-up
			// flag is only logged.
			switch (wakeupRet.flag) {
			case 0:
			case 3004: {
				// 来自拉起
				LoginRet ret = new LoginRet();
				WGPlatform.WGGetLoginRecord(ret);
				if (ret.flag == 0) {

					mLoginRet = ret;
				}
				break;
			}

			}
		};

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results to WGPlatform so platform authorization replies can reach
		// mMsdkCallback.
		WGPlatform.onActivityResult(requestCode, resultCode, data);
		Logger.d("onActivityResult");
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mActivity must be assigned before the getters run, because getProperties reads assets
		// through it. WGPlatform is initialized before the observer is set and local login is
		// tried. handleCallback then processes the intent that launched the activity.
		super.onCreate(savedInstanceState);
		mActivity = this;
		con = this;

		MsdkBaseInfo baseInfo = new MsdkBaseInfo();
		baseInfo.qqAppId = getqq_appid();
		baseInfo.qqAppKey = getqq_appkey();
		baseInfo.wxAppId = getwx_appid();
		baseInfo.wxAppKey = getwx_appkey();
		baseInfo.offerId = get_appid();

		Log.e(TAG, "qqAppId=" + getqq_appid());
		// Logs whether each key is present instead of printing the key.
		Log.e(TAG, "qqAppKey set=" + !TextUtils.isEmpty(getqq_appkey()));
		Log.e(TAG, "wxAppId=" + getwx_appid());
		Log.e(TAG, "wxAppKey set=" + !TextUtils.isEmpty(getwx_appkey()));
		Log.e(TAG, "offerId=" + get_appid());

		WGPlatform.Initialized(this, baseInfo);
		Log.e(TAG, "qwe1");
		// 申请全部权限
		WGPlatform.WGSetPermission(16777215);
		Log.e(TAG, "qwe2");
		// 注册回调
		WGPlatform.WGSetObserver(mMsdkCallback);
		Log.e(TAG, "qwe3");
		// 自动登陆
		WGPlatform.WGLoginWithLocalInfo();// 尝试恢复上一次登陆态

		Log.e(TAG, "qwe4");
		// 拉起
		WGPlatform.handleCallback(getIntent());
		Log.e(TAG, "qwe5");
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WGPlatform.onDestory(this);
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		WGPlatform.handleCallback(intent);
	};

	@Override
	protected void onPause() {
		super.onPause();
		WGPlatform.onPause();
		// Stored in whole seconds, for comparison with EXPIRE_TIME in onResume.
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
		// 重新获得焦点时，如果跟上次暂停时间间隔超过半小时，启动自动登陆
		if (mPauseTime != 0 && System.currentTimeMillis() / 1000 - mPauseTime > EXPIRE_TIME) {
			Logger.d("MsdkStart", "start auto login");
			WGPlatform.WGLoginWithLocalInfo();
		} else {
			Logger.d("MsdkStart", "do not start auto login");
		}

	}

	/**
	 * onStart registers this listener with setCallBack. Its two methods only log.
	 */
	IUnipayServiceCallBack.Stub unipayStubCallBack = new IUnipayServiceCallBack.Stub() {

		@Override
		public void UnipayCallBack(int resultCode, int payChannel, int payState, int providerState, int extendInfo,
				String resultMsg, String saveValue) throws RemoteException {

			Log.e(TAG, "登录回调");

			Log.e("UnipayPlugAPI", "UnipayCallBack \n\nresultCode = " + resultCode + "\npayChannel = " + payChannel
					+ "\npayState = " + payState + "\nproviderState = " + providerState + "\nsavetype = " + saveValue);

		}

		@Override
		public void UnipayNeedLogin() throws RemoteException {
			Log.e(TAG, "登录回调");

			Log.i("UnipayPlugAPI", "UnipayNeedLogin");

		}
	};

	/**
	 * LaunchPay receives this callback. resultCode 0 reports success 1 with [chargeid, money/10,
	 * "", ""]. Integer division applies, so "60" and "65" both give "6". Any other code reports
	 * failure 2 with chargeid.
	 */
	static IUnipayServiceCallBackPro.Stub unipayStubCallBackPro = new IUnipayServiceCallBackPro.Stub() {

		@Override
		public void UnipayCallBack(UnipayResponse response) throws RemoteException {
			Log.e(TAG, "支付回调");
			{
				Log.e("UnipayPlugAPI", "UnipayCallBack \n\nresultCode = " + response.resultCode + "\npayChannel = "
						+ response.payChannel + "\npayState = " + response.payState + "\nproviderState = "
						+ response.provideState + "\nsavetype = " + response.extendInfo);

				if (response.resultCode == 0) {
					ArrayList<String> lr = new ArrayList<String>();
					lr.add(chargeid);
					lr.add(Integer.parseInt(money) / 10 + "");
					lr.add("");
					lr.add("");
					PaymentConfig.getInstance().InnerResult(1, lr);
				} else {

					ArrayList<String> lr = new ArrayList<String>();
					lr.add(chargeid);
					lr.add("");
					lr.add("");
					lr.add("");
					PaymentConfig.getInstance().InnerResult(2, lr);
				}

			}

		}

		@Override
		public void UnipayNeedLogin() throws RemoteException {
			Log.e(TAG, "支付回调");
			Log.i("UnipayPlugAPI", "UnipayNeedLogin");

		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("AndroidPaySample", "onStart");

		// 初始化midas的api
		unipayAPI = new UnipayPlugAPI(this);

		// 设置回调服务
		unipayAPI.setCallBack(unipayStubCallBack);

		// 绑定Unipay服务
		unipayAPI.bindUnipayService();
	}

	@Override
	protected void onStop() {
		super.onStop();
		WGPlatform.onStop();
		// 解绑Unipay服务
		unipayAPI.unbindUnipayService();
		Log.i("AndroidPaySample2222", "onStop");
	}

	/**
	 * Stays 0 until the first onPause, which onResume treats as never paused.
	 */
	private long mPauseTime;

}
