/*
 * Single-method callback that receives one count, named neverReadMailNum, in onClose.
 */
package com.telrelix.gamecenter.sdk.offline.listener;

public interface MailCloseListener {
	void onClose(int neverReadMailNum);
}
