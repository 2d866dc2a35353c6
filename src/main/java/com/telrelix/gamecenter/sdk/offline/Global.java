package com.telrelix.gamecenter.sdk.offline;

import com.telrelix.gamecenter.sdk.offline.models.Account;

/**
 * The SDK's state: the game's app id and the account of the last login.
 */
public class Global {
	public static int appId = 0;
	public static Account curAccount = null;
}
