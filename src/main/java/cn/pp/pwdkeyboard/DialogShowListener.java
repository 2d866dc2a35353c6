package cn.pp.pwdkeyboard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Places the shown keyboard at the bottom of the screen, full width.
 */
class DialogShowListener implements DialogInterface.OnShowListener {
	final PPKeyboard owner;

	DialogShowListener(PPKeyboard keyboard) {
		owner = keyboard;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		((Dialog) dialog).getWindow().setGravity(Gravity.BOTTOM);
		((Dialog) dialog).getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
