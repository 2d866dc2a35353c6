// Stand-in for the Tencent QQ connect SDK: the listener type the code implements.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
