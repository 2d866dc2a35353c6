/*
 * Tests the nearby-players dialog: pages of players loaded from the stub server as the list
 * scrolls, a fresh first page each time the dialog is shown again, and the toasts for no login, no
 * network and a failed request. Each test sets up SdkAPI for game 240 on a plain activity and
 * clears Global.curAccount, so tests that need a login call SingleAPI.fastLogin. Views are found
 * by type in the dialog's decor view, because the dialog builds its layout in code.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.models.NearByPlayer;
import com.telrelix.gamecenter.sdk.offline.ui.adapter.NearByPlayerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.StubServer;
import testsupport.Flow;

@RunWith(RobolectricTestRunner.class)
public class NearByPlayersDialogTest {
	private Activity activity;

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	@Before
	public void game() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SdkAPI.initAPIT(activity, 240, "");
		Global.curAccount = null;
	}

	@After
	public void restart() throws Exception {
		StubServer.start();
	}

	/**
	 * Depth-first search that returns the first view of the type, the root included, or null.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private NearByPlayersDialog show() {
		NearByPlayersDialog dialog = new NearByPlayersDialog(activity);
		dialog.show();
		return dialog;
	}


	/**
	 * Gives the tree a fixed 720x1280 size so the list lays out its rows and setSelection changes
	 * which rows are shown.
	 */
	private static void layout(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
	}

	@Test
	public void nearbyPlayersArePagedInAsTheListIsScrolled() throws Exception {
		SingleAPI.fastLogin();
		View root = show().getWindow().getDecorView();
		final ListView list = find(root, ListView.class);
		Flow.until(() -> list.getAdapter() != null);
		// The first page holds 20 players.
		assertEquals(20, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("熊大", find(((ViewGroup) row).getChildAt(1), TextView.class).getText().toString());
		// The row's third child shows the distance text.
		assertEquals("0.3km", ((TextView) ((ViewGroup) row).getChildAt(2)).getText().toString());
		layout(root);
		// Selecting the last row takes the list to its end; laying out again applies the change.
		list.setSelection(19);
		layout(root);
		// the next page joins the list on the UI thread, when the list is told, not while it is fetched
		shadowOf(Looper.getMainLooper()).idle();
		// Waits up to 500 rounds of 10 ms while the main looper stays idle and the count is still
		// 20, so a fetch made on another thread has time to finish.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle() && list.getAdapter().getCount() == 20; i++) {
			Thread.sleep(10);
		}
		// No main-looper message has run yet, so the rows fetched in the background must not be in
		// the adapter.
		assertEquals(20, list.getAdapter().getCount());
		// Idling the looper adds the second page of 5 rows.
		Flow.until(() -> list.getAdapter().getCount() == 25);
		// the server has no more: the list at its end asks once more (the 5 rows' page may not be shown yet), then stops
		int[] refreshed = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				refreshed[0]++;
			}
		});
		// Eight rounds of layout and 300 ms give the list repeated chances to ask for more.
		for (int i = 0; i < 8; i++) {
			Flow.until(() -> true);
			layout(root);
			Thread.sleep(300);
		}
		Flow.until(() -> true);
		// At most two notifications are allowed, and the count must stay at 25.
		assertTrue(refreshed[0] + " pages", refreshed[0] <= 2);
		assertEquals(25, list.getAdapter().getCount());
	}

	@Test
	public void aDialogShownAgainStartsFromTheFirstPlayers() throws Exception {
		SingleAPI.fastLogin();
		NearByPlayersDialog dialog = show();
		ListView first = find(dialog.getWindow().getDecorView(), ListView.class);
		Flow.until(() -> first.getAdapter() != null);
		dialog.dismiss();
		dialog.show();
		ListView again = find(dialog.getWindow().getDecorView(), ListView.class);
		Flow.until(() -> again.getAdapter() != null);
		// After being shown again the list holds 20 rows, the first page, and not the 25 of a list
		// that kept paging.
		assertEquals(20, again.getAdapter().getCount());
	}

	@Test
	public void withoutALoginNoPlayerIsFound() throws Exception {
		show();
		Flow.toast("没有搜寻到附近玩家");
	}

	@Test
	public void withoutANetworkNothingIsAsked() throws Exception {
		// With no active network the dialog must toast without asking the server.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		show();
		Flow.toast("网络未连接");
	}

	@Test
	public void aFailedRequestEndsTheSearch() throws Exception {
		SingleAPI.fastLogin();
		StubServer.stop();
		View root = show().getWindow().getDecorView();
		Flow.toast("没有搜寻到附近玩家");
		RelativeLayout loading = (RelativeLayout) find(root, ImageView.class).getParent();
		// The loading view, found as the parent of the first ImageView, must be hidden after the
		// failure.
		assertEquals(View.GONE, loading.getVisibility());
	}

	@Test
	public void everyUidHasAnIcon() {
		ArrayList<NearByPlayer> players = new ArrayList<NearByPlayer>();
		// A negative uid must still get an icon background.
		players.add(new NearByPlayer(-7, "负数", "1km"));
		NearByPlayerAdapter adapter = new NearByPlayerAdapter(activity, players);
		View row = adapter.getView(0, null, new ListView(activity));
		assertNotNull(((ViewGroup) row).getChildAt(0).getBackground());
	}
}
