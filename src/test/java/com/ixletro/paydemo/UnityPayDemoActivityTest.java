/*
 * Tests drive the demo activity under Robolectric by tapping its buttons, then wait through Flow
 * for the toast that reports each purchase result. The stub server starts once for the class and
 * is started again after every test, because one test stops it. ContainerActivity's paid flag is
 * cleared after every test, so a purchase fails with result 2 unless a test sets it. A subclass
 * whose assets are a generated cha.chg runs the demo with other payment settings. Tests that check
 * counting read the PaymentLimitBiz month and day totals for "360" before a paid purchase and
 * compare them afterwards.
 */
package com.ixletro.paydemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.joym.xiongdakuaipao.R;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.telrelix.PaymentSdkV2.Logic.PaymentConfig;
import com.telrelix.PaymentSdkV2.PaymentCb;
import com.telrelix.PaymentSdkV2.biz.PaymentLimitBiz;
import com.telrelix.PaymentSdkV2.constants.Constants;

import android.content.res.AssetManager;
import android.os.Looper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;
import testsupport.Flow;

@RunWith(RobolectricTestRunner.class)
public class UnityPayDemoActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	@After
	public void unpaid() throws Exception {
		// The paid flag is static and would carry into the next test, turning its expected
		// failures into successes.
		ContainerActivity.setPaid(false);
		// Brings the server back after serverDownEndsInFailure has stopped it.
		StubServer.start();
	}

	/** The demo shipped with other payment settings. */
	public static class OtherSettings extends UnityPayDemoActivity {
		/**
		 * Static because Robolectric creates the activity itself, so each test must set this
		 * before building OtherSettings.
		 */
		static AssetManager chg;

		@Override
		public AssetManager getAssets() {
			return chg;
		}
	}

	private UnityPayDemoActivity tap(int button) {
		return tap(UnityPayDemoActivity.class, button);
	}

	private UnityPayDemoActivity tap(Class<? extends UnityPayDemoActivity> demo, int button) {
		// setup() runs the activity through create, start and resume, so the button views exist
		// before the click.
		UnityPayDemoActivity a = Robolectric.buildActivity(demo).setup().get();
		a.findViewById(button).performClick();
		return a;
	}

	@Test
	public void aPurchaseThatCannotBeMadeFails() throws Exception {
		// Both settings files below, one for CMG and one for 360, must end in the failure toast
		// with result 2.
		OtherSettings.chg = Flow.chg("paysdk=CMG", "appid=1", "appkey=a,b", "start=1|0|true,001,金币,熊大快跑,600|0|6");
		tap(OtherSettings.class, R.id.start_button);
		Flow.toast("else：2");
		OtherSettings.chg = Flow.chg("paysdk=360", "start=1|0|金币礼包,熊大快跑,600|0|6");
		// Flow.toast only checks the latest toast, so without this reset the first "else：2" would
		// satisfy the second wait at once.
		ShadowToast.reset();
		tap(OtherSettings.class, R.id.spot_button);
		Flow.toast("else：2");
	}


	@Test
	public void startButtonLogsInAndIsRefusedBy360() throws Exception {
		tap(R.id.start_button);
		Flow.toast("else：2");
	}

	@Test
	public void paidChargePointIsReportedAndCounted() throws Exception {
		ContainerActivity.setPaid(true);
		UnityPayDemoActivity a = tap(R.id.spot_button);
		PaymentLimitBiz limits = PaymentLimitBiz.getInstance(a);
		// The totals are read before the toast arrives, so the asserts check the increase from
		// this purchase rather than values left by earlier tests.
		int month = limits.getMonthPrice("360");
		int day = limits.getTodayPrice("360");
		Flow.toast("pay success, charge point 2");
		// Paid spot purchase for charge point 2 adds 2 to the month total, to today's total, and
		// to the Constants.todayPrice mirror.
		assertEquals(month + 2, limits.getMonthPrice("360"));
		assertEquals(day + 2, limits.getTodayPrice("360"));
		assertEquals(day + 2, Constants.todayPrice);
	}

	@Test
	public void serverDownEndsInFailure() throws Exception {
		// The stop button's purchase must fail with result 2 when the server cannot be reached;
		// @After restarts the server.
		StubServer.stop();
		tap(R.id.stop_button);
		Flow.toast("else：2");
	}

	@Test
	public void optionsMenuOpens() {
		UnityPayDemoActivity a = Robolectric.buildActivity(UnityPayDemoActivity.class).setup().get();
		// RoboMenu supplies a menu without a window, so only the return value of
		// onCreateOptionsMenu is checked.
		assertTrue(a.onCreateOptionsMenu(new org.robolectric.fakes.RoboMenu(a)));
	}

	@Test
	public void onlySuccessIsCountedAndEveryResultReachesTheGameOnTheMainThread() throws Exception {
		UnityPayDemoActivity a = Robolectric.buildActivity(UnityPayDemoActivity.class).setup().get();
		final ArrayList<String> seen = new ArrayList<String>();
		// Each call is recorded as result, params and whether it ran on the main looper, for
		// example "2[3, , , ]true".
		PaymentConfig.getInstance().setPaymentCb(a, new PaymentCb() {
			public void PaymentResult(int result, String[] param) {
				seen.add(result + Arrays.toString(param) + (Looper.myLooper() == Looper.getMainLooper()));
			}
		});
		PaymentLimitBiz limits = PaymentLimitBiz.getInstance(a);
		int month = limits.getMonthPrice("360");
		// Results are raised on a worker thread to check that the callback is still delivered on
		// the main thread.
		Thread worker = new Thread(() -> {
			// A failure for charge point 3 comes first, then a success for charge point 1 at price
			// 6, so only the second should add 6 to the month total.
			PaymentConfig.getInstance().InnerResult(2, new ArrayList<String>(Arrays.asList("3", "", "", "")));
			PaymentConfig.getInstance().InnerResult(1, new ArrayList<String>(Arrays.asList("1", "6", "", "")));
		});
		worker.start();
		worker.join();
		// until() idles the main looper on each round, which runs the callbacks posted from the
		// worker thread.
		Flow.until(() -> seen.size() == 2);
		assertEquals(Arrays.asList("2[3, , , ]true", "1[1, 6, , ]true"), seen);
		assertEquals(month + 6, limits.getMonthPrice("360"));
	}
}
