/*
 * Static entry points that log the call and forward it to the SDK360Biz singleton, which queues
 * each request onto the main thread; init must come first so later calls have a context.
 */
package com.garsario.sdk360.api;

import android.content.Context;
import android.util.Log;

import com.garsario.sdk360.biz.SDK360Biz;

public class SDK360API {
	/**
	 * 初始化
	 */
	public static void init(Context context) {
		Log.i("SDK360API", "init");
		SDK360Biz.getInstance().init(context);
	}

	/**
	 * 通过默认竖屏方式调用登录。
	 */
	public static void Login() {
		Log.i("SDK360API", "Login");
		SDK360Biz.getInstance().doSdkLogin(false);
	}

	/**
	 * @param isLandScape
	 *            true代表横屏方式，false代表竖屏方式
	 */
	public static void isLandScapeLogin(boolean isLandScape) {
		Log.i("SDK360API", "Login isLandScape" + isLandScape);
		SDK360Biz.getInstance().doSdkLogin(isLandScape);
	}

	/**
	 * 显示退出框
	 *
	 * @param isLandScape
	 *            true代表横屏方式，false代表竖屏方式
	 */
	public static void doSdkQuit(boolean isLandScape) {
		SDK360Biz.getInstance().doSdkQuit(isLandScape);
	}

	/**
	 * The arguments go unchanged to SDK360Biz.pay.
	 */
	public static void pay(int cash, int coin, int source) {
		SDK360Biz.getInstance().pay(cash, coin, source);
	}
}
