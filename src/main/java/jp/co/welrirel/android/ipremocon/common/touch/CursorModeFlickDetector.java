/*
 * Turns a drag on one view into repeating four-way remote events. The view follows the finger
 * along a single locked axis within a configured range. While the offset stays outside a small tap
 * circle, a direction is held and sent to listeners through onFling on each timer tick. TouchImpl
 * handles the raw events and updates the direction through setNEWS, which starts, restarts or
 * stops the repeat; callBackTimer delivers each tick. Tap down, tap up and double tap are also
 * forwarded to every registered listener.
 */
package jp.co.welrirel.android.ipremocon.common.touch;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;
import java.util.Set;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.act.SettingPreference;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

public class CursorModeFlickDetector extends GestureTouch {

	private class TouchImpl extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

		/**
		 * Sticky axis choice, recomputed only while the finger is still near one axis; see
		 * ACTION_MOVE.
		 */
		private boolean horizontal;
		private MotionEvent startME = null;
		/**
		 * Resting bounds of the moved view, captured on the first ACTION_DOWN and never reset, so
		 * every drag is measured from that position.
		 */
		private Rect rect = null;

		private final GestureDetector detector;

		private final int MAX_RANGE;
		private final int ORIENT_VAL;
		private final int TAP_RANGE;

		public TouchImpl(Context context) {
			detector = new GestureDetector(context, this);
			// Both thresholds come from string preferences, so a non-numeric value makes parseInt
			// throw here.
			MAX_RANGE = Integer.parseInt(SettingPreference.getStringPreferense(context,
					SettingPreference.PreferenceKey.CM_FLICK_RANGE));
			ORIENT_VAL = Integer.parseInt(SettingPreference.getStringPreferense(context,
					SettingPreference.PreferenceKey.CM_FLICK_INTERVAL));
			// Squared so it can be compared with tX*tX + tY*tY without a square root.
			TAP_RANGE = ORIENT_VAL * ORIENT_VAL;
		}

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			boolean handled = false;

			CursorModeFlickDetector.showMotionEventInfo("onTouch", e);
			// Events the GestureDetector consumes, such as the second tap of a double tap, skip
			// the drag logic below.
			if (detector.onTouchEvent(e)) {
				handled = true;
			} else {
				if (v.getId() == R.id.CM_GESTURE_IMAGE) {
					// ImageViewの場合は框(親のLayout)に対して操作
					v = (View) v.getParent();
				}
				switch (e.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (rect == null) {
							rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
						}
						LogUtil.v(CLASS_NAME, "onTouch", "Start Rect=%s", rect);
						// Copied with obtain so the start coordinates are kept after this event
						// object is reused.
						startME = MotionEvent.obtain(e);
						doTapDown(v, e, rect);
						setNEWS(null);
						break;
					case MotionEvent.ACTION_MOVE:
						if (startME != null) {
							int tX = (int) (e.getRawX() - startME.getRawX());
							int tY = (int) (e.getRawY() - startME.getRawY());
							// The axis follows the larger offset while either offset is under
							// ORIENT_VAL. With 20, an offset of (30, 5) picks horizontal, and a
							// later (40, 25) keeps horizontal because both values exceed 20.
							if (Math.abs(tX) < ORIENT_VAL || Math.abs(tY) < ORIENT_VAL) {
								this.horizontal = (Math.abs(tX) > Math.abs(tY));
							}

							if (this.horizontal) {
								tY = 0;
							} else {
								tX = 0;
							}

							// Clamp each offset to plus or minus MAX_RANGE; with 100, a drag of
							// 150 moves the view only 100.
							if (tX > MAX_RANGE) {
								tX = MAX_RANGE;
							}
							if (tX < -MAX_RANGE) {
								tX = -MAX_RANGE;
							}
							if (tY > MAX_RANGE) {
								tY = MAX_RANGE;
							}
							if (tY < -MAX_RANGE) {
								tY = -MAX_RANGE;
							}
							NEWS news = NEWS.getEvent4way(tX, tY);
							// Offsets inside the tap circle clear the direction; with ORIENT_VAL
							// 20, (15, 0) gives 225 <= 400, so nothing repeats.
							if ((tX * tX) + (tY * tY) <= this.TAP_RANGE) {
								setNEWS(null);
							} else {
								setNEWS(news);
							}
							v.layout(rect.left + tX, rect.top + tY, rect.right + tX, rect.bottom + tY);
							LogUtil.v(CLASS_NAME, "onTouch", "(X, Y) = (%d, %d)  %s:%s", tX, tY, horizontal, news);
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						// Stop the repeat before reporting tap up, and pass the resting rect so
						// listeners see where the drag began.
						purge();
						startME = null;
						doTapUp(v, e, rect);
						break;
					default:
						break;
				}
			}
			return handled;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			LogUtil.v(CLASS_NAME, "onDoubleTap", "e=%s", e);
			doDoubleTap(e);
			return true;
		}
	}

	private static final String CLASS_NAME = LogUtil.getClassName(CursorModeFlickDetector.class);

	/**
	 * Listener sets keyed by Integer; the notify methods walk every entry, so each listener hears
	 * events from any registered view.
	 */
	GestureTouch.ViewToListener<OnCursorModeFlickListener> view2listener = new GestureTouch.ViewToListener<>();

	/**
	 * Direction currently being repeated, or null when idle; it is written only through setNEWS.
	 */
	private NEWS news;

	public CursorModeFlickDetector(Context context, OnCursorModeFlickListener listener, View... views) {
		super(context, Integer.parseInt(SettingPreference.getStringPreferense(context,
				SettingPreference.PreferenceKey.CM_FLICK_LONGHOLD_INTERVAL)));

		// At most one view is accepted; with none, no touch listener is attached.
		if (views.length > 1) {
			throw new IllegalArgumentException();
		}

		addFlingView(context, listener, views);
	}

	private void addFlingView(Context context, OnCursorModeFlickListener listener, View... views) {
		for (View work : views) {
			if (work != null) {
				TouchImpl touch = new TouchImpl(context);
				work.setOnTouchListener(touch);
				view2listener.add(work, listener);
			}
		}
		LogUtil.out(CLASS_NAME, "addFlingView", "view2listener%s", view2listener);
	}

	/* (ArrowMark) Flick Detect 用としては利用しないメソッド
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches reach this class through the TouchImpl listeners, so this entry point reports
		// nothing handled.
		return false;
	}

	/* タイマー停止
	 */
	@Override
	public void purge() {
		recycle(false);
	}

	/**
	 * リモコンイベントをセット(繰り返し通知の制御は、ここで行われる)
	 *
	 * @param news 通知する方向、null で停止
	 */
	private void setNEWS(NEWS news) {
		// Locks on the class object, so all instances share one lock. Going from null to a
		// direction starts the repeat, and clearing the direction stops it. A new direction stops
		// and restarts the repeat, and the same direction leaves the timer alone.
		synchronized (CursorModeFlickDetector.class) {
			if (this.news == null && news != null) {
				this.news = news;
				recycle(true);
			} else if (this.news != null && news == null) {
				this.news = null;
				recycle(false);
			} else if (this.news != null && !this.news.equals(news)) {
				this.news = news;
				recycle(false);
				recycle(true);
			} else {
				this.news = news;
			}
		}
	}


	/**
	 * 開始を示すコールバック
	 *
	 * @param v Tap Start
	 * @param e the event
	 * @param startRect a view coordinate point, see Tap Start.
	 */
	private void doTapDown(View v, MotionEvent e, Rect startRect) {
		for (Map.Entry<Integer, Set<OnCursorModeFlickListener>> work : view2listener.entrySet()) {
			for (OnCursorModeFlickListener listen : work.getValue()) {
				if (listen != null) {
					listen.onTapDown(v, e, startRect);
				}
			}
		}
	}

	/**
	 * 終了を示すコールバック
	 *
	 * @param v Tap Start
	 * @param e the event
	 * @param startRect a view coordinate point, see Tap Start.
	 */
	private void doTapUp(View v, MotionEvent e, Rect startRect) {
		for (Map.Entry<Integer, Set<OnCursorModeFlickListener>> work : view2listener.entrySet()) {
			for (OnCursorModeFlickListener listen : work.getValue()) {
				if (listen != null) {
					listen.onTapUp(v, e, startRect);
				}
			}
		}
	}

	/* (ArrowMark) 指定時間経過しても移動パターンが維持されていた場合のリモコンイベントを通知
	 * @see jp.co.welrirel.android.ipremocon.common.touch.GestureTouch#callBackTimer()
	 */
	@Override
	boolean callBackTimer() {
		boolean fired = false;

		LogUtil.v(CLASS_NAME, "callBackTimer", "news=%s", this.news);

		// CycleTimer.run reposts itself only when this returns true, so the ticks stop once no
		// direction is held.
		if (news != null) {
			for (Map.Entry<Integer, Set<OnCursorModeFlickListener>> work : view2listener.entrySet()) {
				for (OnCursorModeFlickListener listen : work.getValue()) {
					if (listen != null) {
						listen.onFling(this.news);
					}
				}
			}
			fired = true;
		}

		return fired;
	}

	/**
	 * ダブルクリック通知
	 *
	 * @param e the event
	 */
	private void doDoubleTap(MotionEvent e) {
		for (Map.Entry<Integer, Set<OnCursorModeFlickListener>> work : view2listener.entrySet()) {
			for (OnCursorModeFlickListener listen : work.getValue()) {
				if (listen != null) {
					listen.onDoubleTap(e);
				}
			}
		}
	}

	@Override
	GestureTouch.ViewToListener<?> getViewToListener() {
		return view2listener;
	}

	private static void showMotionEventInfo(String methodName, MotionEvent e) {
		// Splits the action into the masked action code and the pointer-index bits for the verbose
		// log.
		final int action = (e.getAction() & MotionEvent.ACTION_MASK);
		final int actionPointer = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK);
		LogUtil.v(CLASS_NAME, methodName, "Action[%02x][%03x] (%f, %f) Time[%d]", action, actionPointer,
				e.getRawX(), e.getRawY(), e.getEventTime());
	}
}
