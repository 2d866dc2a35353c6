package com.telrelix.gamecenter.sdk.offline.net;

import android.content.Context;

import com.telrelix.PaymentSdkV2.Logic.NetworkManager;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.Protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The SDK's calls to the game-centre server. Each blocks, so callers run them off the main thread.
 */
public class PlanNet {
	private static final String HOST = "http://gamecenter.example/gc/";
	private final Context context;

	public PlanNet(Context context) {
		this.context = context;
	}

	/** The server's answer; a JSONException when there is none or it is not JSON. */
	public JSONObject postOrThrow(String path, String... pairs) throws JSONException {
		NetworkManager nm = new NetworkManager(context);
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			nm.addUrlNameValuePair(pairs[i], pairs[i + 1]);
		}
		return new JSONObject(nm.SendAndWaitResponse(HOST + path));
	}

	/** The server's answer, or null when there is none or it is not JSON. */
	JSONObject post(String path, String... pairs) {
		try {
			return postOrThrow(path, pairs);
		} catch (JSONException e) {
			return null;
		}
	}

	private static boolean ok(JSONObject answer) {
		return answer != null && answer.optInt("code", -1) == 0;
	}

	public Protocol<Account> fastLogin(int appId, String deviceId) {
		JSONObject answer = post("fastlogin", "appid", String.valueOf(appId), "device", deviceId);
		Protocol<Account> p = new Protocol<Account>();
		if (answer == null) {
			return p;
		}
		p.code = answer.optInt("code", -1);
		p.msg = answer.optString("msg");
		JSONObject body = answer.optJSONObject("body");
		if (p.code == 0 && body != null) {
			p.body = new Account();
			p.body.uid = body.optString("uid");
			p.body.token = body.optString("token");
			p.body.nickName = body.optString("nickname");
		}
		return p;
	}

	public boolean checkCode(int appId, String uid, String code) {
		return ok(post("checkcode", "appid", String.valueOf(appId), "uid", uid, "code", code));
	}

	/** The texts of a list the server keeps (mails, usermsg, activity, store, ad, rank); null on failure. */
	public ArrayList<String> getList(String name, int appId, String uid) {
		JSONObject answer = post("list", "name", name, "appid", String.valueOf(appId), "uid", uid);
		JSONArray body = answer == null ? null : answer.optJSONArray("body");
		if (!ok(answer) || body == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < body.length(); i++) {
			list.add(body.optString(i));
		}
		return list;
	}

	/** How many messages the user has; 0 when the server cannot be reached. */
	public int getUserMsgList(int appId, String uid) {
		ArrayList<String> msgs = getList("usermsg", appId, uid);
		return msgs == null ? 0 : msgs.size();
	}

	/** The user's unread mail count, -1 when the server cannot be reached. */
	public int getUnreadMailNum(int appId, String uid) {
		JSONObject answer = post("mailunread", "appid", String.valueOf(appId), "uid", uid);
		return ok(answer) ? answer.optInt("body") : -1;
	}

	public boolean readMails(int appId, String uid) {
		return ok(post("mailread", "appid", String.valueOf(appId), "uid", uid));
	}

	public boolean isShowAd(int appId, String adId, boolean fallback) {
		JSONObject answer = post("adshow", "appid", String.valueOf(appId), "adid", adId);
		return ok(answer) ? answer.optBoolean("body") : fallback;
	}

	public String getConfig(int appId, String name) {
		JSONObject answer = post("config", "appid", String.valueOf(appId), "name", name);
		return ok(answer) ? answer.optString("body") : null;
	}
}
