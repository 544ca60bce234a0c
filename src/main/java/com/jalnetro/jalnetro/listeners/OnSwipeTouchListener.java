package com.jalnetro.jalnetro.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onSwipeRight on a fling to the right; the other directions do nothing. The view itself
 * gets the first touch, so clicks and scrolling still work; the gesture is taken from it where the
 * view would not take it, so that its rest arrives here, and a swipe is not also a click.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	private GestureDetector mGestureDetector;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector needs a context, which only the touched view can give.
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(v.getContext(), new GestureListener());
		}
		boolean taken = mGestureDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			return v.onTouchEvent(event) || taken;
		}
		return taken;
	}

	public void onSwipeRight() {
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null) {
				return false;
			}
			float diffX = e2.getX() - e1.getX();
			float diffY = e2.getY() - e1.getY();
			// A mostly horizontal, long and fast enough move to the right.
			if (Math.abs(diffX) > Math.abs(diffY) && diffX > SWIPE_THRESHOLD
					&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
				onSwipeRight();
				return true;
			}
			return false;
		}
	}
}
