// Stand-in for the 360 statistics SDK: it records the pay events reported to it.
package com.qihoo.stat;

import java.util.ArrayList;
import java.util.List;

public class QHStatDo {
	private static final List<String> pays = new ArrayList<String>();

	public static synchronized void pay(int cash, int coin, int source) {
		pays.add(cash + "," + coin + "," + source);
	}

	/** The pay events so far, each "cash,coin,source". */
	public static synchronized List<String> pays() {
		return new ArrayList<String>(pays);
	}
}
