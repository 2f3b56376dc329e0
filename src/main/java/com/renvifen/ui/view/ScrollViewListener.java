package com.renvifen.ui.view;

/**
 * ScrollViewExt用のリスナ。
 *
 * One can implement a ScrollViewListener to be notified when the scroll
 * position of a ScrollViewExt changes.
 *
 */
public interface ScrollViewListener {

	/**
	 * Gets the new scroll offset (x, y) together with the offset before the change (oldx, oldy).
	 */
	void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);

}
