/*
 * Tracks one view through its own OnTouchListener: DOWN presses the view and posts this Runnable,
 * run repeats itself while the view stays pressed, and UP or CANCEL goes through release. The
 * view's pressed state, read again by id from the listener's Activity, links the touch events to
 * the repeats. For a list, the row under the DOWN is passed to onClick and repeateLongPress.
 */
package jp.co.welrirel.android.ipremocon.common.touch;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * 一つのViewの長押しを検出する。押されてから timeout ms 毎に、押されている間
 * repeateLongPress を繰り返す。長押しにならずに離されると onClick、長押しの後は onTapUp。
 */
public class LongPressDetector implements View.OnTouchListener, Runnable {

	private static final String CLASS_NAME = LogUtil.getClassName(LongPressDetector.class);

	/** 長押しの判定時間と繰り返し間隔の既定値 (ms) */
	private static final int DEFAULT_TIMEOUT = 500;

	/** 監視するViewのID */
	protected int targetViewId;

	private final OnLongPressListener listener;
	private final int timeout;
	private final Handler handler = new Handler();
	private boolean needLastTapUp = false;
	private boolean longPressed = false;
	private int position = -1;

	public LongPressDetector(Activity parent, OnLongPressListener listener, View view) {
		this(parent, listener, view, DEFAULT_TIMEOUT);
	}

	/**
	 * @param parent 呼び出し元
	 * @param listener 通知先
	 * @param view 監視するView
	 * @param timeout 長押しの判定時間と繰り返し間隔 (ms)
	 */
	public LongPressDetector(Activity parent, OnLongPressListener listener, View view, int timeout) {
		this.listener = listener;
		this.timeout = timeout;
		this.targetViewId = view.getId();
		view.setOnTouchListener(this);
	}

	/**
	 * @param need true で長押しの後に離されたとき onTapUp を通知する
	 */
	public void setNeedLastTapUp(boolean need) {
		needLastTapUp = need;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// リストの場合は押された項目の位置
			position = (v instanceof AbsListView)
					? ((AbsListView) v).pointToPosition((int) e.getX(), (int) e.getY()) : -1;
			// リストの項目の無い所を押した場合は押されていない
			if (v instanceof AbsListView && position == AbsListView.INVALID_POSITION) {
				// A DOWN on empty list space leaves the view unpressed and posts nothing, so the
				// UP that follows reports no click.
				break;
			}
			v.setPressed(true);
			longPressed = false;
			// Clears a post left by an earlier DOWN, so only one run is ever queued.
			handler.removeCallbacks(this);
			handler.postDelayed(this, timeout);
			break;
		case MotionEvent.ACTION_UP:
			// Read before release, which clears longPressed and the pressed state.
			boolean click = v.isPressed() && !longPressed;
			release(v);
			if (click) {
				listener.onClick(targetViewId, position);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			release(v);
			break;
		// MOVE is ignored, so sliding the finger off the view does not cancel the press.
		default:
			break;
		}
		// Consuming every event keeps the view's own click and long-click handling from running.
		return true;
	}

	private void release(View v) {
		handler.removeCallbacks(this);
		v.setPressed(false);
		if (longPressed && needLastTapUp) {
			listener.onTapUp(targetViewId);
		}
		longPressed = false;
	}

	@Override
	public void run() {
		Activity activity = listener.checkActivityRepeatable();
		if (activity != null && checkPressed(activity)) {
			LogUtil.v(CLASS_NAME, "run", "long press [0x%x]", targetViewId);
			longPressed = true;
			if (listener.repeateLongPress(targetViewId, position)) {
				// With timeout 500, run fires 500 ms after DOWN, then at 1000, 1500 and on, for as
				// long as the view is pressed and this returns true.
				handler.postDelayed(this, timeout);
			}
		}
	}

	/**
	 * @param parent checkActivityRepeatable が返した Activity
	 * @return 監視するViewが押されたままなら true
	 */
	protected boolean checkPressed(Activity parent) {
		View view = parent.findViewById(targetViewId);
		return view != null && view.isPressed();
	}

	/**
	 * 繰り返しを止める
	 */
	public void purge() {
		handler.removeCallbacks(this);
	}
}
