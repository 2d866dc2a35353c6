package com.telrelix.gamecenter.sdk.offline.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.telrelix.gamecenter.sdk.offline.utils.LoadMoreScrollListener;
import com.telrelix.gamecenter.sdk.offline.utils.ResUtil;

/**
 * Base of the SDK's list adapters: sizes of the 720-wide design scaled to the screen, and the
 * load-more listener of its list, told when a loaded page has arrived.
 */
public abstract class AbsSDKBaseAdapter extends BaseAdapter {
	protected Context mContext;
	protected ResUtil util;
	protected float scale;
	private LoadMoreScrollListener loadMoreListener;

	public AbsSDKBaseAdapter(Context context) {
		mContext = context;
		util = new ResUtil(context);
		scale = context.getResources().getDisplayMetrics().widthPixels / 720f;
	}

	protected int adapterWidth(int size) {
		return Math.round(size * scale);
	}

	/** The list this adapter fills and the listener that loads its next pages. */
	public void setUser(ListView listView, LoadMoreScrollListener listener) {
		loadMoreListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (loadMoreListener != null) {
			loadMoreListener.onLoaded();
		}
	}
}
