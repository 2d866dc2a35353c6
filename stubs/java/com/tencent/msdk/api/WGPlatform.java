// Stand-in for the Tencent MSDK login SDK (a plain sign-in stand-in): WGLogin signs in at once (flag 0, with a new open id and
// tokens; a QQ login also gets a type 2 pay token) and keeps that record until WGLogout. Observers are
// notified at once, on the caller's thread.
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.msdk.consts.EPlatform;

import java.util.UUID;

public class WGPlatform {
	private static WGPlatformObserver observer;
	private static LoginRet record;

	public static void Initialized(Activity activity, MsdkBaseInfo info) {
	}

	public static void WGSetPermission(int permissions) {
	}

	public static void WGSetObserver(WGPlatformObserver o) {
		observer = o;
	}

	public static void WGLogin(EPlatform platform) {
		LoginRet ret = new LoginRet();
		ret.flag = 0;
		ret.platform = platform.val();
		ret.open_id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		ret.pf = platform == EPlatform.ePlatform_QQ ? "desktop_m_qq-2001-android" : "desktop_m_wx-2001-android";
		ret.pf_key = UUID.randomUUID().toString();
		if (platform == EPlatform.ePlatform_QQ) {
			ret.token.add(new TokenRet(1, UUID.randomUUID().toString()));
			ret.token.add(new TokenRet(2, UUID.randomUUID().toString()));
		} else {
			ret.token.add(new TokenRet(3, UUID.randomUUID().toString()));
		}
		record = ret;
		notifyLogin(ret);
	}

	public static void WGLoginWithLocalInfo() {
		LoginRet ret = new LoginRet();
		WGGetLoginRecord(ret);
		if (ret.flag != 0) {
			ret.flag = -2;
		}
		notifyLogin(ret);
	}

	public static int WGGetLoginRecord(LoginRet ret) {
		LoginRet r = record;
		if (r == null) {
			ret.flag = -1;
			return 0;
		}
		ret.flag = r.flag;
		ret.platform = r.platform;
		ret.open_id = r.open_id;
		ret.pf = r.pf;
		ret.pf_key = r.pf_key;
		ret.desc = r.desc;
		ret.token = new java.util.ArrayList<TokenRet>(r.token);
		return r.platform;
	}

	public static void WGLogout() {
		record = null;
	}

	public static boolean handleCallback(Intent intent) {
		return false;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static void onPause() {
	}

	public static void onResume() {
	}

	public static void onRestart() {
	}

	public static void onStop() {
	}

	public static void onDestory(Activity activity) {
	}

	private static void notifyLogin(LoginRet ret) {
		if (observer != null) {
			observer.OnLoginNotify(ret);
		}
	}
}
