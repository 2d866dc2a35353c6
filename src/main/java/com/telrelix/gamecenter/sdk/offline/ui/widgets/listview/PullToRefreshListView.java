/*
 * Fixes PullToRefreshBase's view type to ListView and only passes the context up, adding no
 * behaviour.
 */
package com.telrelix.gamecenter.sdk.offline.ui.widgets.listview;

import android.content.Context;
import android.widget.ListView;

/**
 * A PullToRefreshBase around a list.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}
}
