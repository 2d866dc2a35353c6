package cn.pp.pwdkeyboard;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Forgets the entered digits once the keyboard is closed. A keyboard shown again at once (as
 * pwdKeyboardShow does for a new layout) keeps them.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
	final PPKeyboard owner;

	DialogDismissListener(PPKeyboard keyboard) {
		owner = keyboard;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (!((Dialog) dialog).isShowing()) {
			owner.encryptedDigits.clear();
			java.util.Arrays.fill(owner.encryptBuffer, (byte) 0);
		}
	}
}
