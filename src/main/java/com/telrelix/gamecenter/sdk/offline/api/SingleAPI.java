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

	/** Logs in with this device's account, made by the server on the first login, and reads its unread mail count. Blocks. */
	public static Protocol<Account> fastLogin() {
		PlanNet net = new PlanNet(SdkAPI.activity);
		Protocol<Account> result = net.fastLogin(Global.appId, SdkAPI.deviceId());
		if (result.body != null) {
			Global.curAccount = result.body;
			SdkAPI.neverReadMailNum = Math.max(0, net.getUnreadMailNum(Global.appId, result.body.uid));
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
