/*
 * Scroll listener whose callbacks are empty; its three public int counters start at zero and
 * nothing in this class updates them.
 */
package com.renvifen.activities;

import android.widget.AbsListView;

public class ListViewOnScrollListener implements AbsListView.OnScrollListener {
	public int preLast = 0;
	public int curPos = 0;
	public int totalitem = 0;

	@Override
	public void onScroll(AbsListView lv, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
