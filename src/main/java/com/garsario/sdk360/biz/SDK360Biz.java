/*
 * Wraps the game-center SDK behind a lazily created singleton: each public request stores its
 * input and posts a message to a Handler on the main looper, and handleMessage dispatches it to a
 * private method that calls Matrix or QHStatDo. The context saved by init is shared by all later
 * steps and is cast to Activity, so init must be called first, with an Activity. Login and quit
 * both open ContainerActivity with a bundle of screen_orientation and function_code, and they
 * receive their results as JSON strings through IDispatcherCallback.
 */
package com.garsario.sdk360.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.stat.QHStatDo;

import org.json.JSONException;
import org.json.JSONObject;

public class SDK360Biz {
	private static SDK360Biz instance = null;
	private Context context = null;
	
	public static SDK360Biz getInstance() {
		if (instance == null) {
			instance = new SDK360Biz();
		}
		return instance;
	}
	
	private SDK360Biz() {
	
	}
	
	public void init(Context context) {
		this.context = context;
		getHandler().sendEmptyMessage(INIT_TYPE);
	}
	
	private static final String TAG = "SDK360Biz";
	/**
	 * Only errno 0 is forwarded to Unity as LoginQHSuccess; empty data, a nonzero errno or
	 * unparseable JSON send nothing.
	 */
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mLoginCallback, data is " + data);
			if (TextUtils.isEmpty(data)) {
				return;
			}
			// 此处返回的data为JSON格式
			try {
				JSONObject jsonRes = new JSONObject(data);
				// errno 错误码，0代表成功
				int errCode = jsonRes.getInt("errno");
				if (errCode == 0) {
					SingleAPI.sendMessageToUnity("LoginQHSuccess", "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Reached only through the INIT_TYPE message, so Matrix.init runs on the main looper.
	 */
	private void init() {
		Matrix.init((Activity) context);
	}
	
	private static final int INIT_TYPE = 1;
	private static final int LOGIN_TYPE = 2;
	private static final int EXIT_TYPE = 3;
	private static final int PAY_TYPE = 4;
	private Handler mHandler = null;
	
	public void doSdkLogin(boolean isLandScape) {
		Message msg = new Message();
		// The orientation flag is boxed into msg.obj here and unboxed again in handleMessage.
		msg.obj = isLandScape;
		msg.what = LOGIN_TYPE;
		getHandler().sendMessage(msg);
	}
	
	private void login(boolean isLandScape) {
		Intent intent = getLoginIntent(isLandScape);
		Matrix.invokeActivity(context, intent, mLoginCallback);
	}
	
	private Intent getLoginIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		// 参数isLandScape为true代表横屏界面，false代表竖屏界面
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code", 257);
		// 将显示的activity类名，设置到intent中
		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	public void doSdkQuit(boolean isLandScape) {
		Message msg = new Message();
		msg.obj = isLandScape;
		msg.what = EXIT_TYPE;
		getHandler().sendMessage(msg);
	}
	
	private void quit(boolean isLandScape) {
		Bundle mBundle = new Bundle();
		mBundle.putBoolean("screen_orientation", isLandScape);
		mBundle.putInt("function_code", 2050);
		Intent mIntent = new Intent(context, ContainerActivity.class);
		mIntent.putExtras(mBundle);
		Matrix.invokeActivity(context, mIntent, new IDispatcherCallback() {
			@Override
			public void onFinished(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// Only which values 1 and 2 destroy Matrix, finish the activity and end the
					// process; any other value, or a missing key, leaves the app running.
					if (json.has("which")) {
						int which = json.getInt("which");
						switch (which) {
						case 1:
						case 2:
							// 销毁管理实例
							Matrix.destroy(context);
							if (context != null) {
								((Activity) context).finish();
								System.exit(0);
							}
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Created on first use and bound to the main looper, so every SDK call below runs on the UI
	 * thread, whatever thread posted the message.
	 */
	private Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper()) {
				
				@Override
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case INIT_TYPE:
						init();
						break;
					case LOGIN_TYPE:
						boolean isLandScape = (Boolean) msg.obj;
						login(isLandScape);
						break;
					case EXIT_TYPE:
						boolean isLandscape = (Boolean) msg.obj;
						quit(isLandscape);
						break;
					case PAY_TYPE:
						pay();
						break;
					default:
						break;
					}
				}
			};
		}
		return mHandler;
	}
	
	private int cash;
	private int coin;
	private int source;
	
	/**
	 * The amounts travel in fields, not in the message, so pay() reads whatever values are stored
	 * when PAY_TYPE is handled.
	 */
	public void pay(int cash, int coin, int source) {
		this.cash = cash;
		this.coin = coin;
		this.source = source;
		getHandler().sendEmptyMessage(PAY_TYPE);
	}
	
	private void pay() {
		QHStatDo.pay(cash, coin, source);
	}
	
}
