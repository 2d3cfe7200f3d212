package jp.co.welrirel.android.ipremocon.common.touch;

import android.app.Activity;

/**
 * LongPressDetector の通知を受けるリスナ
 */
public interface OnLongPressListener {

	/**
	 * @return 長押しを繰り返してよい Activity、繰り返さない場合は null
	 */
	Activity checkActivityRepeatable();

	/**
	 * 長押しにならずに離された。
	 *
	 * @param resid ViewのID
	 * @param position リストの位置、リスト以外は -1
	 */
	void onClick(int resid, int position);

	/**
	 * 長押しの後で離された。
	 *
	 * @param resid ViewのID
	 * @return 処理した場合 true
	 */
	boolean onTapUp(int resid);

	/**
	 * 長押しの間、繰り返し通知される。
	 *
	 * @param resid ViewのID
	 * @param position リストの位置、リスト以外は -1
	 * @return 繰り返しを続ける場合 true
	 */
	boolean repeateLongPress(int resid, int position);
}
