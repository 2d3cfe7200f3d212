package jp.co.welrirel.android.ipremocon.common.touch;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * CursorModeFlickDetector の通知を受けるリスナ
 */
public interface OnCursorModeFlickListener {

	/** ドラッグ開始。startRect は View の静止位置 */
	boolean onTapDown(View v, MotionEvent e, Rect startRect);

	/** ドラッグ終了 */
	boolean onTapUp(View v, MotionEvent e, Rect startRect);

	/** 方向が保たれている間、繰り返し通知される */
	boolean onFling(NEWS news);

	/** ダブルタップ */
	boolean onDoubleTap(MotionEvent e);
}
