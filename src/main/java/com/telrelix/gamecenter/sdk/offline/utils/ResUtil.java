package com.telrelix.gamecenter.sdk.offline.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Loads the SDK's images, which it carries under assets/ on its class path as an SDK jar does.
 */
public class ResUtil {
	private final Context context;

	public ResUtil(Context context) {
		this.context = context;
	}

	public Drawable getDrawable(String path) {
		return getDrawable(path, 1f);
	}

	/** The image at path, scaled; null when there is none. */
	public Drawable getDrawable(String path, float scale) {
		InputStream in = ResUtil.class.getClassLoader().getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		try {
			in.close();
		} catch (java.io.IOException e) {
			// nothing left to read
		}
		if (bitmap == null) {
			return null;
		}
		if (scale != 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
