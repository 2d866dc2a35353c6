package com.telrelix.gamecenter.sdk.offline.api;

import com.telrelix.gamecenter.sdk.offline.Global;

/**
 * The game-centre SDK's API.
 */
public class SdkAPI {

	/** The uid of the logged-in account, "" before a login. */
	public static String getUid() {
		return Global.curAccount == null ? "" : Global.curAccount.uid;
	}
}
