// Stand-in for the China Mobile MM purchase SDK: the listener of init and order results.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap<String, String> info);
}
