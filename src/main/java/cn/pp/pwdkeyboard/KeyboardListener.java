package cn.pp.pwdkeyboard;

/**
 * What the keyboard view reports: a digit, delete, or a close with its reason.
 */
public interface KeyboardListener {
	void onDelete();

	void onCancel(int reason);

	void onDigitInput(String input);
}
