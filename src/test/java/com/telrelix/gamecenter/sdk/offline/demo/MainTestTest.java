/*
 * Tests the MainTest demo as a user would work it: logging in through the view with id 1,
 * redeeming codes in a dialog found by button labels, reading mails, and reading server-backed
 * values through SdkAPI. Global.curAccount is cleared and a fresh activity built before each test,
 * and the stub server is started again after each one because some tests stop it. Expected answers
 * come from the stub server, such as three unread mails and which redeem codes are accepted.
 */
package com.telrelix.gamecenter.sdk.offline.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telrelix.PaymentSdkV2.Adapter.PaymentCMG;
import com.telrelix.PaymentSdkV2.PaymentJoy;
import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.listener.MailCloseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;
import testsupport.Flow;

/** MainTest as its user sees it. It is never destroyed here: its onDestroy ends the process. */
@RunWith(RobolectricTestRunner.class)
public class MainTestTest {
	private MainTest main;

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	@Before
	public void start() {
		// Static account state would otherwise let a test see an earlier test's login.
		Global.curAccount = null;
		main = Robolectric.buildActivity(MainTest.class).setup().get();
	}

	@After
	public void restart() throws Exception {
		StubServer.start();
	}

	private void login() throws Exception {
		// MainTest gives its login button id 1.
		main.findViewById(1).performClick();
		Flow.toast("登录成功");
	}

	private void redeem(String code) {
		Flow.button(main.getWindow().getDecorView(), "兑换码").performClick();
		// The code field is found as the second child of the layout holding the "兑换" button.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) Flow.button(dialog.getWindow().getDecorView(), "兑换").getParent()).getChildAt(1))
				.setText(code);
		Flow.button(dialog.getWindow().getDecorView(), "兑换").performClick();
	}

	@Test
	public void loginMakesOneAccountForThisDevice() throws Exception {
		login();
		String uid = Global.curAccount.uid;
		assertTrue(uid.matches("\\d+"));
		login();
		// A second login must reuse the account, keeping the same uid on this device.
		assertEquals(uid, Global.curAccount.uid);
		PaymentJoy.onCreate(main);
		// The CMG reserve is "0240" followed by the uid padded to 12 digits; uid 57 gives
		// "0240000000000057".
		assertEquals("0240" + String.format("%012d", Long.parseLong(uid)), PaymentCMG.getreserve());
	}

	@Test
	public void loginWithoutTheServerFails() throws Exception {
		StubServer.stop();
		main.findViewById(1).performClick();
		Flow.toast("登录失败");
		assertEquals(null, Global.curAccount);
	}

	@Test
	public void aRedeemCodeWorksOnce() throws Exception {
		redeem("VIP888");
		Flow.toast("true");
		ShadowToast.reset();
		// The same code a second time must be refused.
		redeem("VIP888");
		Flow.toast("false");
		ShadowToast.reset();
		redeem("gift2026");
		Flow.toast("true");
	}

	@Test
	public void anEmptyOrUncheckedCodeIsNotRedeemed() throws Exception {
		// A blank code is refused locally with a prompt, and the dialog stays open.
		redeem("  ");
		Flow.toast("请输入兑换码");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		StubServer.stop();
		// With the server stopped, a code that cannot be checked reports false.
		redeem("NEWBIE100");
		Flow.toast("false");
	}

	@Test
	public void readingTheMailsLeavesNoneUnread() throws Exception {
		login();
		// The stub server gives a new login three unread mails.
		assertEquals(3, SdkAPI.getNeverReadMailNum());
		final AtomicInteger closed = new AtomicInteger(-1);
		SdkAPI.showMailDialog("", new MailCloseListener() {
			public void onClose(int neverReadMailNum) {
				closed.set(neverReadMailNum);
			}
		});
		Flow.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog mails = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, mails.getListView().getAdapter().getCount());
		mails.dismiss();
		// Closing the mail dialog after all mails are shown reports 0 unread to the listener.
		Flow.until(() -> closed.get() == 0);
		assertEquals(0, SdkAPI.getNeverReadMailNum());
	}

	@Test
	public void serverValuesAndTheirFallbacks() throws Exception {
		login();
		assertEquals(2, SdkAPI.getUserMsgList());
		// With the server up, ad flags come from the server and differ from the defaults passed
		// in.
		assertTrue(SdkAPI.isShowAd("289", false));
		assertFalse(SdkAPI.isShowAd("396", true));
		StubServer.stop();
		// With the server down, isShowAd answers with the default it was given, and getUserMsgList
		// gives 0.
		assertTrue(SdkAPI.isShowAd("396", true));
		assertEquals(0, SdkAPI.getUserMsgList());
	}
}
