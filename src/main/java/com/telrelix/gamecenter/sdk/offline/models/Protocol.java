package com.telrelix.gamecenter.sdk.offline.models;

/**
 * An answer of the game-centre server: code 0 is success, body the data.
 */
public class Protocol<T> {
	public int code = -1;
	public String msg;
	public T body;
}
