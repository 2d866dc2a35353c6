// Stand-in for an internal of the embedded 360 SDK, written from its callers: the current 360 login, set by the login page.
package com.qihoo.gamecenter.sdk.login.plugin.i;

public class d {
	private static String accessToken = null;

	public static synchronized void a(String token) {
		accessToken = token;
	}

	/** The access token of the current 360 login, null before one. */
	public static synchronized String h() {
		return accessToken;
	}
}
