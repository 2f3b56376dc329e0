/*
 * Detects a horizontal fling on the view it is attached to and calls onSwipeRight or onSwipeLeft,
 * which are empty here, so a subclass supplies what a swipe does. onTouch passes each event to the
 * GestureDetector, and the detector's listener picks the direction.
 */
package com.renvifen.ui.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a horizontal fling on the view into onSwipeRight / onSwipeLeft.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	protected final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float diffX = e2.getX() - e1.getX();
				// Drops flings that are mostly vertical, move 100 px or less horizontally, or are
				// 100 px/s or slower horizontally. For example, diffX 150, a vertical move of 40
				// and velocityX 800 pass, and the positive diffX means a right swipe.
				if (Math.abs(diffX) <= Math.abs(e2.getY() - e1.getY()) || Math.abs(diffX) <= SWIPE_THRESHOLD
						|| Math.abs(velocityX) <= SWIPE_VELOCITY_THRESHOLD)
					return false;
				if (diffX > 0)
					onSwipeRight();
				else
					onSwipeLeft();
				return true;
			}
		});
	}

	public void onSwipeRight() {
	}

	public void onSwipeLeft() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
