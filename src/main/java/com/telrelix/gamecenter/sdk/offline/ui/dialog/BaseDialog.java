package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;

import com.telrelix.gamecenter.sdk.offline.utils.ResUtil;

/**
 * Base of the SDK's dialogs: sizes are given for a 720 x 1280 screen and scaled to this one.
 */
public class BaseDialog extends Dialog {
	protected Context context;
	protected int width;
	protected int height;
	protected float scale;
	protected ResUtil util;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		scale = width / 720f;
		util = new ResUtil(context);
	}

	/** A horizontal size of the 720-wide design on this screen. */
	protected int adapterWidth(int size) {
		return Math.round(size * scale);
	}

	/** A vertical size of the 1280-high design on this screen. */
	protected int getWidth(int size) {
		return Math.round(size * height / 1280f);
	}
}
