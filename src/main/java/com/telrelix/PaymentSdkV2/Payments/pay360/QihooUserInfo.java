package com.telrelix.PaymentSdkV2.Payments.pay360;

/**
 * The 360 user of a login; valid once it has an id.
 */
public class QihooUserInfo {
	private String id;

	public boolean isValid() {
		return id != null && id.length() > 0;
	}
}
