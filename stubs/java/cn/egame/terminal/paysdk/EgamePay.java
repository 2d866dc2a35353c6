// Stand-in for the China Telecom Egame pay SDK: a billing stand-in that answers payFailed unless a
// test has called setPaid(true).
package cn.egame.terminal.paysdk;

import android.app.Activity;

import java.util.Map;

public class EgamePay {
	private static boolean paid = false;

	/** For tests only: makes pay answer paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void init(Activity activity) {
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		if (paid) {
			listener.paySuccess(params);
		} else {
			listener.payFailed(params, -1);
		}
	}
}
