package com.telrelix.PaymentSdkV2.constants;

public class Constants {
	/** Month limit of an operator channel; past it purchases go through 360. */
	public static int curMonth = 300;
	/** Day limit of an operator channel. */
	public static int curToday = 100;
	/** Today's total, stored by PaymentLimitBiz.getTodayPrice. */
	public static int todayPrice = 0;
}
