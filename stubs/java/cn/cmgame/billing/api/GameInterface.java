// Stand-in for the China Mobile game billing SDK: a billing stand-in that answers unpaid (result 2)
// unless a test has called setPaid(true). A paid non-repeatable billing code stays activated.
package cn.cmgame.billing.api;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class GameInterface {
	private static boolean paid = false;
	private static final Set<String> activated = new HashSet<String>();

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	/** For tests only: makes billing answer paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static boolean isMusicEnabled() {
		return true;
	}

	public static void initializeApp(Activity activity, String gameName, String provider, String phone,
			String gameClass, String listener) {
	}

	public static boolean getActivateFlag(String billingCode) {
		return activated.contains(billingCode);
	}

	/** repeat 1 is a one-time purchase, 2 a repeatable one; the result is 1 paid, 2 not paid. */
	public static void doBilling(Activity activity, int channel, int repeat, String billingCode,
			String cpParam, IPayCallback callback) {
		if (paid && repeat == 1) {
			activated.add(billingCode);
		}
		callback.onResult(paid ? 1 : 2, billingCode, null);
	}
}
