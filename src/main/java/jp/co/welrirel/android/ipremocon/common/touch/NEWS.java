/*
 * Turns a displacement into one of four directions by its larger component.
 */
package jp.co.welrirel.android.ipremocon.common.touch;

/**
 * 4方向 (上、右、下、左) の移動方向
 */
public enum NEWS {
	Up, Right, Down, Left;

	/**
	 * 移動量から4方向を求める。画面座標なので y は下向きが正。
	 *
	 * @param x 横の移動量
	 * @param y 縦の移動量
	 * @return 大きい方の成分の向き
	 */
	public static NEWS getEvent4way(double x, double y) {
		// Equal sizes count as vertical: (4, -4) gives Up, and so does (0, 0).
		if (Math.abs(x) > Math.abs(y)) {
			return x > 0 ? Right : Left;
		}
		return y > 0 ? Down : Up;
	}
}
