// Stand-in for an internal of the embedded 360 SDK, written from its callers: the request protocol of the 360 relation server. A request
// carries its base pairs plainly, its extra pairs XORed with a new session key (pair m, Base64), the key
// itself (pair k) and an MD5 signature of the signed pairs and the key (pair sign); the answer comes
// back XORed with the same key, in Base64.
package com.qihoo.gamecenter.sdk.login.plugin.i;

import com.qihoo.gamecenter.sdk.common.j.k;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class f {
	private static final SecureRandom random = new SecureRandom();

	/** A name/value pair of a request. */
	public static class a {
		public final String a;
		public final String b;

		public a(String name, String value) {
			a = name;
			b = value == null ? "" : value;
		}
	}

	/** A nonce. */
	public static String c() {
		return Long.toHexString(random.nextLong());
	}

	/** The SDK version. */
	public static String e() {
		return "1.2.0";
	}

	/** A new session key. */
	public static String a() {
		return Long.toHexString(random.nextLong() | Long.MIN_VALUE);
	}

	public static String xor(String key, byte[] data) {
		byte[] kb = key.getBytes();
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ kb[i % kb.length]);
		}
		return Base64.getUrlEncoder().encodeToString(out);
	}

	private static String form(List<a> pairs) {
		StringBuilder s = new StringBuilder();
		try {
			for (a p : pairs) {
				s.append(s.length() > 0 ? "&" : "").append(p.a).append('=').append(URLEncoder.encode(p.b, "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return s.toString();
	}

	/** The signature of pairs under key: MD5 of the sorted name=value lines and the key. */
	public static String sign(List<a> pairs, String key) {
		List<String> lines = new ArrayList<String>();
		for (a p : pairs) {
			lines.add(p.a + "=" + p.b);
		}
		Collections.sort(lines);
		return k.a(String.join("&", lines) + key);
	}

	/** The request URL. */
	public static String a(String url, List<a> base, List<a> extra, List<a> signed, String key) {
		List<a> all = new ArrayList<a>(base);
		all.addAll(signed);
		try {
			return url + form(base) + "&m=" + xor(key, form(extra).getBytes("UTF-8")) + "&k=" + key + "&sign="
					+ sign(all, key);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The decoded answer, null when there is none or it cannot be decoded. */
	public static String a(String response, String key) {
		if (response == null || key == null) {
			return null;
		}
		try {
			byte[] data = Base64.getUrlDecoder().decode(response.trim());
			byte[] kb = key.getBytes();
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) (data[i] ^ kb[i % kb.length]);
			}
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** An error answer. */
	public static String a(int errno, String msg) {
		return "{\"errno\":" + errno + ",\"errmsg\":\"" + msg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
	}
}
