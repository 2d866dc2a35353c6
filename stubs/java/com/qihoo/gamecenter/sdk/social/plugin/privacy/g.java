// Stand-in for an internal of the embedded 360 SDK, the privacy plugin's twin of support.utils.c (it delegates).
package com.qihoo.gamecenter.sdk.social.plugin.privacy;

import com.qihoo.gamecenter.sdk.support.utils.c;

class g {
	static void a(String tag, Object... parts) {
		c.a(tag, parts);
	}
}
