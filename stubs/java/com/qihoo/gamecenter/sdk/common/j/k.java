// Stand-in for an internal of the embedded 360 SDK, written from its callers: hashing.
package com.qihoo.gamecenter.sdk.common.j;

import java.security.MessageDigest;

public class k {
	/** The MD5 of s as lower-case hex. */
	public static String a(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
