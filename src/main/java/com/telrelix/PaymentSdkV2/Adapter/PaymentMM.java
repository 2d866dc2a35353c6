/*
 * Routes a purchase either to the MM purchase SDK or to the Qihoo game-center SDK, and reports the
 * outcome through PaymentConfig.InnerResult. initPay must run first: it keeps the context, builds
 * the IAP handler and listener, and initialises the MM Purchase singleton. Pay checks the monthly,
 * daily and per-order limits, then sends small orders to purchase.order and the rest to the Qihoo
 * pay screen, logging in first when no pay_id is known. The login callback trades the access token
 * for pay_id on a worker thread and hands control back to the main-looper handler, which opens the
 * pay screen. The pay callback then maps error_code to result 1 (success) or 2 (failure); the
 * order fields are static, so the most recent Pay call decides what a later callback reports.
 */
package com.telrelix.PaymentSdkV2.Adapter;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.telrelix.PaymentSdkV2.Payments.MM.IAPHandler;
import com.telrelix.PaymentSdkV2.Payments.MM.IAPListener;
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

import mm.purchasesdk.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMM extends PaymentPayImp
{
  private static String TAG = "PaymentMM";
  protected static boolean isAccessTokenValid = true;
  protected static boolean isQTValid = true;
  /**
   * Set by each Pay call and read by the callbacks when they build the four-item result list, so
   * overlapping payments all report whichever call came last.
   */
  private static String pricesc;
  private static String chargeIndex;
  private ProgressDialog dialog;
  protected String mAccessToken = null;
  private Context mContext;
  private boolean mIsInOffline = false;
  protected boolean mIsLandscape;
  protected QihooUserInfo mQihooUserInfo;
  /**
   * Qihoo user id returned by the login endpoint; once it is non-empty, Pay skips the login step
   * and opens the pay screen directly.
   */
  private String pay_id;
  /**
   * Comma-separated parts of Pay's price argument: index 1 is the product name, 2 the app name and
   * 3 the amount, so at least four parts are needed before a Qihoo payment.
   */
  public static String[] gameInfo;
  private PaymentInnerCb mCb;
  private IAPHandler iapHandler;
  private Purchase purchase;
  private IAPListener iapListener;
  
  private boolean checkLoginInfo(QihooUserInfo userInfo)
  {
    if ((userInfo == null) || (!userInfo.isValid()))
    {
      Toast.makeText(this.mContext, "需要登录才能执行此操作", Toast.LENGTH_SHORT).show();
      return false;
    }

    return true;
  }

  /**
   * Builds the intent that the Qihoo Matrix runs for login (function code 257), with offline login
   * and the auto-login UI turned off and a close icon shown.
   */
  private Intent getLoginIntent(boolean isLandscape) {
    Intent intent = new Intent(this.mContext, ContainerActivity.class);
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

  /**
   * Fills a QihooPayInfo from pay_id, the static chargeIndex and gameInfo, with fixed rate, user
   * and extension values; only the amount comes from the caller.
   */
  private QihooPayInfo getQihooPay(String amount) {
    String qihooUserId = this.pay_id;
    String rate = "10";
    String productName = gameInfo[1];
    String productId = chargeIndex;

    String notifyUrl = "http://api.example/single_qihoo/notify";

    String gameName = gameInfo[2];
    String userName = "wwww";

    String userId = "2123";
    String appExt1 = "1";
    String appExt2 = "2";

    Random ran1 = new Random(100L);
    Random ran2 = new Random(100L);
    // Joins the current millisecond time, the string form of the two Random objects, and the cid
    // and game id from PaymentJoy.
    String orderId = String.valueOf(System.currentTimeMillis()) + ran1.toString() + PaymentJoy.getcid() + ran2.toString() + PaymentJoy.getgameid();

    QihooPayInfo qihooPayInfo = new QihooPayInfo();
    qihooPayInfo.setQihooUserId(qihooUserId);
    qihooPayInfo.setMoneyAmount(amount);
    qihooPayInfo.setExchangeRate(rate);
    qihooPayInfo.setProductName(productName);
    qihooPayInfo.setProductId(productId);
    qihooPayInfo.setNotifyUri(notifyUrl);
    qihooPayInfo.setAppName(gameName);
    qihooPayInfo.setAppUserName(userName);
    qihooPayInfo.setAppUserId(userId);
    qihooPayInfo.setAppExt1(appExt1);
    qihooPayInfo.setAppExt2(appExt2);
    qihooPayInfo.setAppOrderId(orderId);
    return qihooPayInfo;
  }

  /**
   * Returns a 14-digit local timestamp followed by the device id from TelephonyManager, and logs
   * the result under the tag "orderid".
   */
  public static String getorderid(Context context)
  {
    String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    String imei = telephonyManager.getDeviceId();
    Log.e("orderid", time + imei);
    return time + imei;
  }

  /**
   * Treats the result as cancelled when the JSON has no errno or errno is -1, since optInt
   * defaults to -1, and shows the raw data as a toast. Text that isn't JSON falls through to
   * false, so the caller then tries to read a token from it.
   */
  private boolean isCancelLogin(String data)
  {
    try
    {
      int errno = new JSONObject(data).optInt("errno", -1);

      if (-1 == errno) {
        Toast.makeText(this.mContext, data, Toast.LENGTH_LONG).show();

        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * Returns data.access_token from the login JSON, or null when either key is missing or the text
   * isn't JSON.
   */
  private String parseAccessTokenFromLoginResult(String loginResult) {
    try {
      JSONObject data = new JSONObject(loginResult).getJSONObject("data");

      return data.getString("access_token");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Handles the Qihoo login result: a cancel or a missing token reports failure (code 2) for the
   * current chargeIndex, while a token starts the pay_id lookup.
   */
  private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
    public void onFinished(String data) {
      if (isCancelLogin(data)) {
        ArrayList<String> lists = new ArrayList<String>();
        lists.add(PaymentMM.chargeIndex);
        lists.add("");
        lists.add("");
        lists.add("");

        PaymentConfig.getInstance().InnerResult(2, lists);
      }
      else {
        mIsInOffline = false;
        mAccessToken = parseAccessTokenFromLoginResult(data);
        if (!TextUtils.isEmpty(mAccessToken)) {
          // Exchange the access token for the pay id off the main thread
          new Thread() {
            public void run() {
              String s = "http://api.example/single_qihoo/login";

              NetworkManager manager = new NetworkManager(mContext);
              manager.addUrlNameValuePair("access_token", mAccessToken);
              String response = manager.SendAndWaitResponse(s);
              Log.e(TAG, "uuc_resultcode ==" + response);
              try {
                // A reply that isn't JSON or has no "id" throws JSONException from getString and
                // reports failure; on success, message 1 moves the pay step back to the main
                // thread.
                JSONObject jsonObject = new JSONObject(response);
                pay_id = jsonObject.getString("id");
                Log.e(TAG, "pay_id ==" + pay_id);
                if (pay_id != null) {
                  mHandler.sendEmptyMessage(1);
                }
              } catch (JSONException e1) {
                e1.printStackTrace();
                PaymentConfig.getInstance().InnerResult(2, new ArrayList<String>(Arrays.asList(PaymentMM.chargeIndex, "", "", "")));
              }
            }
          }
          .start();
        }
        else
        {
          ArrayList<String> lists = new ArrayList<String>();
          lists.add(PaymentMM.chargeIndex);
          lists.add("");
          lists.add("");
          lists.add("");

          PaymentConfig.getInstance().InnerResult(2, lists);

          Toast.makeText(mContext, "获取access_token失败!", Toast.LENGTH_LONG).show();
        }
      }
    }
  };

  /**
   * Bound to the main looper, so doSdkPay, triggered from the login worker thread through message
   * 1, runs on the UI thread; other message codes are ignored.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper())
  {
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case 1:
        doSdkPay(mQihooUserInfo, false);
      }
    }
  };

  @Override
  public void doStart()
  {
    Log.e("PaymentMMsmsActivity", "onResume ==>");
  }

  @Override
  public void doStop()
  {
    Log.e("PaymentMMsmsActivity", "onPause ==>");
  }

  /**
   * Drops the callback and MM objects. A later Pay that takes the MM path then throws inside its
   * runnable, where the catch only prints the exception.
   */
  @Override
  public void doDestroy() {
    Log.e("PaymentMMsmsActivity", "onDestroy ==>");
    mCb = null;
    purchase = null;
    iapHandler = null;
    iapListener = null;
    System.gc();
  }

  @Override
  public void Final()
  {
  }

  /**
   * appKey must be "key,number": the part before the first comma is the MM app key and the next
   * part must parse as an int, otherwise the exception is caught and false is returned. A null
   * context only logs and still returns true, leaving the MM objects unset.
   */
  @Override
  public boolean initPay(Context context, String appId, String appKey, PaymentInnerCb cb)
  {
    try {
      if (context != null) {
        mContext = context;
        mCb = cb;
        iapHandler = new IAPHandler(this.mContext);
        iapListener = new IAPListener(this.mContext, this.iapHandler, this.mCb);
        purchase = Purchase.getInstance();

        String[] arrays = appKey.split(",");

        purchase.setAppInfo(appId, arrays[0], Integer.parseInt(arrays[1]));

        purchase.init(this.mContext, this.iapListener);
        Log.e("PaymentMM", "初始化成功");
      } else {
        Log.e("MM", "mContext或mCb为空！无法计费");
      }
    } catch (Throwable e) {
      e.printStackTrace();
      return false;
    }

    return true;
  }

  /**
   * price is split into gameInfo, reserves[0] is the MM pay code and reserves[1] is the price as
   * an integer. mContext must be an Activity, because the work is posted to its UI thread.
   */
  @Override
  public void Pay(String s, final String price, final String chargeIndex, final String... reserves) {
    if ((price == null) || (chargeIndex == null)) {
      Log.e("MM", "price或chargeIndex为空，无法计费");
      return;
    }
    ((Activity)this.mContext).runOnUiThread(new Runnable() {
      public void run() {
        try {
          PaymentMM.gameInfo = price.split(",");

          PaymentMM.chargeIndex = chargeIndex;
          PaymentMM.pricesc = reserves[1];

          String cid = PaymentJoy.getName();

          PaymentLimitBiz limitBiz = PaymentLimitBiz.getInstance(mContext);
          int cm = limitBiz.getMonthPrice(cid);
          // The return value is discarded; the daily figure compared below is read from
          // Constants.todayPrice.
          PaymentLimitBiz.getInstance(mContext).getTodayPrice(cid);

          int todayPrice = Constants.todayPrice;
          // Small amounts within the monthly and daily limits go through MM, the rest through 360
          if ((cm < Constants.curMonth) && (todayPrice < Constants.curToday) && (Integer.parseInt(reserves[1]) < 50))
          {
            // Example: reserves[1] = "30" with both totals under their limits is ordered through
            // MM here. "50" or more, or a reached limit, takes the Qihoo branch, which logs in
            // first while pay_id is still empty.
            iapListener.setChargeIndex(chargeIndex, reserves[1]);
            purchase.order(mContext, reserves[0], iapListener);
          } else if ((pay_id != null) && (!pay_id.equals(""))) {
            doSdkPay(mQihooUserInfo, false);
          } else
            doSdkLogin(false);
        }
        catch (Exception e) {
          // Any failure here, such as too few reserves or a non-numeric price, is only printed,
          // and no result is reported.
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Clears the offline flag and runs the login intent; the result arrives in mLoginCallback.
   */
  protected void doSdkLogin(boolean isLandscape)
  {
    this.mIsInOffline = false;

    Intent intent = getLoginIntent(isLandscape);

    Matrix.execute(this.mContext, intent, this.mLoginCallback);
  }

  /**
   * Opens the Qihoo pay screen for the amount in gameInfo[3]; the userInfo argument isn't read,
   * and the result arrives in mPayCallback.
   */
  protected void doSdkPay(QihooUserInfo userInfo, boolean isLandscape)
  {
    Intent intent = getPayIntent(isLandscape, getQihooPayInfo(true));
    intent.putExtra("function_code", 1025);

    Matrix.invokeActivity(this.mContext, intent, this.mPayCallback);
  }

  /**
   * Copies every QihooPayInfo field into bundle extras under fixed keys, together with function
   * code 1025 and the orientation flag.
   */
  protected Intent getPayIntent(boolean isLandscape, QihooPayInfo payInfo)
  {
    Bundle bundle = new Bundle();
    bundle.putBoolean("screen_orientation", isLandscape);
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
    Intent intent = new Intent(this.mContext, ContainerActivity.class);
    intent.putExtras(bundle);

    return intent;
  }

  /**
   * With hasPrice false, the same order is built with the amount "0".
   */
  protected QihooPayInfo getQihooPayInfo(boolean hasPrice) {
    if (hasPrice) {
      return getQihooPay(gameInfo[3]);
    }
    return getQihooPay("0");
  }

  /**
   * Maps error_code to a report: 0 is success (code 1) with pricesc as the second item, and -2,
   * -1, 1, 4009911 and 4010201 are failures (code 2). Empty data, text that isn't JSON, or any
   * other code reports nothing.
   */
  protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
    public void onFinished(String data)
    {
      if (TextUtils.isEmpty(data)) {
        return;
      }
      ArrayList<String> lists;
      try {
        JSONObject jsonRes = new JSONObject(data);

        lists = new ArrayList<String>();
        // optInt defaults to 0, so a result with no error_code is reported as a success.
        int errorCode = jsonRes.optInt("error_code");
        Log.e(TAG, "errorCode ==" + errorCode);
        switch (errorCode)
        {
        case -1:
        case 1:
        case -2:
          jsonRes.optString("error_msg");

          lists.add(PaymentMM.chargeIndex);
          lists.add("");
          lists.add("");
          lists.add("");
          PaymentConfig.getInstance().InnerResult(2, lists);

          return;
        case 0:
          lists.add(PaymentMM.chargeIndex);
          lists.add(PaymentMM.pricesc);
          lists.add("");
          lists.add("");

          PaymentConfig.getInstance().InnerResult(1, lists);

          return;
        case 4009911:
          lists.add(PaymentMM.chargeIndex);
          lists.add("");
          lists.add("");
          lists.add("");

          PaymentConfig.getInstance().InnerResult(2, lists);

          return;
        case 4010201:
          lists.add(PaymentMM.chargeIndex);
          lists.add("");
          lists.add("");
          lists.add("");

          PaymentConfig.getInstance().InnerResult(2, lists);

          return;
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  };
}
