/*
 * Shows short toasts through one shared instance that keeps only the application context, so an
 * Activity passed in is not held.
 */
package com.telrelix.gamecenter.sdk.offline.ui.widgets;

import android.content.Context;
import android.widget.Toast;

/**
 * The SDK's toast.
 */
public class SDKGameboxToast {
	private static SDKGameboxToast instance = null;
	private final Context context;

	private SDKGameboxToast(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized SDKGameboxToast getInstance(Context context) {
		// A new instance replaces the old one when the caller's application context differs from
		// the stored one.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new SDKGameboxToast(context);
		}
		return instance;
	}

	public void show(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
