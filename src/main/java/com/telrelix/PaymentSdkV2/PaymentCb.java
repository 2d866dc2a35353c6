package com.telrelix.PaymentSdkV2;

/**
 * The game's payment callback: result 1 is success, 2 failure; param is [chargeIndex, price, "", ""].
 */
public interface PaymentCb {
	void PaymentResult(int result, String[] param);
}
