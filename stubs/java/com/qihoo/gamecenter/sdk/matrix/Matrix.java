// Stand-in for the embedded 360 SDK's entry point: it opens the SDK's page (ContainerActivity) for an
// intent and hands the page's answer to the caller's callback.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.a_2;

public class Matrix {
	/** The stand-in has nothing to set up. */
	public static void init(Activity activity) {
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		invokeActivity(context, intent, callback);
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		intent.putExtra("callback_id", a_2.a(callback));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** The stand-in has nothing to release. */
	public static void destroy(Context context) {
	}
}
