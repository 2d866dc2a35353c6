// Stand-in for an internal of the embedded 360 SDK, written from its callers: its log.
package com.qihoo.gamecenter.sdk.support.utils;

import android.util.Log;

public class c {
	public static void a(String tag, Object... parts) {
		StringBuilder s = new StringBuilder();
		for (Object p : parts) {
			s.append(p);
		}
		Log.d(tag, s.toString());
	}

	public static void c(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
