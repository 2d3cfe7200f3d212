/*
 * Holds what the gesture detectors share: the view last touched, which GestureTouchReceiver writes
 * before it passes events to its GestureDetector, the repeat interval given to a CycleTimer, and
 * hooks for fling, double tap and the timer, which answer false until a subclass overrides them.
 * Subclasses supply onTouchEvent, purge and a ViewToListener, which groups listeners by view id.
 */
package jp.co.welrirel.android.ipremocon.common.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * ジェスチャー検出の基底クラス。タッチされたViewを覚え、GestureTouchReceiver から
 * フリックとダブルタップを受け取る。CycleTimer で callBackTimer を繰り返し呼ぶ。
 */
public abstract class GestureTouch {

	/**
	 * ViewのIDごとのリスナの集合
	 */
	static class ViewToListener<T> {
		/**
		 * Keyed by view id, so views that share an id, NO_ID included, share one set.
		 */
		private final Map<Integer, Set<T>> map = new HashMap<Integer, Set<T>>();

		void add(View view, T listener) {
			Set<T> set = map.get(view.getId());
			if (set == null) {
				// LinkedHashSet keeps registration order and ignores a listener added twice for
				// the same id.
				set = new LinkedHashSet<T>();
				map.put(view.getId(), set);
			}
			set.add(listener);
		}

		/** 登録の無いViewには空の集合を返す */
		Set<T> get(View view) {
			Set<T> set = (view == null ? null : map.get(view.getId()));
			// The empty set is new on each call and never stored, so adding to it registers
			// nothing.
			return set == null ? new LinkedHashSet<T>() : set;
		}

		boolean containsKey(View view) {
			return view != null && map.containsKey(view.getId());
		}

		Set<Map.Entry<Integer, Set<T>>> entrySet() {
			return map.entrySet();
		}

		@Override
		public String toString() {
			return map.toString();
		}
	}

	/** タッチを受けるリスナ */
	GestureTouchReceiver receiver;

	/** タッチ中のView */
	View target_view;

	private final int timeout;

	private final CycleTimer timer;

	public GestureTouch() {
		// No context and a timeout of 0.
		this(null, 0);
	}

	/**
	 * @param context 呼び出し元
	 * @param timeout callBackTimer を繰り返す間隔 (ms)
	 */
	public GestureTouch(Context context, int timeout) {
		this.timeout = timeout;
		this.timer = new CycleTimer(this);
	}

	int getTargetViewId() {
		// NO_ID until a touch has set target_view.
		return target_view == null ? View.NO_ID : target_view.getId();
	}

	int getTimeout() {
		return timeout;
	}

	/**
	 * @param next true で callBackTimer の繰り返しを始め、false で止める
	 */
	void recycle(boolean next) {
		timer.recycle(next);
	}

	/**
	 * @return 繰り返しを続ける場合 true
	 */
	boolean callBackTimer() {
		return false;
	}

	boolean onFlingCallback(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	boolean onDoubleTapCallback(MotionEvent e) {
		return false;
	}

	public abstract boolean onTouchEvent(MotionEvent event);

	abstract ViewToListener<?> getViewToListener();

	public abstract void purge();
}
