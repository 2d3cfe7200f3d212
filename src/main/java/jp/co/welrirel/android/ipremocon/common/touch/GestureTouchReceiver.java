/*
 * Sits between a view and a GestureTouch: onTouch records the view and feeds the event to a
 * GestureDetector whose listener is this object, so recognised flings and double taps come back
 * here and go on to the GestureTouch callbacks.
 */
package jp.co.welrirel.android.ipremocon.common.touch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Viewのタッチを GestureDetector に渡し、フリックとダブルタップを GestureTouch に通知する。
 */
class GestureTouchReceiver extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	private final GestureTouch body;
	private final GestureDetector detector;

	GestureTouchReceiver(Context context, GestureTouch body) {
		this.body = body;
		this.detector = new GestureDetector(context, this);
	}

	/**
	 * @param v タッチされたView、null ではタッチ中のViewを変えない
	 * @return フリック等を通知して処理した場合 true。押下(DOWN)は取らないので、リストのタップや
	 *         スクロールはViewに残り、Viewが取らないタッチは Activity#onTouchEvent から
	 *         GestureTouch#onTouchEvent 経由で届く
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v != null) {
			body.target_view = v;
		}
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The callback's result is what detector.onTouchEvent returns for the UP, and so what
		// onTouch reports for it.
		return body.onFlingCallback(e1, e2, velocityX, velocityY);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return body.onDoubleTapCallback(e);
	}
}
