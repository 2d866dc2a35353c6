/*
 * Sends an HTTP POST of form fields and returns the response body as text. addUrlNameValuePair
 * builds the body one pair at a time, and SendAndWaitResponse sends it and blocks until the answer
 * comes or a timeout or error ends the call.
 */
package com.telrelix.PaymentSdkV2.Logic;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the collected name/value pairs form-encoded and waits for the answer. A failed request
 * answers "", never null, so callers' JSON parsing fails the usual way.
 */
public class NetworkManager {
	/**
	 * The pairs added so far; sending does not reset them.
	 */
	private final StringBuilder form = new StringBuilder();

	public NetworkManager(Context context) {
	}

	public void addUrlNameValuePair(String name, String value) {
		try {
			// An ampersand goes only between pairs: adding ("a", "1") and then ("b", null) gives
			// "a=1&b=".
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String SendAndWaitResponse(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits up to 10 s to connect and 20 s per read, blocking the calling thread; a call
			// on the main thread fails and returns "".
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Status 400 and above reads the error stream, so the server's error body comes back
			// as text instead of an exception.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// A null stream leaves the body empty, so the result is "".
			for (int n; in != null && (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e("NetworkManager", "request to " + url + " failed", e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
