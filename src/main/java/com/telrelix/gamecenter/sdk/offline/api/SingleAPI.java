package com.telrelix.gamecenter.sdk.offline.api;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.Protocol;
import com.telrelix.gamecenter.sdk.offline.net.PlanNet;
import com.unity3d.player.UnityPlayer;

/**
 * The single-player API: login and messages to the Unity game.
 */
public class SingleAPI {
	/** The Unity game object that receives the SDK's messages. */
	private static final String UNITY_OBJECT = "GameCenterSDK";

	/** Logs in with this device's account, made by the server on the first login. Blocks. */
	public static Protocol<Account> fastLogin() {
		Protocol<Account> result = new PlanNet(SdkAPI.activity).fastLogin(Global.appId, SdkAPI.deviceId());
		if (result.body != null) {
			Global.curAccount = result.body;
		}
		return result;
	}

	public static void showRankPage() {
		SdkAPI.showList("排行榜", "rank");
	}

	public static void sendMessageToUnity(String method, String message) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, message);
	}
}
