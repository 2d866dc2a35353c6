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
  private static String pricesc;
  private static String chargeIndex11;
  private ProgressDialog dialog;
  protected String mAccessToken = null;
  private Context mContext;
  private boolean mIsInOffline = false;
  protected boolean mIsLandscape;
  protected QihooUserInfo mQihooUserInfo;
  private String pay_id;
  public static String[] gameInfo;
  private PaymentInnerCb mCb;
  private IAPHandler iapHandler;
  private Purchase purchase;
  private IAPListener iapListener;
  
  private boolean checkLoginInfo(QihooUserInfo paramQihooUserInfo)
  {
    if ((paramQihooUserInfo == null) || (!paramQihooUserInfo.isValid()))
    {
      Toast.makeText(this.mContext, "需要登录才能执行此操作", Toast.LENGTH_SHORT).show();
      return false;
    }

    return true;
  }

  private Intent getLoginIntent(boolean paramBoolean) {
    Intent localIntent = new Intent(this.mContext, ContainerActivity.class);
    localIntent.putExtra("screen_orientation", paramBoolean);
    localIntent.putExtra("function_code", 257);

    localIntent.putExtra("login_show_close_icon", true);
    localIntent.putExtra("support_offline", false);
    localIntent.putExtra("show_autologin_switch", false);
    localIntent.putExtra("hide_wellcom", false);
    localIntent.putExtra("ui_background_pictrue", "");
    localIntent.putExtra("ui_background_picture_in_assets", "");
    localIntent.putExtra("autologin_noui", false);
    localIntent.putExtra("show_dlg_on_failed_autologin", false);
    return localIntent;
  }

  private QihooPayInfo getQihooPay(String s) {
    String qihooUserId = this.pay_id;
    String amount = s;
    String rate = "10";
    String productName = gameInfo[1];
    String productId = chargeIndex11;

    String notifyUrl = "http://api.example/single_qihoo/notify";

    String gameName = gameInfo[2];
    String userName = "wwww";

    String userId = "2123";
    String appExt1 = "1";
    String appExt2 = "2";

    Random ran1 = new Random(100L);
    Random ran2 = new Random(100L);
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

  public static String getorderid(Context paramContext)
  {
    Object localObject = new SimpleDateFormat("yyyyMMddHHmmss");
    String str1 = ((SimpleDateFormat)localObject).format(new Date()).toString();
    localObject = (TelephonyManager)paramContext.getSystemService("phone");
    String str2 = ((TelephonyManager)localObject).getDeviceId();
    Log.e("orderid", new StringBuilder(String.valueOf(str1)).append(str2).toString());
    return str1 + str2;
  }

  private boolean isCancelLogin(String paramString)
  {
    try
    {
      int i = new JSONObject(paramString).optInt("errno", -1);

      if (-1 == i) {
        boolean bool = true;
        Toast.makeText(this.mContext, paramString, Toast.LENGTH_LONG).show();

        return bool;
      }
    } catch (Exception localException) {
    }
    return false;
  }

  private String parseAccessTokenFromLoginResult(String paramString) {
    try {
      JSONObject localJSONObject = new JSONObject(paramString);
      JSONObject data = localJSONObject.getJSONObject("data");

      String str = data.getString("access_token");return str; } catch (Exception localException) {
      localException.printStackTrace();
    }
    return null;
  }

  private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
    public void onFinished(String paramAnonymousString) {
      if (isCancelLogin(paramAnonymousString)) {
        ArrayList<String> lists = new ArrayList<String>();
        lists.add(PaymentMM.chargeIndex11);
        lists.add("");
        lists.add("");
        lists.add("");

        PaymentConfig.getInstance().InnerResult(2, lists);
      }
      else {
        mIsInOffline = false;
        mAccessToken = parseAccessTokenFromLoginResult(paramAnonymousString);
        if (!TextUtils.isEmpty(mAccessToken)) {
          // Exchange the access token for the pay id off the main thread
          new Thread() {
            public void run() {
              String s = "http://api.example/single_qihoo/login";

              NetworkManager manager = new NetworkManager(mContext);
              manager.addUrlNameValuePair("access_token", mAccessToken);
              String response = manager.SendAndWaitResponse(s);
              android.util.Log.e(PaymentMM.TAG, "uuc_resultcode ==" + response);
              try {
                JSONObject jsonObject = new JSONObject(response);
                pay_id = jsonObject.getString("id");
                android.util.Log.e(PaymentMM.TAG, "pay_id ==" + pay_id);
                if (pay_id != null) {
                  mHandler.sendEmptyMessage(1);
                }
              } catch (JSONException e1) {
                e1.printStackTrace();
                PaymentConfig.getInstance().InnerResult(2, new ArrayList<String>(Arrays.asList(PaymentMM.chargeIndex11, "", "", "")));
              }
            }
          }
          .start();
        }
        else
        {
          ArrayList<String> lists = new ArrayList<String>();
          lists.add(PaymentMM.chargeIndex11);
          lists.add("");
          lists.add("");
          lists.add("");

          PaymentConfig.getInstance().InnerResult(2, lists);

          Toast.makeText(mContext, "获取access_token失败!", Toast.LENGTH_LONG).show();
        }
      }
    }
  };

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

  @Override
  public boolean initPay(Context paramContext, String paramString1, String paramString2, PaymentInnerCb paramPaymentInnerCb)
  {
    try {
      if (paramContext != null) {
        mContext = paramContext;
        mCb = paramPaymentInnerCb;
        iapHandler = new IAPHandler(this.mContext);
        iapListener = new IAPListener(this.mContext, this.iapHandler, this.mCb);
        purchase = Purchase.getInstance();

        java.lang.String[] arrays = paramString2.split(",");

        purchase.setAppInfo(paramString1, arrays[0], Integer.parseInt(arrays[1]));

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

          PaymentMM.chargeIndex11 = chargeIndex;
          PaymentMM.pricesc = reserves[1];

          String cid = PaymentJoy.getName();

          PaymentLimitBiz limitBiz = PaymentLimitBiz.getInstance(mContext);
          int cm = limitBiz.getMonthPrice(cid);
          PaymentLimitBiz.getInstance(mContext).getTodayPrice(cid);

          int todayPrice = Constants.todayPrice;
          // Small amounts within the monthly and daily limits go through MM, the rest through 360
          if ((cm < Constants.curMonth) && (todayPrice < Constants.curToday) && (Integer.parseInt(reserves[1]) < 50))
          {
            PaymentMM.this.iapListener.setChargeIndex(chargeIndex, reserves[1]);
            PaymentMM.this.purchase.order(PaymentMM.this.mContext, reserves[0], PaymentMM.this.iapListener);
          } else if ((PaymentMM.this.pay_id != null) && (!(PaymentMM.this.pay_id.equals("")))) {
            PaymentMM.this.doSdkPay(PaymentMM.this.mQihooUserInfo, false);
          } else
            PaymentMM.this.doSdkLogin(false);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  protected void doSdkLogin(boolean paramBoolean)
  {
    this.mIsInOffline = false;

    Intent intent = getLoginIntent(paramBoolean);

    IDispatcherCallback localIDispatcherCallback = this.mLoginCallback;
    Matrix.execute(this.mContext, intent, localIDispatcherCallback);
  }

  protected void doSdkPay(QihooUserInfo paramQihooUserInfo, boolean paramBoolean)
  {
    QihooPayInfo localQihooPayInfo = getQihooPayInfo(true);
    Intent intent = getPayIntent(paramBoolean, localQihooPayInfo);
    intent.putExtra("function_code", 1025);

    IDispatcherCallback localIDispatcherCallback = this.mPayCallback;
    Matrix.invokeActivity(this.mContext, intent, localIDispatcherCallback);
  }

  protected Intent getPayIntent(boolean paramBoolean, QihooPayInfo paramQihooPayInfo)
  {
    Bundle localBundle = new Bundle();
    localBundle.putBoolean("screen_orientation", paramBoolean);
    localBundle.putString("qihoo_user_id", paramQihooPayInfo.getQihooUserId());
    localBundle.putString("amount", paramQihooPayInfo.getMoneyAmount());
    localBundle.putString("rate", paramQihooPayInfo.getExchangeRate());
    localBundle.putString("product_name", paramQihooPayInfo.getProductName());
    localBundle.putString("product_id", paramQihooPayInfo.getProductId());
    localBundle.putString("notify_uri", paramQihooPayInfo.getNotifyUri());
    localBundle.putString("app_name", paramQihooPayInfo.getAppName());
    localBundle.putString("app_user_name", paramQihooPayInfo.getAppUserName());
    localBundle.putString("app_user_id", paramQihooPayInfo.getAppUserId());
    localBundle.putString("app_ext_1", paramQihooPayInfo.getAppExt1());
    localBundle.putString("app_ext_2", paramQihooPayInfo.getAppExt2());
    localBundle.putString("app_order_id", paramQihooPayInfo.getAppOrderId());

    localBundle.putInt("function_code", 1025);
    Intent localIntent = new Intent(this.mContext, ContainerActivity.class);
    localIntent.putExtras(localBundle);

    return localIntent;
  }

  protected QihooPayInfo getQihooPayInfo(boolean paramBoolean) {
    Object localObject = null;
    if (paramBoolean) {
      localObject = gameInfo[3];

      return getQihooPay((String)localObject);
    }
    return getQihooPay("0");
  }

  protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
    public void onFinished(String paramAnonymousString)
    {
      if (TextUtils.isEmpty(paramAnonymousString)) {
        return;
      }
      ArrayList<String> lists;
      try {
        JSONObject jsonRes = new JSONObject(paramAnonymousString);

        lists = new ArrayList<String>();
        int errorCode = jsonRes.optInt("error_code");
        android.util.Log.e(PaymentMM.TAG, "errorCode ==" + errorCode);
        switch (errorCode)
        {
        case -1:
        case 1:
        case -2:
          jsonRes.optString("error_msg");

          lists.add(PaymentMM.chargeIndex11);
          lists.add("");
          lists.add("");
          lists.add("");
          PaymentConfig.getInstance().InnerResult(2, lists);

          return;
        case 0:
          lists.add(PaymentMM.chargeIndex11);
          lists.add(PaymentMM.pricesc);
          lists.add("");
          lists.add("");

          PaymentConfig.getInstance().InnerResult(1, lists);

          return;
        case 4009911:
          lists.add(PaymentMM.chargeIndex11);
          lists.add("");
          lists.add("");
          lists.add("");

          PaymentConfig.getInstance().InnerResult(2, lists);

          return;
        case 4010201:
          lists.add(PaymentMM.chargeIndex11);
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
