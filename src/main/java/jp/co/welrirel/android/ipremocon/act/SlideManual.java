/*
 * Shows a manual as a row of full-screen images in a ViewFlipper that the user moves through by
 * swiping, by D-pad left/right, or by tapping a position indicator. Every one of these paths ends
 * in flickNextDisplay. It checks the target page, picks the slide animations, switches the page
 * and recolours the indicator. It then clears the images two pages away and starts
 * ImageLoadAsyncTask to decode one missing neighbour. The fling detector is purged in onPause.
 */
package jp.co.welrirel.android.ipremocon.act;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.touch.FlingDetector;
import jp.co.welrirel.android.ipremocon.common.touch.NEWS;
import jp.co.welrirel.android.ipremocon.common.touch.OnFlingListener;

public class SlideManual extends Activity implements View.OnClickListener {

	/** ログ出力時に使用するクラス名 */
	private static final String CLASS_NAME = LogUtil.getClassName(SlideManual.class);

	/** Fling検知クラス */
	private FlingDetector detecttor = null;

	/** Flingイベントリスナ */
	private OnFlingListener listener = null;

	/**
	 * onCreate イベントメソッド
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.in(CLASS_NAME, "onCreate", "Bundle=%s", savedInstanceState);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.sm_activity);

		ViewFlipper flipper = (ViewFlipper)findViewById(R.id.DM_ID_VIEWFLIPPER);

		this.listener = new FlingListener();
		// The detector gets the listener and the flipper, and each page is then registered with
		// it, so a swipe over any page reaches FlingListener.
		this.detecttor = new FlingDetector(this, this.listener, flipper);

		final int c1 = flipper.getChildCount();
		for (int i = 0; i<c1; ++i) {
			this.detecttor.addFlingView(this.listener, flipper.getChildAt(i));
		}

		ViewGroup layout = (ViewGroup)findViewById(R.id.DM_ID_POS_LAYOUT);
		final int c2 = layout.getChildCount();
		for (int i = 0; i<c2; ++i) {
			final View v = layout.getChildAt(i);
			// The tag holds the child index, which onClick reads back as the page number, so
			// indicator child i selects page i and the indicator order must match the page order.
			v.setTag(Integer.valueOf(i));
			v.setOnClickListener(this);
		}

		((ImageView)flipper.getChildAt(0)).setImageResource(R.drawable.sm_01);

		// At start page 0 is shown, so setDrawables only fills page 1; the child at -1 is null and
		// is skipped.
		setPositionColor();
		setDrawables();
	}

	/**
	 * onPause イベントメソッド
	 */
	@Override
	protected void onPause() {
		LogUtil.in(CLASS_NAME, "onPause");

		super.onPause();

		this.detecttor.purge();
	}

	/**
	 * onKeyDown イベントメソッド
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// キーがリピートされている場合のみ制御する
		final int repeat = event.getRepeatCount();
		// Only repeats act here, and the first press falls through to super. Holding right steps
		// one page per repeat, and onKeyUp then moves one more page on release.
		if (0 < repeat) {
			LogUtil.in(CLASS_NAME, "onKeyDown", "keyCode=%s, event=%s", keyCode, event);
			// キー毎に処理分岐
			ViewFlipper flipper = (ViewFlipper)findViewById(R.id.DM_ID_VIEWFLIPPER);
			switch(keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				this.flickNextDisplay(flipper.getDisplayedChild() - 1);
				return true;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				this.flickNextDisplay(flipper.getDisplayedChild() + 1);
				return true;

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * onKeyUp イベントメソッド
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean used = false;

		LogUtil.in(CLASS_NAME, "onKeyUp", "keyCode=%s, event=%s", keyCode, event);
		// キー毎に処理分岐
		ViewFlipper flipper = (ViewFlipper)findViewById(R.id.DM_ID_VIEWFLIPPER);
		switch(keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			this.flickNextDisplay(flipper.getDisplayedChild() - 1);
			used = true;
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			this.flickNextDisplay(flipper.getDisplayedChild() + 1);
			used = true;
			break;

		default:
			used = super.onKeyUp(keyCode, event);
			break;

		}

		return used;
	}

	/**
	 * onClick イベントメソッド
	 */
	@Override
	public void onClick(View v) {
		final Integer pos = (Integer)v.getTag();
		this.flickNextDisplay(pos.intValue());
	}

	/**
	 * onTouchEvent イベントメソッド
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		LogUtil.in(CLASS_NAME, "onTouchEvent", "Action[%d] (%f, %f) Time[%d]", event.getAction(), event.getRawX(), event.getRawY(), event.getEventTime());

		// The result is always true whichever handler used the event, so the activity reports
		// every touch as handled.
		boolean used = this.detecttor.onTouchEvent(event);
		if (!used) {
			used = super.onTouchEvent(event);
		}

		return true;
	}

	/**
	 * 次の子要素を表示する。
	 * @param pos 子要素のID
	 */
	private void flickNextDisplay(int pos) {

		ViewFlipper flipper = (ViewFlipper)findViewById(R.id.DM_ID_VIEWFLIPPER);

		final int now = flipper.getDisplayedChild();

		// Targets equal to the current page, below 0, or at or past the page count are ignored.
		// For example, pressing left on page 0 asks for -1 and nothing happens.
		if ((now != pos) && (0 <= pos) && (pos < flipper.getChildCount())) {

			// Moving forward uses the left-moving pair, so the new page enters from the right;
			// moving back uses the mirror pair.
			if (now < pos) {
				flipper.setInAnimation(this, R.anim.translate_left_enter);
				flipper.setOutAnimation(this, R.anim.translate_left_exit);
			} else {
				flipper.setInAnimation(this, R.anim.translate_right_enter);
				flipper.setOutAnimation(this, R.anim.translate_right_exit);
			}

			flipper.setDisplayedChild(pos);
			// A page reached by an indicator jump (or a quick key repeat) may not be loaded yet.
			if (null == ((ImageView)flipper.getChildAt(pos)).getDrawable()) {
				((ImageView)flipper.getChildAt(pos)).setImageResource(convertChildIdToResourceId(pos));
			}

			setPositionColor();

			// This clears pages pos-2 and pos+2. For example, jumping from 0 to 3 clears pages 1
			// and 5 but leaves page 0 loaded.
			removeDrawables(pos);

			// The task fills at most one empty neighbour. Going from 3 back to 2 finds page 3
			// still loaded and page 1 cleared earlier, so page 1 is decoded.
			new ImageLoadAsyncTask().execute(Integer.valueOf(pos));
		}
	}

	/**
	 * 下部のインジケータ色を変更する。
	 */
	private void setPositionColor() {
		ViewFlipper flipper = (ViewFlipper)findViewById(R.id.DM_ID_VIEWFLIPPER);

		ViewGroup vg = (ViewGroup)findViewById(R.id.DM_ID_POS_LAYOUT);
		int c = vg.getChildCount();

		for (int i=0; i<c; ++i) {
			final TextView tv = (TextView)vg.getChildAt(i);
			// The shown page's indicator is opaque white, and the others are white at alpha 64 of
			// 255.
			if (flipper.getDisplayedChild() == i) {
				tv.setTextColor(Color.argb(255, 255, 255, 255));
			} else {
				tv.setTextColor(Color.argb(64, 255, 255, 255));
			}
		}
	}

	/**
	 * 指定した子要素のイメージを削除する。
	 * @param childId 子要素ID
	 */
	private void removeDrawables(int childId) {
		// 呼び出し元で設定しないものを削除
		ViewFlipper flipper = (ViewFlipper)findViewById(R.id.DM_ID_VIEWFLIPPER);

		// getChildAt returns null for an index outside the children, so the null checks cover the
		// first two and last two pages.
		final ImageView imageNext = (ImageView)flipper.getChildAt((childId + 2));
		final ImageView imagePrev = (ImageView)flipper.getChildAt((childId - 2));

		if ((null != imageNext) && (null != imageNext.getDrawable())) {
			imageNext.setImageDrawable(null);
		}
		if ((null != imagePrev) && (null != imagePrev.getDrawable())) {
			imagePrev.setImageDrawable(null);
		}
	}

	/**
	 * 前後の子要素のイメージを設定する。
	 */
	private void setDrawables() {
		// 現在隣接している画像を設定
		ViewFlipper flipper = (ViewFlipper)findViewById(R.id.DM_ID_VIEWFLIPPER);

		// Unlike removeDrawables, this loads the neighbours at ±1 from the shown page and only
		// fills empty ones.
		ImageView imageNext = (ImageView)flipper.getChildAt((flipper.getDisplayedChild() + 1));
		ImageView imagePrev = (ImageView)flipper.getChildAt((flipper.getDisplayedChild() - 1));

		if ((null != imageNext) && (null == imageNext.getDrawable())) {
			imageNext.setImageResource(convertChildIdToResourceId(flipper.getDisplayedChild() + 1));
		}
		if ((null != imagePrev) && (null == imagePrev.getDrawable())) {
			imagePrev.setImageResource(convertChildIdToResourceId(flipper.getDisplayedChild() - 1));
		}
	}

	/**
	 * 子要素IDからリソースIDを取得する
	 * @param childId
	 * @return リソースID
	 */
	private int convertChildIdToResourceId(int childId) {
		int result = 0;

		// Indices 0 to 8 map to sm_01 through sm_09, and any other index falls back to sm_01.
		switch(childId) {
		case 0:
			result = R.drawable.sm_01;
			break;

		case 1:
			result = R.drawable.sm_02;
			break;

		case 2:
			result = R.drawable.sm_03;
			break;

		case 3:
			result = R.drawable.sm_04;
			break;

		case 4:
			result = R.drawable.sm_05;
			break;

		case 5:
			result = R.drawable.sm_06;
			break;

		case 6:
			result = R.drawable.sm_07;
			break;

		case 7:
			result = R.drawable.sm_08;
			break;

		case 8:
			result = R.drawable.sm_09;
			break;

		default:
			result = R.drawable.sm_01;
			break;
		}

		return result;
	}

	/**
	 * Flingイベントを処理するリスナクラス
	 */
	private class FlingListener implements OnFlingListener {

		/**
		 * onFling メソッド
		 */
		@Override
		public boolean onFling(int resid, NEWS news, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			LogUtil.in(CLASS_NAME, "onFling", "resid=%s, news=%s", resid, news);
			ViewFlipper flipper = (ViewFlipper)findViewById(R.id.DM_ID_VIEWFLIPPER);
			// A Left fling drags the content leftward, so it advances one page, and a Right fling
			// goes back one.
			switch(news) {
			case Left:
				flickNextDisplay(flipper.getDisplayedChild() + 1);
				break;
			case Right:
				flickNextDisplay(flipper.getDisplayedChild() - 1);
				break;
			default:
				break;
			}

			// The fling is reported as handled even when the target page is out of range and
			// nothing moves.
			return true;
		}

		/**
		 * onDoubleTap メソッド
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			LogUtil.in(CLASS_NAME, "onDoubleTap");

			// 何もしない
			return false;
		}
	}

	/**
	 * 画面描画をブロックしないで非同期でイメージの読み込みをする
	 */
	private class ImageLoadAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * This is written by doInBackground on a worker thread and read in onPostExecute on the UI
		 * thread, and AsyncTask runs the second only after the first returns.
		 */
		Bitmap bm;

		/**
		 * doInBackground メソッド
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			// Decoding runs off the UI thread so the slide animation is not blocked.
			return loadResources(params[0]);
		}

		/**
		 * onPostExecute メソッド
		 */
		@Override
		protected void onPostExecute(Integer result) {
			// A null result means both neighbours already had images or lay outside the pages, so
			// nothing is set.
			if (null != result) {
				ViewFlipper flipper = (ViewFlipper)findViewById(R.id.DM_ID_VIEWFLIPPER);
				ImageView iv = (ImageView)flipper.getChildAt(result);
				iv.setImageBitmap(bm);
			}
		}

		/**
		 * リソースの読み込みを行う。
		 * @param Integer childId
		 * @return Integer 読み込んだID 
		 */
		private Integer loadResources(Integer childId) {
			Integer result = null;

			ViewFlipper flipper = (ViewFlipper)findViewById(R.id.DM_ID_VIEWFLIPPER);

			ImageView imageNext = (ImageView)flipper.getChildAt((childId.intValue() + 1));
			ImageView imagePrev = (ImageView)flipper.getChildAt((childId.intValue() - 1));

			// The next page is checked first, so when both neighbours are empty only the next one
			// is decoded by this task.
			if ((null != imageNext) && (null == imageNext.getDrawable())) {
				bm = BitmapFactory.decodeResource(getResources(),
							convertChildIdToResourceId(childId.intValue() + 1));
				result = Integer.valueOf(childId.intValue() + 1);
			} else
			if ((null != imagePrev) && (null == imagePrev.getDrawable())) {
				bm = BitmapFactory.decodeResource(getResources(),
							convertChildIdToResourceId(childId.intValue() - 1));
				result = Integer.valueOf(childId.intValue() - 1);
			}
			return result;
		}
	}

}
