package com.telrelix.gamecenter.sdk.offline.models;

/**
 * A game-centre account, made by fast login.
 */
public class Account {
	public String uid;
	public String token;
	public String nickName;
}
