/*
 * Wraps a password keypad in a dialog. The constructor loads a native encryption library through
 * InitKeyboard, connects the shared PwdKeyboardView to a KeyInputHandler, and creates the dialog
 * only when loading succeeded. The handler mutates encryptedDigits and encryptBuffer directly. On
 * dismissal, dismissWithResult passes the IPwdKeyboard listener either an empty string or the
 * encrypted password, along with the digit count and the reason. Because listener starts null, it
 * must be set before any digit input or dismissal.
 */
package cn.pp.pwdkeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.view.PwdKeyboardView;

import java.util.Vector;

public class PPKeyboard {
	/**
	 * Stays null when the library failed to load; the public show, dismiss and status methods
	 * check for that.
	 */
	private AlertDialog dialog;
	PwdKeyboardView keyboardView;
	InitKeyboard initializer;
	IPwdKeyboard listener = null;
	int maxLength = 5;
	private Activity activity;
	/**
	 * Raw Vector of byte[] entries, package-visible so KeyInputHandler can change it.
	 */
	Vector encryptedDigits;
	byte[] encryptBuffer;

	public PPKeyboard(Activity act) {
		initKeyboard(act);
		initController(act);
		// activity is assigned only after a successful library load, so this also guards against a
		// failed initKeyboard.
		if (activity != null) {
			createDialog();
		}
	}

	private void createDialog() {
		dialog = new AlertDialog.Builder(activity).create();
		// Outside touches do not close the dialog; closing goes through hideKeyboard,
		// pwdKeyboardDismiss or the key listener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogDismissListener(this));
		dialog.setOnShowListener(new DialogShowListener(this));
		dialog.setOnKeyListener(new DialogKeyListener(this));
	}

	void dismissWithResult(int reason) {
		// With fewer than six digits the listener gets an empty string, and encryptPassword is not
		// called.
		if (this.encryptedDigits.size() < 6) {
			this.listener.onDismiss("", this.encryptedDigits.size(), reason);
		} else {
			this.listener.onDismiss(this.initializer.encryptPassword(collectPassword()),
					this.encryptedDigits.size(), reason);
		}

		this.dialog.dismiss();
	}

	private void initKeyboard(Activity activity) {
		initializer = new InitKeyboard();
		String file = "/data/data/" + activity.getPackageName() + "/"
				+ "files/" + "libpp_encrypt.so";
		// A nonzero return means failure: a toast is shown, and activity, encryptedDigits and
		// encryptBuffer stay null, so no dialog is created.
		if (this.initializer.loadLibrary(file, activity) != 0) {
			Toast.makeText(activity, "密码键盘初始化错误，请重试！", Toast.LENGTH_LONG).show();
		} else {
			InitKeyboard.initLibrary(activity, file);
			this.activity = activity;
			this.encryptedDigits = new Vector();
			this.encryptBuffer = new byte[6];
		}
	}

	/**
	 * Does nothing when the dialog is missing or hidden, so the listener is not notified for a
	 * dialog that is not showing.
	 */
	void hideKeyboard(int reason) {
		if ((dialog == null) || (!dialog.isShowing()))
			return;

		dismissWithResult(reason);
	}

	private void initController(Activity activity) {
		keyboardView = PwdKeyboardView.getInstance();
		keyboardView.setKeyboardListener(new KeyInputHandler(this));
	}

	// Concatenates the encrypted digits entered so far.
	final byte[] collectPassword() {
		// The result length equals the entry count, and entry i is copied starting at index i, so
		// three one-byte entries give a three-byte array in entry order.
		int passwordLength = encryptedDigits.size();
		byte[] password = new byte[passwordLength];
		for (int i = 0; i < passwordLength; i++) {
			System.arraycopy(encryptedDigits.get(i), 0, password, i,
					((byte[]) encryptedDigits.get(i)).length);
		}
		return password;
	}

	public String getCreditInfoEncrypt(String info) {
		return initializer.encryptInfo(info.getBytes());
	}

	public boolean isPwdKeyboardShowing() {
		// Reports false when construction did not create a dialog.
		return (dialog == null) ? false : dialog.isShowing();
	}

	public void pwdKeyboardDismiss() {
		if ((dialog == null) || (!dialog.isShowing()))
			return;

		dismissWithResult(IPwdKeyboard.REASON_DISMISS);
	}

	public void pwdKeyboardShow() throws PwdKeyboardException {
		if (dialog == null) {
			throw new PwdKeyboardException("PPKeyboard is not initialized");
		}

		// A visible instance is first dismissed with REASON_DISMISS. The digit list is not cleared
		// here, so earlier input carries over.
		hideKeyboard(IPwdKeyboard.REASON_DISMISS);

		int orientation = activity.getResources().getConfiguration().orientation;
		boolean isLandscape = false;

		// Any orientation other than landscape gets the portrait layout.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			isLandscape = false;
		}

		LinearLayout layout = keyboardView.createLayout(activity, isLandscape);

		if (layout == null) {
			throw new PwdKeyboardException("PPKeyboard is not initialized");
		}

		dialog.show();
		dialog.setContentView(layout);
		// Restores placeholder images for digits kept from before, since dismissal does not clear
		// the list.
		for (int i = 0; i < encryptedDigits.size(); i++)
			keyboardView.digitViews[i].setImageDrawable(keyboardView.getDigitDrawable());
		// Confirm stays disabled unless all six digits are present.
		if (encryptedDigits.size() < 6) {
			keyboardView.confirmButton.setEnabled(false);
			return;
		}

	}

	public void setOnPwdKeyboardListener(IPwdKeyboard pwdListener) {
		listener = pwdListener;
	}
}
