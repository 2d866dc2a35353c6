// Stand-in for the Tencent MSDK login SDK (a plain sign-in stand-in): its log.
package com.tencent.msdk.tools;

import android.util.Log;

public class Logger {
	public static void d(String... msg) {
		Log.d("MSDK", String.join(" ", msg));
	}
}
