// Stand-in for an internal of the embedded 360 SDK, the privacy plugin's twin of login.plugin.i.f (it delegates).
package com.qihoo.gamecenter.sdk.social.plugin.privacy;

import android.content.Context;
import android.provider.Settings;

import com.qihoo.gamecenter.sdk.login.plugin.i.f;

import java.util.List;

class h {
	static String j() {
		return f.c();
	}

	static String h() {
		return f.a();
	}

	static String a(String url, List base, List extra, List signed, String key) {
		return f.a(url, base, extra, signed, key);
	}

	static String d(String response, String key) {
		return f.a(response, key);
	}

	/** This device's id. */
	static String n(Context context) {
		return String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}
}
