// Stand-in for the China Mobile MM purchase SDK: a billing stand-in whose orders answer ORDER_FAIL
// unless a test has called setPaid(true).
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int ORDER_FAIL = 401;
	private static final Purchase instance = new Purchase();
	private static boolean paid = false;
	private String appId;

	/** For tests only: makes orders answer paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static Purchase getInstance() {
		return instance;
	}

	public void setAppInfo(String appId, String appKey, int skin) {
		this.appId = appId;
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void order(Context context, String payCode, OnPurchaseListener listener) {
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("Paycode", payCode);
		info.put("AppId", String.valueOf(appId));
		listener.onBillingFinish(paid ? ORDER_OK : ORDER_FAIL, info);
	}
}
