/*
 * Callback that receives the sliding container when a drag is released on an enabled hit line.
 */
package jp.co.welrirel.android.ipremocon.common.extensionview;

import android.view.View;

public interface OnMoveEndListener {

	public void onMoveEnd(View view);
}
