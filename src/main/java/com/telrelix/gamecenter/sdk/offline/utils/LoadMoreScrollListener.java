package com.telrelix.gamecenter.sdk.offline.utils;

import android.os.Handler;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Asks for the next page (message 300001, obj the tag) when the list is scrolled to its end, once
 * until the adapter reports the page loaded, once per list length (so a page that adds no rows ends
 * the loading), and not past showNums rows.
 */
public class LoadMoreScrollListener implements AbsListView.OnScrollListener {
	public static final int LOAD_MORE = 300001;
	private final Handler handler;
	private final BaseAdapter adapter;
	private final String tag;
	private final boolean enabled;
	private int showNums = Integer.MAX_VALUE;
	private boolean loading = false;
	private int askedAt = 0;

	public LoadMoreScrollListener(Handler handler, BaseAdapter adapter, String tag, boolean enabled) {
		this.handler = handler;
		this.adapter = adapter;
		this.tag = tag;
		this.enabled = enabled;
	}

	public void setShowNums(int nums) {
		showNums = nums;
	}

	/** The page asked for has arrived. */
	public void onLoaded() {
		loading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (enabled && !loading && totalItemCount > askedAt && firstVisibleItem + visibleItemCount >= totalItemCount
				&& adapter.getCount() < showNums) {
			loading = true;
			askedAt = totalItemCount;
			handler.obtainMessage(LOAD_MORE, tag).sendToTarget();
		}
	}
}
