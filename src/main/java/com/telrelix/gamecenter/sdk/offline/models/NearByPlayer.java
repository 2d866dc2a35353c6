/*
 * Holds one nearby player's uid, nickname and position in final fields that only the getters read.
 * NearByPlayerBiz builds each one from a row of the server's JSON answer.
 */
package com.telrelix.gamecenter.sdk.offline.models;

/**
 * A player near the current account.
 */
public class NearByPlayer {
	private final long uid;
	private final String nickName;
	private final String position;

	/**
	 * NearByPlayerBiz passes optString values, so nickname and position arrive empty, not null,
	 * when the server leaves them out.
	 */
	public NearByPlayer(long uid, String nickName, String position) {
		this.uid = uid;
		this.nickName = nickName;
		this.position = position;
	}

	public long getUid() {
		return uid;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPosition() {
		return position;
	}
}
