/*
 * Builds a tab header by inflating cm_tab_title into this frame and putting the given title in its
 * text view.
 */
package jp.co.welrirel.android.ipremocon.act;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.welrirel.android.ipremocon.R;

/**
 * タブのタイトル用クラス
 */
class TabTitle extends FrameLayout {

	/**
	 * コンストラクタ
	 * @param context
	 * @param title
	 */
	public TabTitle(Context context, String title) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);

		// With this frame as the root, the layout is attached to it and the frame itself is
		// returned.
		View v = inflater.inflate(R.layout.cm_tab_title, this);
		TextView tv = (TextView)v.findViewById(R.id.CM_TAB_TITLE_ID);
		tv.setText(title);
	}
}
