package com.telrelix.PaymentSdkV2.Logic;

import java.util.ArrayList;

/**
 * What every adapter reports to: param is [chargeIndex, price or "", "", ""].
 */
public interface PaymentInnerCb {
	void InnerResult(int result, ArrayList<String> param);
}
