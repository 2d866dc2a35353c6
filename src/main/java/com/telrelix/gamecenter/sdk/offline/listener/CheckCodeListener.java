package com.telrelix.gamecenter.sdk.offline.listener;

public interface CheckCodeListener {
	/** true when the redeem code was valid and unused. */
	void onResult(boolean isSuc);
}
