/*
 * Each operator adapter is set up with the demo activity and PaymentConfig, then asked to Pay; the
 * billing libraries' static paid flags decide whether that purchase succeeds. An unpaid purchase
 * must end in the failure toast "else：2". A paid one must show "pay success, charge point 7" and
 * add 6 to the "360" month total in PaymentLimitBiz. The DX adapter also starts an activity with a
 * confirmation dialog and sends SMS messages whose delivery is reported through PendingIntent
 * broadcasts. After each test every paid flag is cleared and Constants.curToday goes back to 100;
 * the last test lowers it to 0.
 */
package com.telrelix.PaymentSdkV2.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.KeyEvent;

import com.ixletro.paydemo.UnityPayDemoActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.telrelix.PaymentSdkV2.Logic.PaymentConfig;
import com.telrelix.PaymentSdkV2.biz.PaymentLimitBiz;
import com.telrelix.PaymentSdkV2.constants.Constants;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import com.unicom.dcLoader.Utils;
import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testsupport.Flow;

/** Each operator adapter set up and paid as PaymentJoy does it: initPay(activity, appid, appkey, PaymentConfig), Pay. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OperatorAdaptersTest {
	/**
	 * Rebuilt before every test, so each adapter is initialised with a fresh activity.
	 */
	private UnityPayDemoActivity game;
	/**
	 * Set by smsDialog to the activity started by the DX adapter, so tests can send keys to it and
	 * check whether it finishes.
	 */
	private Activity sms;

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	@Before
	public void game() {
		game = Robolectric.buildActivity(UnityPayDemoActivity.class).setup().get();
	}

	@After
	public void reset() {
		GameInterface.setPaid(false);
		EgamePay.setPaid(false);
		Utils.setPaid(false);
		Purchase.setPaid(false);
		ContainerActivity.setPaid(false);
		// The other tests need this value of 100; pastTheDayLimitEveryOperatorGoesThrough360 sets
		// it to 0.
		Constants.curToday = 100;
	}


	private PaymentPayImp pay(PaymentPayImp adapter, String appid, String appkey, String arg1, String reserve0,
			String price) {
		adapter.initPay(game, appid, appkey, PaymentConfig.getInstance());
		// The third argument "7" is the charge point named in the success toast, and price is the
		// amount paidCounted expects to be added.
		adapter.Pay("0", arg1, "7", reserve0, price);
		return adapter;
	}

	private PaymentPayImp cmg(String arg1) {
		// arg1's first field is "true" in the repeatable-item tests and "false" in the
		// one-time-item test.
		return pay(new PaymentCMG(), "1", "熊大快跑,公司,4008", arg1, "0", "6");
	}

	private PaymentPayImp mm() {
		return pay(new PaymentMM(), "300008", "appkey,1", "x,金币,熊大快跑,600", "30000800000001", "6");
	}

	private PaymentPayImp unicom() {
		return pay(new PaymentUnicom(), "", "", "001,金币,熊大快跑,600", "0", "6");
	}

	private PaymentPayImp ct31() {
		return pay(new PaymentCT31(), "", "", "gold,金币礼包,金币,熊大快跑,600", "0", "6");
	}

	private PaymentPayImp dx() {
		return pay(new PaymentDX(), "", "", "CODE!2!10658888!1!金币!熊大快跑!600", "金币礼包", "6");
	}

	/**
	 * The month total is read before the purchase runs, so the assert checks an increase of
	 * exactly 6, the price every helper passes.
	 */
	private void paidCounted(Runnable purchase) throws Exception {
		PaymentLimitBiz limits = PaymentLimitBiz.getInstance(game);
		int month = limits.getMonthPrice("360");
		purchase.run();
		Flow.toast("pay success, charge point 7");
		assertEquals(month + 6, limits.getMonthPrice("360"));
	}

	@Test
	public void cmgBillsRepeatableItems() throws Exception {
		cmg("true,001,金币,熊大快跑,600");
		Flow.toast("else：2");
		GameInterface.setPaid(true);
		// The same repeatable item first fails unpaid and then succeeds once billing is set to
		// paid.
		paidCounted(() -> cmg("true,001,金币,熊大快跑,600"));
	}

	@Test
	public void cmgDoesNotBillAnActivatedOneTimeItemAgain() throws Exception {
		GameInterface.setPaid(true);
		// With billing paid, doBilling stores a repeat-1 code as activated. The second purchase
		// runs with billing unpaid, where doBilling would answer 2, yet the test still expects
		// success and a count of 6.
		paidCounted(() -> cmg("false,002,关卡,熊大快跑,600"));
		GameInterface.setPaid(false);
		// Clears the first success toast so the second paidCounted waits for a fresh one.
		ShadowToast.reset();
		paidCounted(() -> cmg("false,002,关卡,熊大快跑,600"));
	}

	@Test
	public void mmOrders() throws Exception {
		mm();
		Flow.toast("else：2");
		Purchase.setPaid(true);
		paidCounted(this::mm);
	}

	@Test
	public void unicomPays() throws Exception {
		unicom();
		Flow.toast("else：2");
		Utils.setPaid(true);
		paidCounted(this::unicom);
	}

	@Test
	public void egamePays() throws Exception {
		ct31();
		Flow.toast("else：2");
		EgamePay.setPaid(true);
		paidCounted(this::ct31);
	}

	private PendingIntent sent(int i) {
		// FLAG_NO_CREATE returns only a PendingIntent the adapter has already registered with
		// request code i, and null otherwise. Sending it stands for the system reporting SMS
		// number i as sent.
		return PendingIntent.getBroadcast(game, i, new Intent("com.telrelix.PaymentSdkV2.SMS_SENT")
				.setPackage(game.getPackageName()), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
	}

	private AlertDialog smsDialog() throws Exception {
		dx();
		// The adapter starts an activity rather than showing the dialog itself; launchStarted
		// builds it so its dialog exists.
		sms = Flow.launchStarted();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The message joins reserve0 "金币礼包" with a fee line built from the price "6".
		assertEquals("金币礼包\n资费：6元", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void dxSendsEverySmsAndReportsWhenAllAreSent() throws Exception {
		smsDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One main-looper pass lets the click's work run before the sent SMS is checked.
		Flow.until(() -> true);
		assertEquals("CODE_240_1001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		// The destination is the third "!"-separated field of the DX arg1.
		assertEquals("10658888", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// Only the first of the two sends is confirmed here.
		sent(0).send(Activity.RESULT_OK);
		// Back pressed while one send is still pending must neither finish the SMS activity nor
		// show a result toast.
		sms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		sms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Flow.until(() -> true);
		assertFalse(sms.isFinishing());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// Confirming the second send completes the purchase, which must then be reported and
		// counted.
		paidCounted(() -> {
			try {
				sent(1).send(Activity.RESULT_OK);
			} catch (PendingIntent.CanceledException e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void dxFailsOnCancelAndOnAFailedSend() throws Exception {
		// Cancelling the dialog fails the purchase with result 2.
		smsDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Flow.toast("else：2");
		ShadowToast.reset();
		// A second dialog is opened, and this time the first send reports a generic failure, which
		// must also end in result 2.
		smsDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Flow.until(() -> true);
		sent(0).send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		Flow.toast("else：2");
	}

	@Test
	public void pastTheDayLimitEveryOperatorGoesThrough360() throws Exception {
		// curToday 0 puts every operator past its daily limit, and 360 is set paid, so each
		// purchase is expected to succeed and add 6.
		Constants.curToday = 0;
		ContainerActivity.setPaid(true);
		for (Runnable purchase : new Runnable[] { () -> cmg("true,001,金币,熊大快跑,600"), this::mm, this::unicom,
				this::ct31, this::dx }) {
			ShadowToast.reset();
			paidCounted(purchase);
		}
		// Each loop pass resets the toasts, so this only shows that the last purchase left a
		// toast.
		assertTrue(ShadowToast.shownToastCount() > 0);
	}
}
