package com.telrelix.gamecenter.sdk.offline.ui.widgets.listview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The header (pull to refresh) or footer (load more) line of a PullToRefreshBase: its text follows the
 * state, and it shows only while refreshing or when there is nothing more to load.
 */
public class LoadingLayout extends TextView implements ILoadingLayout {
	private final boolean header;
	private State state = State.NONE;
	private CharSequence lastUpdated = "";

	public LoadingLayout(Context context, boolean header) {
		super(context);
		this.header = header;
		setGravity(Gravity.CENTER);
		setPadding(0, 16, 0, 16);
		setState(State.RESET);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdated = label;
	}

	@Override
	public State getState() {
		return state;
	}

	@Override
	public void onPull(float scale) {
		setText(scale >= 1 ? "松开刷新" : "下拉刷新");
	}

	@Override
	public void setState(State newState) {
		state = newState;
		switch (newState) {
		case REFRESHING:
		case LOADING:
			setText(header ? "正在刷新…  最后更新：" + lastUpdated : "正在加载…");
			break;
		case NO_MORE_DATA:
			setText("没有更多了");
			break;
		default:
			setText(header ? "下拉刷新" : "上拉加载更多");
		}
		boolean shown = newState == State.REFRESHING || newState == State.LOADING || newState == State.NO_MORE_DATA;
		setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getContentSize() {
		return getHeight();
	}
}
