/*
 * Routes one purchase either to an SMS charge screen or to a Matrix login-then-pay flow, and
 * reports the outcome through PaymentConfig.InnerResult. Pay chooses the SMS path (starting
 * paydxrecord11 with a Bundle) when the spend totals and the price are under their limits.
 * Otherwise it logs in through doSdkLogin, unless pay_id is already known. On login,
 * mLoginCallback sends the access token to the server on a worker thread, stores the returned id
 * in pay_id, and posts message 1 to mHandler, which runs doSdkPay on the main looper. mPayCallback
 * then maps error_code to result 1 (success) or 2 (failure). initPay must run before Pay, and
 * pay_id, gameInfo, mIndex and sprice are shared state read by later steps.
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
import com.telrelix.PaymentSdkV2.Payments.DX.paydxrecord11;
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
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDX extends PaymentPayImp{

	/**
	 * Set only by initPay; every intent, toast, network call and limit lookup uses it, so Pay
	 * before initPay fails.
	 */
	private Context mContext = null;
	
	private String mChannelId=null;
	
	private String mCpId=null;
	
	private PaymentInnerCb mCb=null;
	
	private String TAG ="PaymentDX";
	
	protected String mAccessToken = null;
	
	protected boolean mIsLandscape;
	
	private boolean mIsInOffline = false;
	
	protected QihooUserInfo mQihooUserInfo;
	
	protected static boolean isAccessTokenValid = true;
	
	protected static boolean isQTValid = true;
	
	private String smsCode;
	
	/**
	 * Filled by Pay splitting its str argument on "!": indices 0 to 3 feed the SMS bundle, while
	 * 4, 5 and 6 give product name, app name and amount for the SDK path, so "a!b!c!d!e!f!g"
	 * covers both paths.
	 */
	public static String[] gameInfo;

	/**
	 * Charge id passed to Pay, sent as the first element of every result list.
	 */
	private  String mIndex;
	
	/**
	 * Price taken from reserves[1], reported as the second element only on a successful SDK
	 * payment.
	 */
	private String sprice;

	private String[] reserves;

	private String smsNumber;

	private String smsprice;
    
	private static String billingindex;
	
	/**
     * 登录回调
     */
    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
        
        // A cancelled login ends the purchase with result 2 and the list [mIndex, "", "", ""], the
        // same failure shape used throughout.
        @Override
        public void onFinished(String data) {
            if (isCancelLogin(data)) {
            	ArrayList<String> strlist = new ArrayList<String>();
    			strlist.add(mIndex);
    			strlist.add("");
    			strlist.add("");
    			strlist.add("");
    			PaymentConfig.getInstance().InnerResult(2, strlist);
            } else {
                mIsInOffline = false;
                // Null when the reply lacks a "data" object or its "access_token", which falls
                // into the failure branch below.
                mAccessToken = parseAccessTokenFromLoginResult(data);
                if (!TextUtils.isEmpty(mAccessToken)) {
    				// The server exchange runs off the main thread, and the result reaches the UI
    				// thread only through mHandler.
    				new Thread() {
    					@Override
    					public void run() {
    						NetworkManager nM = new NetworkManager(mContext);
    						nM.addUrlNameValuePair("access_token",mAccessToken);
    						String _resultcode = nM.SendAndWaitResponse("http://netuser.vendor.example/single_qihoo/login");
    						Log.e(TAG, "uuc_resultcode ==" + _resultcode);
    						try {
    							JSONObject _jo = new JSONObject(_resultcode);
    							// getString throws when "id" is absent, so a reply without it
    							// lands in the catch and reports failure instead of paying.
    							pay_id = _jo.getString("id");
    							Log.e(TAG, "pay_id ==" + pay_id);
    							if(pay_id!=null){
    								// Message 1 is the only code mHandler acts on, so doSdkPay
    								// starts on the main looper.
    								mHandler.sendEmptyMessage(1);
    							}
    						} catch (JSONException e) {
    							e.printStackTrace();
    							PaymentConfig.getInstance().InnerResult(2, new ArrayList<String>(Arrays.asList(mIndex, "", "", "")));
    						}
    					}
    				}.start();

    			} else {
    				// An empty token gives the failure result and a long toast, and no server call
    				// is made.
    				ArrayList<String> strlist = new ArrayList<String>();
        			strlist.add(mIndex);
        			strlist.add("");
        			strlist.add("");
        			strlist.add("");
        			PaymentConfig.getInstance().InnerResult(2, strlist);
    				Toast.makeText(mContext, "获取access_token失败!",
    						Toast.LENGTH_LONG).show();
    			}
                 
            }
        }
    };
    
    /**
     * Bound to the main looper so that work started from the login thread can open SDK activities
     * on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				doSdkPay(mQihooUserInfo, false);
				break;
			}

		};
	};
	/**
	 * Written by the login thread, and a nonempty value lets Pay skip login. getQihooPay sends it
	 * as the user id.
	 */
	private String pay_id;
    
    /**
     * Empty data reports nothing, and a JSON parse error is only logged. An error_code outside the
     * listed cases matches no branch and also reports nothing.
     */
    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
        public void onFinished(String data) {
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject json = new JSONObject(data);
                    int errorCode = json.optInt("error_code");
                    Log.e(TAG, "errorCode ==" + errorCode);
                    ArrayList<String> strlist = new ArrayList<String>();
        			switch (errorCode) {
        			// Success: result 1 with [mIndex, sprice, "", ""], for example [id, "30", "",
        			// ""] when reserves[1] was "30".
        			case 0:
        				strlist.add(mIndex);
        				strlist.add(sprice);
        				strlist.add("");
        				strlist.add("");
        				PaymentConfig.getInstance().InnerResult(1, strlist);
        				break;
        			// Every other listed code, including 4010201 and 4009911 below, gives result 2
        			// with the blank failure list.
        			case -1:
        			case 1:
        				String errorMsg = json.optString("error_msg");
        				strlist.add(mIndex);
        				strlist.add("");
        				strlist.add("");
        				strlist.add("");
        				PaymentConfig.getInstance().InnerResult(2, strlist);
        				break;
        			case -2:
        				errorMsg = json.optString("error_msg");
        				strlist.add(mIndex);
        				strlist.add("");
        				strlist.add("");
        				strlist.add("");
        				PaymentConfig.getInstance().InnerResult(2, strlist);
        				break;
        			case 4010201:
        				strlist.add(mIndex);
        				strlist.add("");
        				strlist.add("");
        				strlist.add("");
        				PaymentConfig.getInstance().InnerResult(2, strlist);
        				break;
        			case 4009911:
        				strlist.add(mIndex);
        				strlist.add("");
        				strlist.add("");
        				strlist.add("");
        				PaymentConfig.getInstance().InnerResult(2, strlist);
        				break;
        			}
        			
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
	
	@Override
	public void Final() {
		
	}

	/**
	 * Expects reserves to hold at least two entries with reserves[1] an integer string, since
	 * parseInt throws NumberFormatException otherwise.
	 */
	@Override
	public void Pay(String pt, String str, String id, String... reserves) {
		// The callback reaches the SMS activity through a static field, so it is set before that
		// activity is started.
		paydxrecord11.mCb=mCb;
		gameInfo = str.split("!");
		String gameID=PaymentJoy.getName();
		// Spend already recorded this month and today for this game, compared against the
		// Constants limits below.
		int cMonth = PaymentLimitBiz.getInstance(mContext).getMonthPrice(gameID);
		int cToday = PaymentLimitBiz.getInstance(mContext).getTodayPrice(gameID);
		int curMonth = Constants.todayPrice;
		this.reserves = reserves;
		mIndex = id;
		sprice = reserves[1];
		// The SMS path needs all three tests true, and the price test is strict: a price of "49"
		// can qualify, but "50" always goes to the SDK path.
		if(cMonth<Constants.curMonth && curMonth<Constants.curToday && Integer.parseInt(reserves[1])<50){
			// Joins gameInfo[0], the game id and the cid with underscores, e.g. "a_g_c" when they
			// are "a", "g" and "c".
			smsCode = gameInfo[0]+"_"+PaymentJoy.getgameid()+"_"+PaymentJoy.getcid();
			Intent intent = new Intent(mContext, paydxrecord11.class);
			Bundle bundle = new Bundle();
			bundle.putString("chargeid", id);
			bundle.putString("price", reserves[1]);//spirce
			bundle.putString("smsdesc", reserves[0]);//smsdesc
			bundle.putString("smsCode", smsCode);
			bundle.putString("smsnum", gameInfo[1]);
			bundle.putString("smsNumber", gameInfo[2]);
			bundle.putString("smsprice", gameInfo[3]);
			intent.putExtras(bundle);
			// Without a context the purchase is dropped after a log line, and no result is
			// reported.
			if(mContext!=null){
				mContext.startActivity(intent);
			}
			else{
				Log.e(TAG, "Activity is null !!!");
			}
		}
		else{
			// A known pay_id skips a second login, so repeat purchases go straight to payment.
			if(pay_id==null||pay_id.equals("")){
				doSdkLogin(false);
			}
			else{
				doSdkPay(mQihooUserInfo,false);
			}
		}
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
	 * Stores the context, CP id and callback, ignores Channel, and returns true in every case.
	 */
	@SuppressWarnings("unused")
	@Override
	public boolean initPay(Context cn, String CpId, String Channel,
			PaymentInnerCb cb) {
		
		mContext = cn;
		mCpId = CpId;
		mCb = cb;
		return true;
		
	}
	
	/**
	 * Starts the login UI, and the reply arrives asynchronously in mLoginCallback.
	 */
	protected void doSdkLogin(boolean isLandScape) {
        mIsInOffline = false;
        Intent mIntent = getLoginIntent(isLandScape);
        IDispatcherCallback mCallback = mLoginCallback;
        Matrix.execute(mContext, mIntent, mCallback);
    }
	
    /**
     * The price comes from gameInfo[6] because getQihooPayInfo is called with true, and the reply
     * goes to mPayCallback.
     */
    protected void doSdkPay(QihooUserInfo info, boolean isLandScape) {
        QihooPayInfo qihooPayInfo = getQihooPayInfo(true);
        Intent mIntent = getPayIntent(isLandScape, qihooPayInfo);
        mIntent.putExtra("function_code", 1025);
        Matrix.invokeActivity(mContext, mIntent, mPayCallback);
    }

	/**
	 * Login intent with function code 257: close icon shown, offline play off, auto-login switch
	 * hidden, and auto-login without UI off.
	 */
	private Intent getLoginIntent(boolean isLandScape) {
        Intent mIntent = new Intent(mContext, ContainerActivity.class);
        mIntent.putExtra("screen_orientation", isLandScape);
        mIntent.putExtra("function_code", 257);
        mIntent.putExtra("login_show_close_icon", true);
        mIntent.putExtra("support_offline", false);
        mIntent.putExtra("show_autologin_switch", false);
        mIntent.putExtra("hide_wellcom", false);
        mIntent.putExtra("ui_background_pictrue",
                "");
        mIntent.putExtra("ui_background_picture_in_assets",
                "");
        mIntent.putExtra("autologin_noui", false);
        mIntent.putExtra("show_dlg_on_failed_autologin", false);
        return mIntent;
    }

	/**
	 * A reply without "errno" counts as cancelled because optInt falls back to -1. Unparseable
	 * data returns false, so token parsing then yields null and the failure branch runs.
	 */
	private boolean isCancelLogin(String data) {
        boolean isCanceled = false;
        try {
            JSONObject json = new JSONObject(data);
            int errorCode = json.optInt("errno", -1);
            if (-1 == errorCode) {
                isCanceled = true;
                Toast.makeText(mContext, data, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {}
        return isCanceled;
    }

	/**
	 * Any missing key or parse error is swallowed after a stack trace, and null is returned.
	 */
	private String parseAccessTokenFromLoginResult(String data) {
        String token = null;
        try {
            JSONObject json = new JSONObject(data);
            JSONObject dataObj = json.getJSONObject("data");
            token = dataObj.getString("access_token");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return token;
    }
	
	/**
	 * Copies each QihooPayInfo field into the bundle under the key the container activity reads,
	 * along with function code 1025.
	 */
	protected Intent getPayIntent(boolean isLandScape,
			QihooPayInfo mQihooPayInfo) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation",
				isLandScape);
		bundle.putString("qihoo_user_id", mQihooPayInfo.getQihooUserId());
		bundle.putString("amount", mQihooPayInfo.getMoneyAmount());
		bundle.putString("rate", mQihooPayInfo.getExchangeRate());
		bundle.putString("product_name", mQihooPayInfo.getProductName());
		bundle.putString("product_id", mQihooPayInfo.getProductId());
		bundle.putString("notify_uri", mQihooPayInfo.getNotifyUri());
		bundle.putString("app_name", mQihooPayInfo.getAppName());
		bundle.putString("app_user_name", mQihooPayInfo.getAppUserName());
		bundle.putString("app_user_id", mQihooPayInfo.getAppUserId());
		bundle.putString("app_ext_1", mQihooPayInfo.getAppExt1());
		bundle.putString("app_ext_2", mQihooPayInfo.getAppExt2());
		bundle.putString("app_order_id", mQihooPayInfo.getAppOrderId());
		bundle.putInt("function_code", 1025);
		Intent mIntent = new Intent(mContext, ContainerActivity.class);

		mIntent.putExtras(bundle);

		return mIntent;
	}
	
	private boolean checkLoginInfo(QihooUserInfo mUserInfo) {
        boolean result = false;
        if (null != mUserInfo && mUserInfo.isValid()) {
            result = true;
        } else {
            Toast.makeText(mContext, "需要登录才能执行此操作",
                    Toast.LENGTH_SHORT).show();
        }
        return result;
    }
	
    /**
     * With hasPrice false the amount is "0", and with true it is gameInfo[6].
     */
    protected QihooPayInfo getQihooPayInfo(boolean hasPrice) {
        QihooPayInfo data;
        if (hasPrice) {
            data = getQihooPay(gameInfo[6]);
        } else {
            data = getQihooPay("0");
        }
        return data;
    }
	
	/**
	 * userId comes from pay_id, so this must run after login has set it, and productId is the
	 * charge id.
	 */
	private QihooPayInfo getQihooPay(String amounts) {
        String userId = pay_id;
        String amount = amounts;
        // Exchange rate sent as the string "10".
        String rate = "10";
        String productName = gameInfo[4];
        String productId = mIndex;
        String notifyUrl = "http://netuser.vendor.example/single_qihoo/notify";
        
        String appName = gameInfo[5];
        String appUserName = "wwww";
        String appUserId = "2123";
        String appExt1 = "1";
        String appExt2 = "2";
        Random ran=new Random(100);
        Random random=new Random(100);
        // Built by string concatenation, starting with the current time in milliseconds and
        // including PaymentJoy's cid and game id.
        String appOrderId = (String.valueOf(System.currentTimeMillis())+ran+PaymentJoy.getcid()+random+PaymentJoy.getgameid());

        
        QihooPayInfo mQihooPayInfo = new QihooPayInfo();
        mQihooPayInfo.setQihooUserId(userId);
        mQihooPayInfo.setMoneyAmount(amount);
        mQihooPayInfo.setExchangeRate(rate);
        mQihooPayInfo.setProductName(productName);
        mQihooPayInfo.setProductId(productId);
        mQihooPayInfo.setNotifyUri(notifyUrl);
        mQihooPayInfo.setAppName(appName);
        mQihooPayInfo.setAppUserName(appUserName);
        mQihooPayInfo.setAppUserId(appUserId);
        mQihooPayInfo.setAppExt1(appExt1);
        mQihooPayInfo.setAppExt2(appExt2);
        mQihooPayInfo.setAppOrderId(appOrderId);
        return mQihooPayInfo;
    }

    /**
     * Builds an order id from the current time and the device id.
     */
	public static String getorderid(Context context){
		String orderid="";
		SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMddHHmmss");
		Date curTime=new Date();
		orderid=formatter.format(curTime).toString();
        // getDeviceId needs the phone-state permission and is called twice: once for the log line
        // and once for the return value.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Log.e("orderid",orderid+tm.getDeviceId());
		return orderid+tm.getDeviceId();
	}
	
}
