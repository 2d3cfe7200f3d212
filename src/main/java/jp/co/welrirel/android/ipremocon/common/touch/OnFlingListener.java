package jp.co.welrirel.android.ipremocon.common.touch;

import android.view.MotionEvent;

/**
 * FlingDetector の通知を受けるリスナ
 */
public interface OnFlingListener {

	/**
	 * @param resid フリックされたViewのID
	 * @param news フリックの方向
	 * @return 処理した場合 true
	 */
	boolean onFling(int resid, NEWS news, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

	/**
	 * @return 処理した場合 true
	 */
	boolean onDoubleTap(MotionEvent e);
}
