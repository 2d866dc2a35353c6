// Stand-in for an internal of the embedded 360 SDK, written from its callers: runs a request for the logged-in 360 user.
package com.qihoo.gamecenter.sdk.support.share3rd.a;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.utils.c;

public class a {
	/** The request's answer, or null when no 360 user is logged in. */
	public static String a(Context context, b request) {
		if (com.qihoo.gamecenter.sdk.login.plugin.i.d.h() == null) {
			c.a("share3rd", "no 360 login");
			return null;
		}
		return request.a();
	}
}
