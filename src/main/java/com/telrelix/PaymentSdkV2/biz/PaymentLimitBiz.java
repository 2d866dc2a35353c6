/*
 * Keeps per-channel spending totals for the current month and the current day in the private
 * preferences file "payment_limit". The keys contain the date, so a new month or day starts a
 * fresh total at 0, and older keys stay in the file.
 */
package com.telrelix.PaymentSdkV2.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrelix.PaymentSdkV2.constants.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Totals spent this month and today per payment channel, kept in SharedPreferences.
 */
public class PaymentLimitBiz {
	private static PaymentLimitBiz instance = null;
	private SharedPreferences prefs;

	private PaymentLimitBiz(Context context) {
		// Uses the application context; the first caller's context serves every later getInstance.
		prefs = context.getApplicationContext().getSharedPreferences("payment_limit", Context.MODE_PRIVATE);
	}

	public static synchronized PaymentLimitBiz getInstance(Context context) {
		if (instance == null) {
			instance = new PaymentLimitBiz(context);
		}
		return instance;
	}

	private static String monthKey(String name) {
		// The key looks like name_month_yyyyMM, so a total counts only within its calendar month.
		return name + "_month_" + new SimpleDateFormat("yyyyMM").format(new Date());
	}

	private static String dayKey(String name) {
		return name + "_day_" + new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public int getMonthPrice(String name) {
		return prefs.getInt(monthKey(name), 0);
	}

	public int getTodayPrice(String name) {
		// Also stores the value into Constants.todayPrice as a side effect.
		Constants.todayPrice = prefs.getInt(dayKey(name), 0);
		return Constants.todayPrice;
	}

	/** Records a paid price in this month's and today's totals. */
	public synchronized void addPrice(String name, int price) {
		// Reads today's total from the preferences directly, so adding leaves Constants.todayPrice
		// unchanged; synchronized so that two adds through this object cannot lose one price.
		prefs.edit().putInt(monthKey(name), getMonthPrice(name) + price)
				.putInt(dayKey(name), prefs.getInt(dayKey(name), 0) + price).commit();
	}
}
