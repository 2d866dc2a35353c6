package cn.pp.custom;

/**
 * The password keyboard cannot be shown.
 */
public class PwdKeyboardException extends Exception {
	public PwdKeyboardException(String message) {
		super(message);
	}
}
