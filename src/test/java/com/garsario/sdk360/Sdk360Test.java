/*
 * Robolectric tests start MainActivity with StubServer running. They check what reaches
 * UnityPlayer's message list, the quit dialog, the pay statistics, and the JSON texts returned
 * through an IDispatcherCallback. Every callback stores its text in answer, and helpers wait with
 * Flow.until before parsing it.
 */
package com.garsario.sdk360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.garsario.sdk360.api.SDK360API;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.d.b;
import com.qihoo.gamecenter.sdk.social.plugin.privacy.d;
import com.qihoo.stat.QHStatDo;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;
import testsupport.Flow;

@RunWith(RobolectricTestRunner.class)
public class Sdk360Test {
	private MainActivity main;
	/**
	 * An AtomicReference lets the test see the value whichever thread runs the callback.
	 */
	private final AtomicReference<String> answer = new AtomicReference<String>();
	private final IDispatcherCallback callback = new IDispatcherCallback() {
		public void onFinished(String data) {
			answer.set(data);
		}
	};

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	@Before
	public void start() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Flow.until(() -> true);
	}

	@After
	public void restart() throws Exception {
		// The server is started again after each test, because noAnswerIsAnHttpRequestException
		// stops it and later tests need it.
		StubServer.start();
	}

	private void tap(String label) throws Exception {
		Flow.button(main.getWindow().getDecorView(), label).performClick();
		Flow.until(() -> true);
	}

	@Test
	public void loginTellsTheUnityGame() throws Exception {
		// Only messages added after this count are searched, so a message left from an earlier
		// login cannot pass the test.
		int before = UnityPlayer.messages().size();
		tap("Login");
		Flow.until(() -> UnityPlayer.messages().subList(before, UnityPlayer.messages().size())
				.contains("GameCenterSDK.LoginQHSuccess()"));
	}

	@Test
	public void choosingToStayKeepsTheGame() throws Exception {
		tap("exit");
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button must close the dialog while the activity keeps running.
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Flow.until(() -> !quit.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void payIsReportedToTheStatistics() throws Exception {
		SDK360API.pay(600, 60, 2);
		// The pay arguments must appear in pays() joined by commas, as "600,60,2".
		Flow.until(() -> QHStatDo.pays().contains("600,60,2"));
	}

	private void login360() throws Exception {
		tap("Login");
	}

	private JSONObject weibo() throws Exception {
		// Clearing answer makes the wait below end only on this call's result, not on one from an
		// earlier call.
		answer.set(null);
		new com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.b(main).a(main, new Intent(), callback);
		Flow.until(() -> answer.get() != null);
		return new JSONObject(answer.get());
	}

	@Test
	public void anUnboundWeiboAccountGoesThroughTheBindPage() throws Exception {
		login360();
		// The first check's answer carries errmsg "ok" and status 1.
		assertEquals("{\"errno\":0,\"errmsg\":\"ok\",\"data\":{\"status\":1}}", weibo().toString());
		// the server has recorded the binding: the next check is its own answer, with no bind page
		assertEquals("{\"errno\":0,\"data\":{\"status\":1}}", weibo().toString());
	}

	@Test
	public void aBoundWeiboAccountIsAnsweredWithoutItsBindUrl() throws Exception {
		login360();
		// The test expects b.a, given the bind address with the token from i.d.h(), to return
		// errno 0 with errmsg "ok".
		assertEquals("{\"errno\":0,\"errmsg\":\"ok\"}", b.a(main, "http://relation.gamebox.360.cn/11/sinaweibo/bind?access_token="
				+ com.qihoo.gamecenter.sdk.login.plugin.i.d.h(), null));
		JSONObject data = weibo().getJSONObject("data");
		assertEquals(1, data.getInt("status"));
		// After that, the check reports status 1 and no bindurl field.
		assertFalse(data.has("bindurl"));
	}

	@Test
	public void noAnswerIsAnHttpRequestException() throws Exception {
		login360();
		// The server is stopped only after login, so login still succeeds and only the later call
		// gets no answer.
		StubServer.stop();
		JSONObject result = weibo();
		assertEquals(400, result.getInt("errno"));
		assertEquals("http request exception", result.getString("errmsg"));
	}

	@Test
	public void privacyFieldsAreSetForTheLoggedInUser() throws Exception {
		login360();
		// The privacy values are passed as strings "0" and "1" under function_code 2080.
		new d(main).a(main, new Intent().putExtra("function_code", 2080).putExtra("show_location", "0")
				.putExtra("allow_stranger", "1"), callback);
		Flow.until(() -> answer.get() != null);
		JSONObject data = new JSONObject(answer.get()).getJSONObject("data");
		assertEquals("0", data.getString("show_location"));
		assertEquals("1", data.getString("allow_stranger"));
		// The data must hold exactly the two fields that were sent and nothing more.
		assertEquals(2, data.length());
	}
}
