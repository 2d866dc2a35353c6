package cn.pp.pwdkeyboard;

/**
 * The caller's listener of the password keyboard. onDismiss gets the encrypted password ("" when fewer
 * than six digits were entered), the digit count and the reason the keyboard closed.
 */
public interface IPwdKeyboard {
	int REASON_CONFIRM = 1;
	int REASON_CANCEL = 2;
	int REASON_BACK = 3;
	int REASON_DISMISS = 4;

	void onPwdChange(int before, int after);

	void onDismiss(String encrypted, int length, int reason);
}
