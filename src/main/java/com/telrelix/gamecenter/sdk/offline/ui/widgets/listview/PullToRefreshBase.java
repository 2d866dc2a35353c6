package com.telrelix.gamecenter.sdk.offline.ui.widgets.listview;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A layout whose owner's content can be refreshed: a header line shows the refresh, a footer line the
 * loading of more, and the OnRefreshListener does the work and reports back with the *Complete calls.
 */
public class PullToRefreshBase<T extends View> extends RelativeLayout {
	private final LoadingLayout header;
	private final LoadingLayout footer;
	private OnRefreshListener<T> listener;

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public PullToRefreshBase(Context context) {
		super(context);
		header = new LoadingLayout(context, true);
		LayoutParams top = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		top.addRule(ALIGN_PARENT_TOP);
		addView(header, top);
		footer = new LoadingLayout(context, false);
		LayoutParams bottom = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bottom.addRule(ALIGN_PARENT_BOTTOM);
		addView(footer, bottom);
	}

	// This layout has no pull gesture: refreshes start through doPullRefreshing, and its owner loads
	// more on its own (NearByPlayersDialog through LoadMoreScrollListener), so both switches are accepted
	// and need nothing.
	public void setPullLoadEnabled(boolean enabled) {
	}

	public void setScrollLoadEnabled(boolean enabled) {
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		listener = refreshListener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		header.setLastUpdatedLabel(label);
	}

	/** Starts a refresh after delayMillis, as if the user had pulled the content down. */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				header.setState(ILoadingLayout.State.REFRESHING);
				if (listener != null) {
					listener.onPullDownToRefresh(PullToRefreshBase.this);
				}
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		header.setState(ILoadingLayout.State.RESET);
	}

	public void onPullUpRefreshComplete() {
		if (footer.getState() != ILoadingLayout.State.NO_MORE_DATA) {
			footer.setState(ILoadingLayout.State.RESET);
		}
	}

	public void setHasMoreData(boolean hasMoreData) {
		footer.setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
	}
}
