// Stand-in for the Unity engine: it records the messages the game's scripts would receive.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	private static final List<String> messages = new ArrayList<String>();

	public static synchronized void UnitySendMessage(String object, String method, String message) {
		messages.add(object + "." + method + "(" + message + ")");
	}

	public static synchronized List<String> messages() {
		return new ArrayList<String>(messages);
	}
}
