/*
 * The dialog builds its view in code: a hint, a one-line field and a button whose click this class
 * handles. A non-empty code is checked by PlanNet.checkCode on a new thread, because that call
 * blocks. The outcome goes back to the UI thread through codeText.post. There the dialog is
 * dismissed first and the listener is told afterwards.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.listener.CheckCodeListener;
import com.telrelix.gamecenter.sdk.offline.net.PlanNet;

/**
 * Redeem-code entry: the server checks the code, and the listener learns whether it was valid and
 * unused. An empty entry only asks for a code.
 */
public class CheckIconDialog extends BaseDialog implements View.OnClickListener {
	private final CheckCodeListener listener;
	private EditText codeText;

	public CheckIconDialog(Context context, CheckCodeListener listener) {
		super(context, android.R.style.Theme_Dialog);
		this.listener = listener;
		setTitle("兑换码");
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView hint = new TextView(context);
		hint.setText("请输入兑换码");
		codeText = new EditText(context);
		codeText.setSingleLine(true);
		Button ok = new Button(context);
		ok.setText("兑换");
		ok.setOnClickListener(this);
		root.addView(hint);
		root.addView(codeText);
		root.addView(ok);
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		// Trimming means an entry of only spaces counts as empty and never reaches the server.
		final String code = codeText.getText().toString().trim();
		if (code.length() == 0) {
			Toast.makeText(context, "请输入兑换码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The button stays disabled so that a second tap cannot start another check while one is
		// pending. It is not enabled again, because every answer dismisses the dialog.
		v.setEnabled(false);
		// The uid is read here on the UI thread, before the worker thread starts.
		final String uid = SdkAPI.getUid();
		new Thread() {
			public void run() {
				// This is false both when the server refuses the code and when post gets no
				// parsable answer, since ok() treats a null answer as failure.
				final boolean ok = new PlanNet(context).checkCode(Global.appId, uid, code);
				codeText.post(new Runnable() {
					public void run() {
						dismiss();
						listener.onResult(ok);
					}
				});
			}
		}.start();
	}
}
