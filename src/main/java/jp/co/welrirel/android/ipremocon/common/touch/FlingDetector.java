/*
 * Turns swipes and double taps on registered views into callbacks on their OnFlingListener,
 * reducing each swipe to a four-way direction. Each view gets the shared receiver as its touch
 * listener and is mapped to its listener. The callbacks look up the listeners for target_view and
 * reset it to null when they finish, so one stored target serves one gesture.
 */
package jp.co.welrirel.android.ipremocon.common.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

public class FlingDetector extends GestureTouch {

	/**
	 * Squared-distance threshold: moves with dx*dx + dy*dy up to 16 (at most 4 px) are not flings;
	 * e.g. (3, 2) gives 13.
	 */
	private static final int UNFLING_RADIUS = 16;

	static final String CLASS_NAME = LogUtil.getClassName(FlingDetector.class);

	GestureTouch.ViewToListener<OnFlingListener> view2listener = new GestureTouch.ViewToListener<OnFlingListener>();

	public FlingDetector(Context context, OnFlingListener listener, View... views) {

		receiver = new GestureTouchReceiver(context, this);
		addFlingView(listener, views);

		LogUtil.out(CLASS_NAME, "FlingDetector");
	}

	public void addFlingView(OnFlingListener listener, View... views) {

		for (View work : views) {
			if (work != null) {
				work.setOnTouchListener(receiver);
				view2listener.add(work, listener);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		receiver.onTouch(target_view, event);
		// Reports handled only while a target view is stored.
		return target_view != null;
	}

	@Override
	boolean onFlingCallback(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		double downdata_x = e1.getRawX();
		double downdata_y = e1.getRawY();
		double updata_x = e2.getRawX();
		double updata_y = e2.getRawY();

		double x = updata_x - downdata_x;
		double y = updata_y - downdata_y;
		double radius = x * x + y * y;

		// The finally block clears target_view on every exit, including the early return for small
		// moves.
		try {
			if (radius <= UNFLING_RADIUS) {
				LogUtil.out(CLASS_NAME, "onFling", "radius[%f] <= %d", radius, UNFLING_RADIUS);
				return false;
			}

			NEWS news = NEWS.getEvent4way(x, y);

			// The first listener that returns true ends the loop, and the fling counts as handled.
			for (OnFlingListener listen : view2listener.get(target_view)) {
				if (listen.onFling(getTargetViewId(), news, e1, e2, velocityX, velocityY)) {
					return true;
				}
			}
		} finally {
			// 処理終了後、回復させる
			target_view = null;
		}
		return false;
	}

	@Override
	boolean onDoubleTapCallback(MotionEvent e) {
		boolean handled = false;
		if (view2listener.containsKey(target_view)) {
			for (OnFlingListener listen : view2listener.get(target_view)) {
				// Every listener is called even after one handles the event; the result is true if
				// any of them did.
				if (listen.onDoubleTap(e)) {
					handled = true;
				}
			}
			// 通知終了を返したため、回復させる
			target_view = null;
		} else {
			target_view = null;
		}
		return handled;
	}

	@Override
	GestureTouch.ViewToListener<?> getViewToListener() {
		return view2listener;
	}

	@Override
	public void purge() {
		// NOP
	}
}
