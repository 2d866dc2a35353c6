// Stand-in for an internal of the embedded 360 SDK, written from its callers: the plugin contract.
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

public class g_2 {
	/** A plugin: does the job the intent asks for and answers through the callback. */
	public interface b {
		void a(Context context, Intent intent, IDispatcherCallback callback);
	}
}
