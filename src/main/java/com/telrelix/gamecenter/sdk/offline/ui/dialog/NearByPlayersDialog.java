/*
 * Shows a full-screen dialog of nearby players, fetched from NearByPlayerBiz in pages of twenty
 * rows. show() builds the view tree, then loadData() resets the page counter and posts
 * LOAD_PLAYER_DATA to a main-looper Handler. Each fetch runs on its own thread and reports back
 * through that Handler, which updates the views on the UI thread. The first non-empty page builds
 * the adapter in showData(), whose scroll listener is given the Handler that fetches later pages
 * on LOAD_MORE for REFRESH_PLAYER_LIST to append. Pull-to-refresh gestures only run GetDataTask,
 * which waits and then resets the refresh widgets without reloading any players.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.biz.NearByPlayerBiz;
import com.telrelix.gamecenter.sdk.offline.models.NearByPlayer;
import com.telrelix.gamecenter.sdk.offline.ui.adapter.NearByPlayerAdapter;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.listview.PullToRefreshBase;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.listview.PullToRefreshBase.OnRefreshListener;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.listview.PullToRefreshListView;
import com.telrelix.gamecenter.sdk.offline.utils.LoadMoreScrollListener;
import com.telrelix.gamecenter.sdk.offline.utils.SysCaller;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NearByPlayersDialog extends BaseDialog{
	/**
	 * Outer pull-to-refresh container; initView adds the title bar, the list area and the loading
	 * indicator to it and makes it the content view.
	 */
	private PullToRefreshListView root;
	
	private ListView listView = null;
	private NearByPlayerAdapter adapter = null;
	/**
	 * Centred loading indicator; showData, LOAD_DATA_FAILED and NET_ERROR each hide it.
	 */
	private RelativeLayout rlText = null;
	
	/**
	 * Holds listView; it stays GONE from the end of initView until showData has a first page.
	 */
	private RelativeLayout listLayout = null;
	
	/**
	 * Codes the handler switches on, together with LoadMoreScrollListener.LOAD_MORE.
	 */
	private static final int SHOW_PLAYER_LIST = 1;
	private static final int LOAD_PLAYER_DATA = 2;
	private static final int LOAD_DATA_FAILED = 3;
	private static final int REFRESH_PLAYER_LIST = 4;
	private static final int NET_ERROR = 5;
			
	private LinearLayout llNearBy = null;
	private LinearLayout llFriend = null;
	
	/**
	 * Set true before a pull down and false before a pull up, just ahead of running GetDataTask.
	 */
	private boolean mIsStart = true;
	/**
	 * A page number, not a row index, sent as the page argument of getIPUser: loadData sets 0, the
	 * first fetch sends "0" and leaves 1, and the first LOAD_MORE sends "1" and leaves 2.
	 */
	private int offset = 0;
	
	/**
	 * Read and written by fetch threads and the UI thread; LOAD_PLAYER_DATA replaces it, and
	 * showData builds the adapter from it.
	 */
	private ArrayList<NearByPlayer> playerList = null;
	
	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread even when fetch threads
	 * post to it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PLAYER_LIST:
				showData();
				break;
			case LOAD_PLAYER_DATA:
				// With no network no thread starts and offset is not advanced.
				if (!SysCaller.isNetWorking(context)) {
					handler.sendEmptyMessage(NET_ERROR );
					break;
				}
				// offset is read and advanced here on the UI thread, one page per request, whether or
				// not that request returns rows.
				final String firstPage = String.valueOf(offset++);
				new Thread(){
					public void run(){
						try {
							// Replaces playerList with one page of 20 rows.
							playerList = NearByPlayerBiz.getInstance(context).getIPUser(SdkAPI.getToken(), firstPage, "20");
							// A null or empty first page goes to LOAD_DATA_FAILED, so the list
							// area stays hidden.
							if (playerList != null && playerList.size()>0) {
								handler.sendEmptyMessage(SHOW_PLAYER_LIST);
							}else {
								handler.sendEmptyMessage(LOAD_DATA_FAILED);
							}
						} catch (Exception e) {
							// A failed request ends like an empty answer, so the loading indicator
							// is hidden.
							e.printStackTrace();
							handler.sendEmptyMessage(LOAD_DATA_FAILED);
						}
					}
				}.start();
				break;
			case LOAD_DATA_FAILED:
				rlText.setVisibility(View.GONE);
				Toast.makeText(context, "没有搜寻到附近玩家", Toast.LENGTH_SHORT).show();
				break;
			case REFRESH_PLAYER_LIST:
				// The fetched page joins the adapter's list here, on the UI thread, as the adapter is told.
				ArrayList<NearByPlayer> tempList = (ArrayList<NearByPlayer>) msg.obj;
				if (tempList != null && tempList.size() >0) {
					playerList.addAll(tempList);
				}
				// The adapter is notified even when the page added nothing.
				adapter.notifyDataSetChanged();
				break;
			case NET_ERROR:
				rlText.setVisibility(View.GONE);
				Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
				break;
			// load the next page when the list is scrolled to the end
			case LoadMoreScrollListener.LOAD_MORE:
				if (!SysCaller.isNetWorking(context)) {
					handler.sendEmptyMessage(NET_ERROR );
					break;
				}
				// Fetches the next page for REFRESH_PLAYER_LIST to append to the same list the adapter
				// was built with. An empty page leaves the list unchanged but still advances offset.
				final String nextPage = String.valueOf(offset++);
				new Thread(){
					public void run(){
						try {
							// If no first page has arrived yet, an empty list is created here, and
							// the size check below then sends LOAD_DATA_FAILED.
							if (playerList == null) {
								playerList = new ArrayList<NearByPlayer>();
							}
							ArrayList<NearByPlayer> tempList = NearByPlayerBiz.getInstance(context).getIPUser(SdkAPI.getToken(), nextPage, "20");
							// The check is on the list already shown, not on tempList, so once
							// rows are on screen every page goes to REFRESH_PLAYER_LIST, where a
							// null or empty one adds nothing.
							if (playerList != null && playerList.size()>0) {
								handler.obtainMessage(REFRESH_PLAYER_LIST, tempList).sendToTarget();
							}else {
								handler.sendEmptyMessage(LOAD_DATA_FAILED);
							}
						} catch (Exception e) {
							// Unlike the first-page fetch, a failure here posts no message, so the
							// list and the toasts stay as they were.
							e.printStackTrace();
						}
					}
				}.start();
				break;
			default:
				break;
			}
		}
	};
	public NearByPlayersDialog(Context context) {
		// Full-screen light theme with no title bar.
		super(context , android.R.style.Theme_Light_NoTitleBar_Fullscreen);
	}
	
	@Override
	public void show() {
		// super.show() runs first; every call then rebuilds the whole view tree and calls
		// setContentView again.
		super.show();
		initView();
		setFunction();
		loadData();
	}
	
	private void initView() {
		
		root = new PullToRefreshListView(context);
		LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		root.setLayoutParams(rootParams);
		root.setPullLoadEnabled(false);
		root.setScrollLoadEnabled(true);
		// Both pull directions only run GetDataTask; player data comes through the handler
		// instead.
		root.setOnRefreshListener(new OnRefreshListener<ListView>() {
		
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIsStart = true;
				new GetDataTask().execute();
			}
		
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIsStart = false;
				new GetDataTask().execute();
			}
		});
		setLastUpdateTime();
		root.doPullRefreshing(true, 500);
		
		LinearLayout llTitle = new LinearLayout(context);
		// This id is what listLayout's BELOW rule refers to.
		llTitle.setId(20499);
		// The title bar takes one twelfth of height.
		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, height / 12);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		llTitle.setLayoutParams(titleParams);
		
		// One params object for both tabs; their equal weights split the bar in half.
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		btnParams.weight = 1;
		llNearBy = new LinearLayout(context);
		llNearBy.setGravity(Gravity.CENTER);
		llNearBy.setLayoutParams(btnParams);
		// The nearby tab gets the selected background and the friends tab the plain one;
		// setFunction attaches no click handling to either.
		llNearBy.setBackgroundDrawable(util.getDrawable("assets/nearby/nearby_left_btn_clicked.png"));
		
		llFriend = new LinearLayout(context);
		llFriend.setGravity(Gravity.CENTER);
		llFriend.setLayoutParams(btnParams);
		llFriend.setBackgroundDrawable(util.getDrawable("assets/nearby/nearby_right_btn.png"));
		TextView tvNearBy = new TextView(context);
		LinearLayout.LayoutParams tvNearByParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvNearBy.setLayoutParams(tvNearByParams);
		tvNearBy.setText("附近玩家");
		tvNearBy.setTextSize(24);
		tvNearBy.getPaint().setFakeBoldText(true);
		tvNearBy.setTextColor(Color.WHITE);
		
		TextView tvFriend = new TextView(context);
		LinearLayout.LayoutParams tvFriendParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvFriend.setLayoutParams(tvFriendParams);
		tvFriend.setText("朋友");
		tvFriend.setTextSize(24);
		tvFriend.getPaint().setFakeBoldText(true);
		tvFriend.setTextColor(Color.WHITE);
		
		listLayout = new RelativeLayout(context);
		LayoutParams listlayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listlayoutParam.addRule(RelativeLayout.BELOW, 20499);
		listlayoutParam.setMargins(adapterWidth(0), 0, 0, 0);
		listLayout.setId(4107);
		listLayout.setLayoutParams(listlayoutParam);
		// ListView
		
		LayoutParams listParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listParam.setMargins(0, getWidth(50), 0, 0);
		listView = new ListView(context);
		listView.setCacheColorHint(0);
		// 去掉白色区域背影
		listView.setSelector(android.R.color.transparent);
		listView.setDividerHeight(2);
		listView.setLayoutParams(listParam);
		
		rlText = new RelativeLayout(context);
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlText.setLayoutParams(textParams);
		
		ImageView ivLoading = new ImageView(context);
		// tvLoading is placed RIGHT_OF this id.
		ivLoading.setId(20496);
		LayoutParams ivLoadingParams = new LayoutParams(getWidth(80), getWidth(80));
		ivLoading.setBackgroundDrawable(util.getDrawable("assets/adImg/ad_loading.png",scale));
		ivLoading.setLayoutParams(ivLoadingParams);
		
		TextView tvLoading = new TextView(context);
		tvLoading.setText("正在搜寻附近玩家");
		tvLoading.setTextSize(16);
		LayoutParams tvLoadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvLoadingParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tvLoadingParams.addRule(RelativeLayout.RIGHT_OF, 20496);
		tvLoading.setLayoutParams(tvLoadingParams);
		
		llFriend.addView(tvFriend);
		llNearBy.addView(tvNearBy);
		llTitle.addView(llNearBy);
		llTitle.addView(llFriend);
		listLayout.addView(listView);
		rlText.addView(ivLoading);
		rlText.addView(tvLoading);
		root.addView(llTitle);
		root.addView(listLayout);
		root.addView(rlText);
		setContentView(root);
		// Hidden until showData runs with the first page.
		listLayout.setVisibility(View.GONE);
	}
	
	private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        root.setLastUpdatedLabel(text);
    }
	
	/**
	 * Zero gives an empty label; any other time is formatted as month-day and 24-hour hour:minute
	 * in the default locale and time zone.
	 */
	private String formatDateTime(long time) {
		String s ;
        if (0 == time) {
        	s = "";
        }else {
        	SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        	s = mDateFormat.format(new Date(time));
		}

        return s;
    }
	
	private void setFunction() {
		
	}
	
	private void loadData() {
		// Each show starts again from the first page.
		offset = 0;
		handler.sendEmptyMessage(LOAD_PLAYER_DATA);
	}
	
	/**
	 * Runs once per LOAD_PLAYER_DATA success and creates a fresh adapter over playerList; the
	 * scroll listener is given the handler, which is where LOAD_MORE is handled.
	 */
	private void showData() {
		rlText.setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);
		adapter = new NearByPlayerAdapter(context, playerList);
		
		LoadMoreScrollListener mTab1LoadMoreListener = new LoadMoreScrollListener(handler, adapter, "", true);
		mTab1LoadMoreListener.setShowNums(1000);
		
		listView.setOnScrollListener(mTab1LoadMoreListener);
		adapter.setUser(listView, mTab1LoadMoreListener);
		listView.setAdapter(adapter);	
	}
	
	/**
	 * Fetches nothing: doInBackground sleeps about three seconds and returns an empty array, then
	 * onPostExecute, on the UI thread, closes both refresh states, marks more data available and
	 * stamps the label.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			return new String[0];
		}
		@Override
		protected void onPostExecute(String[] result) {
			// Always true, so this task never leaves the widget in its no-more-data state.
			boolean mHasMoreData = true;
			root.onPullDownRefreshComplete();
			root.onPullUpRefreshComplete();
			root.setHasMoreData(mHasMoreData);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}
}
