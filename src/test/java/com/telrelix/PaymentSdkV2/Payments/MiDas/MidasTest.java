/*
 * Tests the Midas payment path in three places: from the Unity side through PaymentJoy on a
 * MidsActivity subclass, through the two Midas pay screens started with an order Intent, and
 * through the login test screen. Login state is held by WGPlatform and read back with
 * WGGetLoginRecord. UnipayPlugAPI keeps the last pay request, so a launch is detected as a request
 * differing from the one captured before the test. UnityPlayer keeps every message sent, and only
 * those after the index captured before the test are checked. Pay answers fail with 2 unless
 * UnipayPlugAPI is set paid.
 */
package com.telrelix.PaymentSdkV2.Payments.MiDas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;

import com.telrelix.PaymentSdkV2.PaymentJoy;
import com.telrelix.PaymentSdkV2.TestActivity;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tencent.unipay.request.UnipayGoodsRequest;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubserver.StubServer;
import testsupport.Flow;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MidasTest {
	private UnipayGoodsRequest before;
	private int messagesBefore;

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	@Before
	public void loggedOut() {
		// Clears the static pay flag, the observer and any login from an earlier test, so every
		// test starts logged out.
		MidsActivity.ispay = false;
		WGPlatform.WGSetObserver(null);
		WGPlatform.WGLogout();
		// Snapshot of the last request; launched() waits for a different object, so a request from
		// an earlier test cannot pass.
		before = UnipayPlugAPI.lastRequest();
		// Messages before this index belong to earlier tests and are ignored by gameReceives.
		messagesBefore = UnityPlayer.messages().size();
	}

	@After
	public void unpaid() throws Exception {
		UnipayPlugAPI.setPaid(false);
		StubServer.start();
	}

	private static LoginRet record() {
		LoginRet r = new LoginRet();
		WGPlatform.WGGetLoginRecord(r);
		return r;
	}

	private UnipayGoodsRequest launched() throws Exception {
		// Identity comparison: any new request object means a pay was launched.
		Flow.until(() -> UnipayPlugAPI.lastRequest() != before);
		return UnipayPlugAPI.lastRequest();
	}

	/** The Unity game: MidsActivity with PaymentJoy, its cha.chg set to the MidasWX adapter. */
	public static class UnityGame extends MidsActivity {
		static AssetManager chg;

		@Override
		public AssetManager getAssets() {
			return chg;
		}
	}

	private UnityGame game() throws Exception {
		// The start line leads to charge point 5 and to payitem "5*60*1" in the request, and the
		// stop line to charge point 3.
		UnityGame.chg = Flow.chg("paysdk=MidasWX", "appid=1450000001", "appkey=demo_appkey", "cid=1001", "gameid=240",
				"start=5|0|金币,60,1|0|6", "stop=3|0", "qq_appid=100703379", "wx_appid=wxcde873f99466f74a");
		UnityGame game = Robolectric.buildActivity(UnityGame.class).setup().get();
		// PaymentJoy is set up on the built activity before StartView is called on it.
		PaymentJoy.onCreate(game);
		return game;
	}

	private void gamePays() throws Exception {
		PaymentJoy.StartView(game());
	}

	private void gameReceives(String message) throws Exception {
		// The game hears "PaymentJoy.PaymentResult(result,chargepoint,price,,)"; for example, a
		// failure for point 5 is "2,5,,,".
		Flow.until(() -> UnityPlayer.messages().subList(messagesBefore, UnityPlayer.messages().size())
				.contains("PaymentJoy.PaymentResult(" + message + ")"));
	}

	@Test
	public void unityGamePaysWithItsStoredQQLogin() throws Exception {
		WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
		LoginRet qq = record();
		gamePays();
		UnipayGoodsRequest r = launched();
		assertEquals("1450000001", r.offerId);
		assertEquals(qq.open_id, r.openId);
		assertEquals(qq.token.get(1).value, r.openKey);
		// A QQ login is sent as session openid/kp_actoken, while a WeChat login below uses
		// hy_gameid/wc_actoken.
		assertEquals("openid/kp_actoken", r.sessionId + "/" + r.sessionType);
		assertTrue(r.goodsTokenUrl, r.goodsTokenUrl.contains("openid=" + qq.open_id + "&payitem=5*60*1"));
		gameReceives("2,5,,,");
	}

	@Test
	public void paidMidasReportsATenthOfTheMoney() throws Exception {
		UnipayPlugAPI.setPaid(true);
		WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
		gamePays();
		// Success for charge point 5 reports 6, a tenth of the 60 in the payitem.
		gameReceives("1,5,6,,");
	}

	@Test
	public void withoutAStoredLoginTheGameAsksAndLogsInWithWeChat() throws Exception {
		gamePays();
		// No login is stored, so the game shows a dialog; its negative button picks WeChat.
		Flow.until(() -> ShadowDialog.getLatestDialog() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		UnipayGoodsRequest r = launched();
		assertEquals(WeGame.WXPLATID, record().platform);
		assertEquals(record().getAccessToken(), r.openKey);
		assertEquals("hy_gameid/wc_actoken", r.sessionId + "/" + r.sessionType);
		gameReceives("2,5,,,");
	}

	@Test
	public void withoutTheServerThePurchaseFailsAndNoPayIsLaunched() throws Exception {
		// Without the server the purchase fails before any pay request is made.
		StubServer.stop();
		WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
		gamePays();
		gameReceives("2,5,,,");
		StubServer.start();
		// A later login after the server is back must not launch the failed purchase; the sleep
		// and the extra looper passes give a late callback time to show up.
		WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
		Flow.until(() -> true);
		Thread.sleep(500);
		Flow.until(() -> true);
		assertSame(before, UnipayPlugAPI.lastRequest());
	}

	@Test
	public void unityGameIsToldOfPurchasesThatCannotBeMade() throws Exception {
		UnityGame game = game();
		// spot has no line in these settings, and stop's point 3 cannot be bought; both must reach
		// the game as failures.
		PaymentJoy.showSpotView(game);
		PaymentJoy.StopView(game);
		gameReceives("2,spot,,,");
		gameReceives("2,3,,,");
	}

	private static Intent order(Class<?> activity) {
		// Order 8 at price 3 and money 30, with offer id 1450000002 to tell it apart from the
		// Unity settings.
		return new Intent().setClassName("com.joym.xiongdakuaipao", activity.getName()).putExtra("chargeid", "8")
				.putExtra("goodname", "钻石").putExtra("price", "3").putExtra("money", "30")
				.putExtra("qqappid", "100703379").putExtra("wxappid", "wxcde873f99466f74a")
				.putExtra("appid", "1450000002").putExtra("debug", "1");
	}

	/** Starts the pay screen for order 8 with its caller's mCb set: the caller hears the answer and the screen closes. */
	private String payScreen(Class<? extends Activity> screen) throws Exception {
		ArrayList<String> heard = new ArrayList<String>();
		// Both screens' static callbacks feed the same list; the first entry is result followed by
		// the params, for example "2[8, , , ]".
		PaymentMidasActivity.mCb = PaymentMidasWXActivity.mCb = (result, param) -> heard.add(result + "" + param);
		Activity a = Robolectric.buildActivity(screen, order(screen)).setup().get();
		Flow.until(() -> !heard.isEmpty());
		// Each screen must finish once it has reported its answer.
		assertTrue(a.isFinishing());
		return heard.get(0);
	}

	@Test
	public void paymentMidasActivityPaysWithTheStoredWeChatLogin() throws Exception {
		WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
		assertEquals("2[8, , , ]", payScreen(PaymentMidasActivity.class));
		UnipayGoodsRequest r = launched();
		assertEquals("1450000002", r.offerId);
		assertEquals(record().open_id, r.openId);
		// The payitem is built from chargeid 8 and money 30, and goodsmeta repeats the goods name.
		assertTrue(r.goodsTokenUrl, r.goodsTokenUrl.contains("payitem=8*30*1&goodsmeta=钻石*钻石"));
		UnipayPlugAPI.setPaid(true);
		// When paid, the screen reports success with price 3.
		assertEquals("1[8, 3, , ]", payScreen(PaymentMidasActivity.class));
	}

	@Test
	public void paymentMidasWXActivityPaysOnceForAStoredLogin() throws Exception {
		WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
		assertEquals("2[8, , , ]", payScreen(PaymentMidasWXActivity.class));
		UnipayGoodsRequest r = launched();
		assertEquals(record().open_id, r.openId);
		// The wait checks that the WX screen makes no second request for the same stored login.
		Flow.until(() -> true);
		Thread.sleep(500);
		Flow.until(() -> true);
		assertSame(r, UnipayPlugAPI.lastRequest());
		UnipayPlugAPI.setPaid(true);
		assertEquals("1[8, 3, , ]", payScreen(PaymentMidasWXActivity.class));
	}

	@Test
	public void paymentMidasWXActivityAsksForALoginWhenNoneIsStored() throws Exception {
		Robolectric.buildActivity(PaymentMidasWXActivity.class, order(PaymentMidasWXActivity.class)).setup();
		// With no stored login the WX screen asks first; the positive button logs in, flag 0 marks
		// a valid record, and the pay request then carries that login's openId.
		Flow.until(() -> ShadowDialog.getLatestDialog() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Flow.until(() -> record().flag == 0);
		String openId = record().open_id;
		Flow.until(() -> openId.equals(UnipayPlugAPI.lastRequest().openId));
	}

	@Test
	public void testActivityLogsInWithQQOrWeChat() throws Exception {
		// The test screen's positive button logs in with QQ and its negative button with WeChat.
		Robolectric.buildActivity(TestActivity.class).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Flow.until(() -> record().flag == 0);
		assertEquals(WeGame.QQPLATID, record().platform);
		Robolectric.buildActivity(TestActivity.class).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Flow.until(() -> record().platform == WeGame.WXPLATID);
	}
}
