// Stand-in for the Tencent QQ connect SDK: an error of its pages.
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;

	@Override
	public String toString() {
		return "UiError " + errorCode + ": " + errorMessage;
	}
}
