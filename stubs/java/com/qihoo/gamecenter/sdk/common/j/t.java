// Stand-in for an internal of the embedded 360 SDK, written from its callers: app facts.
package com.qihoo.gamecenter.sdk.common.j;

import android.content.Context;
import android.content.pm.PackageManager;

public class t {
	/** The 360 app id, from the manifest's meta-data QHOPENSDK_APPID. */
	public static String q(Context context) {
		try {
			return String.valueOf(context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.get("QHOPENSDK_APPID"));
		} catch (Exception e) {
			return "";
		}
	}
}
