/*
 * The dialog lays out the shake icon, scaled by BaseDialog's 720-wide factor, above a status line.
 * Each show() asks the server, on a new thread, for the list named "shake". It then posts the
 * outcome back to the status line through result.post.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.net.PlanNet;

import java.util.ArrayList;

/**
 * Shake: shows the player the game-centre server matches with this user.
 */
public class ShakeDialog extends BaseDialog {
	private final TextView result;

	public ShakeDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		setTitle("摇一摇");
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		ImageView icon = new ImageView(context);
		// getDrawable returns null when the asset is absent or cannot be decoded, and then the
		// icon is simply left empty.
		icon.setImageDrawable(util.getDrawable("assets/shake/draw_shake_icon01.jpg", scale));
		result = new TextView(context);
		result.setText("正在寻找同时摇动的玩家");
		root.addView(icon);
		root.addView(result);
		setContentView(root);
	}

	@Override
	public void show() {
		// The request runs on every call to show, so showing the dialog again asks the server
		// again.
		super.show();
		final String uid = SdkAPI.getUid();
		new Thread() {
			public void run() {
				final ArrayList<String> match = new PlanNet(context).getList("shake", Global.appId, uid);
				result.post(new Runnable() {
					public void run() {
						// A null list (no answer, a refusal, or no array body) and an empty list
						// both show the no-match text. Otherwise only the first entry is shown:
						// for ["a", "b"] the line reads "a".
						result.setText(match == null || match.isEmpty() ? "没有摇到玩家" : match.get(0));
					}
				});
			}
		}.start();
	}
}
