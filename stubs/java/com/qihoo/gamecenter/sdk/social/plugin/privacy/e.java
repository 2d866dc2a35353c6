// Stand-in for an internal of the embedded 360 SDK, the privacy plugin's twin of support.share3rd.a.a (it delegates).
package com.qihoo.gamecenter.sdk.social.plugin.privacy;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.share3rd.a.b;

class e {
	static String a(Context context, b request) {
		return com.qihoo.gamecenter.sdk.support.share3rd.a.a.a(context, request);
	}
}
