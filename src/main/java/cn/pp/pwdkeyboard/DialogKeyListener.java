/*
 * Hooks the keys of the keyboard dialog so that the owner, not the dialog's default handling,
 * deals with the back key.
 */
package cn.pp.pwdkeyboard;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The back key closes the keyboard with reason REASON_BACK.
 */
class DialogKeyListener implements DialogInterface.OnKeyListener {
	final PPKeyboard owner;

	DialogKeyListener(PPKeyboard keyboard) {
		owner = keyboard;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// Both the press and the release are consumed, but only the release closes, so one press
		// closes the keyboard once.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			owner.hideKeyboard(IPwdKeyboard.REASON_BACK);
		}
		return true;
	}
}
