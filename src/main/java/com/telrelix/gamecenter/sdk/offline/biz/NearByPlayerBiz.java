package com.telrelix.gamecenter.sdk.offline.biz;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.models.NearByPlayer;
import com.telrelix.gamecenter.sdk.offline.net.PlanNet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Nearby players, a page at a time, from the game-centre server.
 */
public class NearByPlayerBiz {
	private static NearByPlayerBiz instance = null;
	private final PlanNet net;

	private NearByPlayerBiz(Context context) {
		net = new PlanNet(context.getApplicationContext());
	}

	public static synchronized NearByPlayerBiz getInstance(Context context) {
		if (instance == null) {
			instance = new NearByPlayerBiz(context);
		}
		return instance;
	}

	/**
	 * Page offset (of count players) of the players near the account of token; empty when the server
	 * refuses, a JSONException when it does not answer. Blocks.
	 */
	public ArrayList<NearByPlayer> getIPUser(String token, String offset, String count) throws JSONException {
		JSONObject answer = net.postOrThrow("nearby", "token", token, "offset", offset, "count", count);
		ArrayList<NearByPlayer> players = new ArrayList<NearByPlayer>();
		JSONArray body = answer.optInt("code", -1) == 0 ? answer.optJSONArray("body") : null;
		for (int i = 0; body != null && i < body.length(); i++) {
			JSONObject p = body.getJSONObject(i);
			players.add(new NearByPlayer(p.getLong("uid"), p.optString("nickname"), p.optString("position")));
		}
		return players;
	}
}
