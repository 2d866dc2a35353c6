// Stand-in for the embedded 360 SDK: the registry that finds a page's callback again by its id.
package com.qihoo.gamecenter.sdk.common;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
	private static final Map<Integer, IDispatcherCallback> callbacks = new HashMap<Integer, IDispatcherCallback>();
	private static int nextId = 1;

	/** Registers a callback and returns its callback_id. */
	public static synchronized int a(IDispatcherCallback callback) {
		int id = nextId++;
		callbacks.put(id, callback);
		return id;
	}

	/** Takes the callback registered under id, or null. */
	public static synchronized IDispatcherCallback b(int id) {
		return callbacks.remove(id);
	}
}
