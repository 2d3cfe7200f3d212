/*
 * Runs the cursor-mode remote-control screen, with three tabs: a button panel, a flick gesture
 * pad, and a 1–12 number grid. Each input is turned into a view resource ID, plus an optional key
 * value, and handed to the application object's doActionExecByResID. Button clicks, grid clicks
 * and long clicks, flicks, double taps and tap-ups all take this path. The gesture pad's callbacks
 * share state through animetionType, crossType, arrowType and finishflag, which decide which cross
 * and arrow images show and when blinking stops. onCreate builds the views and detectors, onResume
 * installs the tab-change listener, and onPause saves the current tab and purges every detector.
 */
package jp.co.welrirel.android.ipremocon.act;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.activity.CommonActivity;
import jp.co.welrirel.android.ipremocon.common.check.CheckUtil;
import jp.co.welrirel.android.ipremocon.common.dialog.CommonDialogUtil;
import jp.co.welrirel.android.ipremocon.common.extensionview.SlideImageStrategy;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.touch.CursorModeFlickDetector;
import jp.co.welrirel.android.ipremocon.common.touch.LongPressDetector;
import jp.co.welrirel.android.ipremocon.common.touch.NEWS;
import jp.co.welrirel.android.ipremocon.common.touch.OnCursorModeFlickListener;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;
import jp.co.welrirel.android.ipremocon.logic.ActionExecFactory;

/**
 * カーソルモード画面
 */
public class CursorMode extends CommonActivity implements OnCursorModeFlickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	// ログ用クラス名
	private static final String CLASS_NAME = LogUtil.getClassName(CursorMode.class);

	// アニメーションタイプ
	enum AnimetionType {
		/**
		 * NOANIME is restored on every tap-up. onFling and onReduction set FLICANIME, and
		 * onDoubleTap sets DOUBLETAPANIME so the following onTapUp skips its enlarge animation.
		 */
		NOANIME, // アニメーションなし
		FLICANIME, // フィリックアニメ中
		DOUBLETAPANIME // ダブルタップアニメ中
	};

	// アニメーションタイプ
	private AnimetionType animetionType = AnimetionType.NOANIME;

	// 矢印アニメーション終了ステート
	private boolean finishflag = true;

	// アダプタ用キー
	public enum AdapterKey {
		/**
		 * Each constant pairs a grid-cell view ID with its string form, which serves as the
		 * row-map key for the number adapter.
		 */
		KEY_NUMBER(R.id.CM_ID_KEY_NUMBER), //
		KEY_NUMBER_IMAGE01(R.id.CM_IMAGE_CHANNEL01), //
		KEY_NUMBER_IMAGE10(R.id.CM_IMAGE_CHANNEL10), //
		KEY_NUMBER_IMAGE_0(R.id.CM_IMAGE_CHANNEL_0), //
		;

		private final int key;

		private AdapterKey(int key) {
			this.key = key;
		}

		public int key() {
			return key;
		}

		public String value() {
			return String.valueOf(key);
		}

		/**
		 * Both keys() and strings() walk values() in declaration order, so index i of one matches
		 * index i of the other, as SimpleAdapter's from/to arrays require.
		 */
		public static int[] keys() {
			AdapterKey[] values = AdapterKey.values();
			int[] result = new int[values.length];
			for (int i = 0; i < values.length; i++) {
				result[i] = values[i].key;
			}
			return result;
		}

		public static String[] strings() {
			AdapterKey[] values = AdapterKey.values();
			String[] result = new String[values.length];
			for (int i = 0; i < values.length; i++) {
				result[i] = values[i].value();
			}
			return result;
		}
	};

	// タブ用定数
	public static final int TAB_CROSS = 0;
	/**
	 * The tab listener in onResume stores TAB_CROSS for the button tab and TAB_FLICK for the flick
	 * tab under CM_LAST_TAB_CROSS_OR_FLICK.
	 */
	public static final int TAB_FLICK = 1;
	public static final int TAB_NUMBER = 2;

	// 矢印
	private ImageView arrowType;

	// 縦横クロス
	private ImageView crossType;

	// フリックの透明値
	private final int TRANSPARENT = 0;

	// フリックの透明値
	private final int NOTRANSPARENT = 255;

	// ハンドラ
	private Handler handler;

	// アクティビティ
	private Activity mActivity;

	/**
	 * Created in onCreate on the gesture image, with this activity as its flick listener, and
	 * purged in onPause.
	 */
	private CursorModeFlickDetector detector;

	// ロングプレス
	private final List<LongPressDetector> listLongPressDetectors = new ArrayList<LongPressDetector>();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.in(CLASS_NAME, "onCreate");
		setContentView(R.layout.cm_activity);
		// The Handler is built in onCreate, so it is bound to the main thread's looper, and
		// ActionExecTask posts run there.
		handler = new Handler();
		// Kept so the inner ActionExecTask can pass the activity to doActionExecByResID.
		mActivity = this;

		// /////////////////////////////
		// タブセットアップ
		// /////////////////////////////
		TabHost tabhost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is required before addTab when a TabHost is found with findViewById rather than
		// hosted by a TabActivity.
		tabhost.setup();

		// LinkedHashMap keeps insertion order, so tabs get indices 0 (buttons), 1 (flick) and 2
		// (number), the indices saved in CM_TAB_POSTION.
		LinkedHashMap<Integer, String> tabmap = new LinkedHashMap<Integer, String>();
		tabmap.put(R.id.CM_B_ID, getString(R.string.CM_TAB_MODE_TITLE_BUTTON));
		tabmap.put(R.id.CM_F_ID, getString(R.string.CM_TAB_MODE_TITLE_FLING));
		tabmap.put(R.id.CM_N_ID, getString(R.string.CM_TAB_MODE_TITLE_NUMBER));
		for (Map.Entry<Integer, String> work : tabmap.entrySet()) {
			TabTitle indicator = new TabTitle(this, work.getValue());
			indicator.setSoundEffectsEnabled(false);
			// Each tab's tag is its content layout ID as a decimal string, and onTabChanged parses
			// it back with Integer.parseInt. The last saved tab index is then reselected.
			tabhost.addTab(tabhost.newTabSpec(work.getKey().toString()).setIndicator(indicator).setContent(work.getKey()));
		}

		// 最後に選択したタブを設定
		tabhost.setCurrentTab(SettingPreference.getIntPreference(this, SettingPreference.PreferenceKey.CM_TAB_POSTION));

		// /////////////////////////////
		// 数字キーボード部の設定
		// /////////////////////////////
		// -------- 数字セルを作成する
		List<Map<String, Object>> adapterNumberData = new ArrayList<Map<String, Object>>();
		// Builds twelve rows labelled 1 to 12, with the tens and ones digits kept separately for
		// the digit images. For i = 12, num10 = 1 and num01 = 2, and the zero image is marked -1.
		// For i = 10, num10 = 1 and num01 = 0, and no zero-image entry is added.
		for (int i = 1; i <= 12; i++) {
			Map<String, Object> tmp = new HashMap<String, Object>();
			tmp.put(AdapterKey.KEY_NUMBER.value(), String.format("%d", i));
			// 十の位と一の位に分ける
			int num10 = i / 10;
			int num01 = i % 10;
			tmp.put(AdapterKey.KEY_NUMBER_IMAGE01.value(), num01);
			tmp.put(AdapterKey.KEY_NUMBER_IMAGE10.value(), num10);
			// 一の位が0でない場合は0の画像を隠す
			if (num01 != 0) {
				// -1 is the marker the view binder tests to hide the zero image. Only cell 10
				// lacks it, so only cell 10 shows that image.
				tmp.put(AdapterKey.KEY_NUMBER_IMAGE_0.value(), -1);
			}
			adapterNumberData.add(tmp);
		}
		// -------- アダプタ設定
		SimpleAdapter adapterNumber = new SimpleAdapter(this, adapterNumberData, R.layout.cm_gridview, AdapterKey.strings(),
				AdapterKey.keys());
		// -------- リスナ設定
		adapterNumber.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// Returning true tells SimpleAdapter this binder handled the view. Other views,
				// such as the KEY_NUMBER text, fall to default and return false, so the adapter
				// binds them itself.
				boolean flag = true;
				switch (view.getId()) {
				// The ones digit is passed as the drawable level, so the image shows that digit.
				case R.id.CM_IMAGE_CHANNEL01:
					// すべて bind する
					((ImageView) view).setImageLevel((Integer) data);
					break;
				// A tens digit of 0 (cells 1–9) hides the tens image, so those cells show a single
				// digit.
				case R.id.CM_IMAGE_CHANNEL10:
					// 0 のみ隠す
					if ("0".equals(textRepresentation)) {
						view.setVisibility(View.GONE);
					} else {
						view.setVisibility(View.VISIBLE);
						// すべて bind する
						((ImageView) view).setImageLevel((Integer) data);
					}
					break;

				// For cell 10 the key is absent, so SimpleAdapter passes an empty text
				// representation, which is not "-1", and the image stays visible.
				case R.id.CM_IMAGE_CHANNEL_0:
					// -1 ののみ隠す。
					if ("-1".equals(textRepresentation)) {
						view.setVisibility(View.GONE);
					} else {
						view.setVisibility(View.VISIBLE);
					}
					break;

				default:
					flag = false;
					break;
				}
				return flag;
			}
		});
		AbsListView numberlist = (AbsListView) findViewById(R.id.CM_ID_NUMBER_GRIDVIEW);
		numberlist.setAdapter(adapterNumber);
		// 数字キーボードのロングプレス処理の設定
		listLongPressDetectors.add(new LongPressProcesser(this, (ViewGroup) findViewById(R.id.CM_N_ID), R.id.CM_N_ID,
				R.id.CM_ID_NUMBER_GRIDVIEW));

		// /////////////////////////////
		// その他の設定
		// /////////////////////////////
		detector = new CursorModeFlickDetector(this, this, findViewById(R.id.CM_GESTURE_IMAGE));

		// フリック部の SlideImageStrategy のリスナを設定
		ViewGroup fview = (ViewGroup) findViewById(R.id.CM_F_ID);
		// One FlingProcesser instance is shared as the move-end listener of all seven slide images
		// in the flick tab.
		FlingProcesser processer = new FlingProcesser(this);
		((SlideImageStrategy) fview.findViewById(R.id.CM_BUTTOM_BACK)).setOnMoveEndListener(processer);
		((SlideImageStrategy) fview.findViewById(R.id.CM_BUTTON_DDATA)).setOnMoveEndListener(processer);
		((SlideImageStrategy) fview.findViewById(R.id.CM_BUTTOM_FINISH)).setOnMoveEndListener(processer);
		((SlideImageStrategy) fview.findViewById(R.id.CM_COLORBUTTON_BLUE)).setOnMoveEndListener(processer);
		((SlideImageStrategy) fview.findViewById(R.id.CM_COLORBUTTON_RED)).setOnMoveEndListener(processer);
		((SlideImageStrategy) fview.findViewById(R.id.CM_COLORBUTTON_GREEN)).setOnMoveEndListener(processer);
		((SlideImageStrategy) fview.findViewById(R.id.CM_COLORBUTTON_YELLOW)).setOnMoveEndListener(processer);

		// ボタン部のロングプレス処理の設定
		ViewGroup bview = (ViewGroup) findViewById(R.id.CM_B_ID);
		// Each long-press detector covers one button of the button tab. All of them are kept in
		// the list so onPause can purge each one.
		listLongPressDetectors.add(new LongPressProcesser(this, bview, R.id.CM_B_ID, R.id.CM_BUTTOM_BACK));
		listLongPressDetectors.add(new LongPressProcesser(this, bview, R.id.CM_B_ID, R.id.CM_BUTTON_DDATA));
		listLongPressDetectors.add(new LongPressProcesser(this, bview, R.id.CM_B_ID, R.id.CM_BUTTOM_FINISH));
		listLongPressDetectors.add(new LongPressProcesser(this, bview, R.id.CM_B_ID, R.id.CM_COLORBUTTON_BLUE));
		listLongPressDetectors.add(new LongPressProcesser(this, bview, R.id.CM_B_ID, R.id.CM_COLORBUTTON_RED));
		listLongPressDetectors.add(new LongPressProcesser(this, bview, R.id.CM_B_ID, R.id.CM_COLORBUTTON_GREEN));
		listLongPressDetectors.add(new LongPressProcesser(this, bview, R.id.CM_B_ID, R.id.CM_COLORBUTTON_YELLOW));
		listLongPressDetectors.add(new LongPressProcesser(this, bview, R.id.CM_B_ID, R.id.CM_CURSORBUTTON_DICIDE));
		listLongPressDetectors.add(new LongPressProcesser(this, bview, R.id.CM_B_ID, R.id.CM_CURSORBUTTON_DOWN));
		listLongPressDetectors.add(new LongPressProcesser(this, bview, R.id.CM_B_ID, R.id.CM_CURSORBUTTON_UP));
		listLongPressDetectors.add(new LongPressProcesser(this, bview, R.id.CM_B_ID, R.id.CM_CURSORBUTTON_LEFT));
		listLongPressDetectors.add(new LongPressProcesser(this, bview, R.id.CM_B_ID, R.id.CM_CURSORBUTTON_RIGHT));

		// クロスの透明度を最小に設定
		((ImageView) findViewById(R.id.CM_CROSS_WIDTH)).setAlpha(TRANSPARENT);
		((ImageView) findViewById(R.id.CM_CROSS_LENGHT)).setAlpha(TRANSPARENT);

		// 下部項目の効果音を無効に設定する
		fview.findViewById(R.id.CM_BUTTOM_FINISH).setSoundEffectsEnabled(false);
		// The bottom and colour buttons in both the flick and button tabs are silenced.
		fview.findViewById(R.id.CM_BUTTON_DDATA).setSoundEffectsEnabled(false);
		fview.findViewById(R.id.CM_BUTTOM_BACK).setSoundEffectsEnabled(false);
		fview.findViewById(R.id.CM_COLORBUTTON_BLUE).setSoundEffectsEnabled(false);
		fview.findViewById(R.id.CM_COLORBUTTON_RED).setSoundEffectsEnabled(false);
		fview.findViewById(R.id.CM_COLORBUTTON_GREEN).setSoundEffectsEnabled(false);
		fview.findViewById(R.id.CM_COLORBUTTON_YELLOW).setSoundEffectsEnabled(false);
		bview.findViewById(R.id.CM_BUTTOM_FINISH).setSoundEffectsEnabled(false);
		bview.findViewById(R.id.CM_BUTTON_DDATA).setSoundEffectsEnabled(false);
		bview.findViewById(R.id.CM_BUTTOM_BACK).setSoundEffectsEnabled(false);
		bview.findViewById(R.id.CM_COLORBUTTON_BLUE).setSoundEffectsEnabled(false);
		bview.findViewById(R.id.CM_COLORBUTTON_RED).setSoundEffectsEnabled(false);
		bview.findViewById(R.id.CM_COLORBUTTON_GREEN).setSoundEffectsEnabled(false);
		bview.findViewById(R.id.CM_COLORBUTTON_YELLOW).setSoundEffectsEnabled(false);

		// 全ビューの効果音を無効に設定する
		for (Field field : R.id.class.getFields()) {
			// Reflection reads every public field of R.id as a static int (hence the null
			// receiver) and looks the ID up in this activity's view tree. IDs not in this layout
			// return null and are skipped. Any exception is printed and the loop continues with
			// the next field.
			try {
				View v = findViewById(field.getInt(null));
				if (v != null) {
					v.setSoundEffectsEnabled(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onResume() {
		// The listener is set again on every resume, replacing the previous one on the same
		// TabHost.
		super.onResume();

		// /////////////////////////////
		// 各種設定値の設定/取得
		// /////////////////////////////
		TabHost tabhost = (TabHost) findViewById(android.R.id.tabhost);

		// タブ切替時に最後に選択したクロス/フリックタブを保存する
		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// tabId is the layout ID string set in onCreate. The number tab falls to default,
				// so the stored value keeps the last button or flick choice.
				switch (Integer.parseInt(tabId)) {
				case R.id.CM_B_ID:
					SettingPreference.setIntPreference(CursorMode.this,
							SettingPreference.PreferenceKey.CM_LAST_TAB_CROSS_OR_FLICK, TAB_CROSS);
					break;
				case R.id.CM_F_ID:
					SettingPreference.setIntPreference(CursorMode.this,
							SettingPreference.PreferenceKey.CM_LAST_TAB_CROSS_OR_FLICK, TAB_FLICK);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();

		// /////////////////////////////
		// 各種設定値の設定/取得
		// /////////////////////////////
		TabHost tabhost = (TabHost) findViewById(android.R.id.tabhost);
		// カソードモードの設定値はここにまとめる
		SettingPreference.setIntPreference(this, SettingPreference.PreferenceKey.CM_TAB_POSTION, tabhost.getCurrentTab());
		// Both the flick detector and every long-press detector are purged when the screen pauses.
		detector.purge();
		for (LongPressDetector work : listLongPressDetectors) {
			work.purge();
		}
	}

	@Override
	public boolean onFling(NEWS news) {
		LogUtil.in(CLASS_NAME, "doFling", "news=%s", news);
		// resid is the cursor button whose action a flick sends.
		int resid;
		// 方向を読み取り処理する
		ImageView changeCrossImege;
		ImageView crossImegeLenght = (ImageView) findViewById(R.id.CM_CROSS_LENGHT);
		ImageView crossImegeWidth = (ImageView) findViewById(R.id.CM_CROSS_WIDTH);
		ImageView arrowImage;
		ImageView arrowImegeLenght = (ImageView) findViewById(R.id.CM_GESTURE_IMAGE_LENGTH);
		ImageView arrowImegeWidth = (ImageView) findViewById(R.id.CM_GESTURE_IMAGE_WIDTH);
		// Maps the direction to a cursor button ID and to the vertical (Up, Down) or horizontal
		// (Right, Left) cross and arrow images. Any other direction returns false and sends
		// nothing.
		switch (news) {
		case Up:
			resid = R.id.CM_CURSORBUTTON_UP;
			changeCrossImege = crossImegeLenght;
			arrowImage = arrowImegeLenght;
			break;
		case Right:
			resid = R.id.CM_CURSORBUTTON_RIGHT;
			changeCrossImege = crossImegeWidth;
			arrowImage = arrowImegeWidth;
			break;
		case Down:
			resid = R.id.CM_CURSORBUTTON_DOWN;
			changeCrossImege = crossImegeLenght;
			arrowImage = arrowImegeLenght;
			break;
		case Left:
			resid = R.id.CM_CURSORBUTTON_LEFT;
			changeCrossImege = crossImegeWidth;
			arrowImage = arrowImegeWidth;
			break;
		default:
			return false;
		}

		// ガラパゴスの時はアニメーションをしない
		if (!CheckUtil.isGalapagos()) {
			// This check sits inside the non-Galapagos branch. The images are swapped only when
			// the flick's axis differs from crossType, which includes the first flick after a
			// tap-up reset it to null. A repeated flick on the same axis does not restart the
			// blink but still sends the key below.
			if (crossType != changeCrossImege) {
				// 今の画像と別イメージの場合は、縦横イメージを切り替えする。
					if (crossType != null) {
						crossType.setAlpha(TRANSPARENT);
						// アニメーション停止
						crossType.clearAnimation();
						arrowType.setAlpha(TRANSPARENT);
					} else {
						// For example, a first flick Right selects the width cross, so the
						// vertical cross and arrow are cleared.
						if (changeCrossImege != crossImegeLenght) {
							crossImegeLenght.setAlpha(TRANSPARENT);
							crossImegeLenght.clearAnimation();
							arrowImegeLenght.setAlpha(TRANSPARENT);
						} else {
							crossImegeWidth.setAlpha(TRANSPARENT);
							crossImegeWidth.clearAnimation();
							arrowImegeWidth.setAlpha(TRANSPARENT);
						}
						// 初回フリックの場合
						onReduction();
					}
				// イメージ切り替え
				changeCrossImege.setAlpha(NOTRANSPARENT);
				arrowImage.setAlpha(NOTRANSPARENT);
				// 今のイメージを保持
				crossType = changeCrossImege;
				arrowType = arrowImage;
				// 点滅アニメーションイメージを作成
				Animation anime = AnimationUtils.loadAnimation(this, R.anim.cm_gesture_blink);
				anime.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
						// Nothing
					}

					public void onAnimationRepeat(Animation animation) {
						// finishflag is set true by onEnlarge after release. The blink keeps
						// running until its next repeat, and then both crosses are stopped and
						// made transparent.
						if (finishflag) {
							// 終了フラグが立っていた場合、アニメを切って透明にする
							ImageView crossImegeLenght = (ImageView) findViewById(R.id.CM_CROSS_LENGHT);
							crossImegeLenght.clearAnimation();
							crossImegeLenght.setAlpha(TRANSPARENT);
							ImageView crossImegeWidth = (ImageView) findViewById(R.id.CM_CROSS_WIDTH);
							crossImegeWidth.clearAnimation();
							crossImegeWidth.setAlpha(TRANSPARENT);
						}
					}

					public void onAnimationEnd(Animation animation) {
						// Nothing
					}
				});
				// 終了フラグをおとす
				finishflag = false;
				// アニメーションイメージをセットしてアニメーション
				changeCrossImege.startAnimation(anime);
				// フリックしたことをステートに保持する
				setAnimetionType(AnimetionType.FLICANIME);
			}
			// The key is sent on every flick, whether or not images were swapped, flagged
			// TAP_DOWN.
			Object input = getInputData(resid);
			((IpRemoconApp) getApplication()).doActionExecByResID(this, resid, input, ActionExecFactory.KeyFlag.TAP_DOWN);
		} else {
			// ガラパゴスの時はハンドラ経由で実行する
			handler.post(new ActionExecTask(resid));
		}

		// True is returned for all four directions. On Galapagos devices no animation runs, and
		// the key is posted to the handler through ActionExecTask, so it is sent later on the main
		// thread.
		return true;
	}

	@Override
	public void onClick(View v) {
		// Button presses send their own ID. The input is null unless the ID is a direction or
		// colour button, and this overload passes no KeyFlag.
		Object input = getInputData(v.getId());
		((IpRemoconApp) getApplication()).doActionExecByResID(this, v.getId(), input);
	}

	/**
	 * ResIDから入力データを取得する。
	 * 方向キーやカラーキーでは、IpcServiceWrapper.DirectionKeyやIpcServiceWrapper.ColorKeyで取得する。
	 * 
	 * @param id ResID
	 * @return 入力データ
	 */
	Object getInputData(int id) {
		// Stays null for any ID outside the five direction and four colour buttons. For example,
		// CM_BUTTOM_BACK yields null.
		Object input = null;
		switch (id) {
		// 方向キー
		case R.id.CM_CURSORBUTTON_UP:
			input = IpcServiceWrapper.DirectionKey.KEY_UP;
			break;
		case R.id.CM_CURSORBUTTON_LEFT:
			input = IpcServiceWrapper.DirectionKey.KEY_LEFT;
			break;
		case R.id.CM_CURSORBUTTON_DICIDE:
			input = IpcServiceWrapper.DirectionKey.KEY_DECISION;
			break;
		case R.id.CM_CURSORBUTTON_RIGHT:
			input = IpcServiceWrapper.DirectionKey.KEY_RIGHT;
			break;
		case R.id.CM_CURSORBUTTON_DOWN:
			input = IpcServiceWrapper.DirectionKey.KEY_DOWN;
			break;
		// カラーキー
		case R.id.CM_COLORBUTTON_BLUE:
			input = IpcServiceWrapper.ColorKey.KEY_BLUE;
			break;
		case R.id.CM_COLORBUTTON_RED:
			input = IpcServiceWrapper.ColorKey.KEY_RED;
			break;
		case R.id.CM_COLORBUTTON_GREEN:
			input = IpcServiceWrapper.ColorKey.KEY_GREEN;
			break;
		case R.id.CM_COLORBUTTON_YELLOW:
			input = IpcServiceWrapper.ColorKey.KEY_YELLOW;
			break;
		default:
			break;
		}

		return input;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// アニメーション、縦フェードイン/アウト
		ImageView crossImegeLenght = (ImageView) findViewById(R.id.CM_CROSS_LENGHT);
		// The cross images rest at alpha 0 after onCreate, so alpha must be raised before the fade
		// animation can show them.
		crossImegeLenght.setAlpha(NOTRANSPARENT);
		crossImegeLenght.startAnimation(AnimationUtils.loadAnimation(this, R.anim.cm_gesture_fadeinout));
		// アニメーション、横フェードイン/アウト
		ImageView crossImegeWidth = (ImageView) findViewById(R.id.CM_CROSS_WIDTH);
		crossImegeWidth.setAlpha(NOTRANSPARENT);
		Animation anime = AnimationUtils.loadAnimation(this, R.anim.cm_gesture_fadeinout);
		anime.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				// Nothing
			}

			public void onAnimationRepeat(Animation animation) {
				// Nothing
			}

			// If a flick started during the fade, its own animations own the pad. Otherwise the
			// flick background is restored and the enlarge animation plays.
			public void onAnimationEnd(Animation animation) {
				if (getAnimetionType() != AnimetionType.FLICANIME) {
					// フリックアニメーション中でない場合
					View mView = findViewById(R.id.CM_GESTURE_IMAGE);
					mView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cm_fling_btn_flick));
					mView.startAnimation(AnimationUtils.loadAnimation(CursorMode.this, R.anim.cm_gesture_btn_enlarge));
				}
			}
		});
		crossImegeWidth.startAnimation(anime);

		// 縮小
		View mView = findViewById(R.id.CM_GESTURE_IMAGE);
		// Shrinks the pad at once with the pressed background while the crosses fade.
		mView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cm_fling_btn_pressed));
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.cm_gesture_btn_reduction);
		mView.startAnimation(anim);

		// 決定キーを送信する
		setAnimetionType(AnimetionType.DOUBLETAPANIME);
		((IpRemoconApp) getApplication()).doActionExecByResID(this, R.id.CM_CURSORBUTTON_DICIDE, IpcServiceWrapper.DirectionKey.KEY_DECISION);
		// The state is set to DOUBLETAPANIME before the decision key is sent, so the matching
		// onTapUp skips onEnlarge.
		return true;
	}

	@Override
	public boolean onTapDown(View v, MotionEvent e, Rect rect) {
		LogUtil.in(CLASS_NAME, "onTapDown");
		return false;
	}

	@Override
	public boolean onTapUp(View v, MotionEvent e, Rect rect) {
		LogUtil.in(CLASS_NAME, "onTapUp");
		// ダブルタップじゃない場合
		if (getAnimetionType() != AnimetionType.DOUBLETAPANIME) {
			// After a double tap, the fade-end listener restores the pad, so enlarge is skipped
			// here.
			onEnlarge(rect, v);
		}
		// Resetting the state and clearing crossType and arrowType makes the next flick count as
		// the first of a new touch. The tap-up is then sent with the touched view's ID, flagged
		// TAP_UP.
		setAnimetionType(AnimetionType.NOANIME);
		crossType = null;
		arrowType = null;
		((IpRemoconApp) getApplication()).doActionExecByResID(this, v.getId(), ActionExecFactory.KeyFlag.TAP_UP);
		return false;
	}

	/**
	 * アニメーション、縮小
	 */
	private void onReduction() {
		// Called on the first flick of a touch. It shows the pressed background, shrinks the pad,
		// fades out the static cross and marks FLICANIME so that onEnlarge reverses it on release.
		View mView = findViewById(R.id.CM_GESTURE_IMAGE);
		mView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cm_fling_btn_pressed));
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.cm_gesture_btn_reduction);
		mView.startAnimation(anim);
		View crossImege = findViewById(R.id.CM_CROSS);
		crossImege.startAnimation(AnimationUtils.loadAnimation(this, R.anim.cm_gesture_fadeout));
		setAnimetionType(AnimetionType.FLICANIME);
	}

	/**
	 * アニメーション、カスタムアニメーションに形状とオブジェクトの座標を変更する。
	 * 
	 * @param rect タッチイベントを処理したViewのグローバルなRect
	 */
	private void onEnlarge(Rect rect, View v) {
		// タッチした座標のViewを取得する。
		View mView = findViewById(R.id.CM_GESTURE_IMAGE_PARENT);
		// mView is the parent that slides, and bView is the pad whose background and scale change.
		View bView = findViewById(R.id.CM_GESTURE_IMAGE);
		bView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cm_fling_btn_flick));
		// タイマーの遅延時間
		int duration = 0;
		// 移動先までの距離を計算
		int transitionX = v.getRight() - rect.right;
		int transitionY = v.getTop() - rect.top;
		int absoluteValueX = Math.abs(transitionX);
		int absoluteValueY = Math.abs(transitionY);
		// 先に座標を変更する
		v.layout(rect.left, rect.top, rect.right, rect.bottom);
		// 移動する距離が.細かすぎる場合は処理しない。
		if ((10 < absoluteValueX) || (10 < absoluteValueY)) {
			// Animation成分
			TranslateAnimation mTranslateAnimation = new TranslateAnimation(transitionX, 0, transitionY, 0);
			// 座標を変更して即Animation処理
			if (absoluteValueX > absoluteValueY) {
				// The duration is 3 ms per pixel of the larger offset, so the example above gives
				// 100 * 3 = 300 ms. When neither offset exceeds 10, no slide runs and duration
				// stays 0.
				duration = absoluteValueX * 3;
			} else {
				duration = absoluteValueY * 3;
			}
			mTranslateAnimation.setDuration(duration);
			mView.startAnimation(mTranslateAnimation);
		}
		// アニメーション、拡大（縮小からもどる）
		if (getAnimetionType() == AnimetionType.FLICANIME) {
			// The enlarge starts after the slide's duration, so it follows the slide.
			Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.cm_gesture_btn_enlarge);
			mAnimation.setStartOffset(duration);
			bView.startAnimation(mAnimation);

			// The static cross fades back in. finishflag is then raised so the blink in onFling
			// stops at its next repeat.
			View crossImege = findViewById(R.id.CM_CROSS);
			crossImege.startAnimation(AnimationUtils.loadAnimation(this, R.anim.cm_gesture_fadein));
			// 終了フラグを立てる
			finishflag = true;

			// 矢印のアルファと点滅アニメーションを開始する
			ImageView arrowImegeLenght = (ImageView) findViewById(R.id.CM_GESTURE_IMAGE_LENGTH);
			ImageView arrowImegeWidth = (ImageView) findViewById(R.id.CM_GESTURE_IMAGE_WIDTH);
			// arrowType is non-null only if a flick in this touch swapped images, because onTapUp
			// clears it afterwards.
			if (arrowType != null) {
				// フリック後のみ矢印を表示する
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.cm_gesture_arrow_fadein);
				anim.setStartOffset(duration);
				// When arrowType is the width arrow, the length arrow is faded in; otherwise the
				// width arrow is.
				if (arrowType != arrowImegeLenght) {
					arrowImegeLenght.setAlpha(NOTRANSPARENT);
					arrowImegeLenght.setAnimation(anim);
				} else {
					arrowImegeWidth.setAlpha(NOTRANSPARENT);
					arrowImegeWidth.setAnimation(anim);
				}
			}
		}
	}

	/**
	 * アニメーションタイプを設定する
	 * 
	 * @param animetionType アニメーションタイプ
	 */
	private void setAnimetionType(AnimetionType animetionType) {
		this.animetionType = animetionType;
	}

	/**
	 * アニメーションタイプを取得する
	 * 
	 * @return アニメーションタイプ
	 */
	private AnimetionType getAnimetionType() {
		return this.animetionType;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// position is zero-based, so the first cell sends 1 and position 11 sends 12, matching the
		// labels. The grid's own ID is sent with the CLICK flag.
		Integer input = position + 1;
		((IpRemoconApp) getApplication()).doActionExecByResID(this, parent.getId(), input, ActionExecFactory.KeyFlag.CLICK);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the same 1-based numbering as onItemClick, with the LONG_CLICK flag.
		Integer input = position + 1;
		((IpRemoconApp) getApplication()).doActionExecByResID(this, parent.getId(), input, ActionExecFactory.KeyFlag.LONG_CLICK);
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		LogUtil.in(CLASS_NAME, "onCreateDialog");
		// Every dialog id is delegated to the common dialog helper.
		return CommonDialogUtil.onCreateDialog(this, id, args);
	}

	/**
	 * Returns the handler built in onCreate, or null before onCreate has run.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * アクション実施用のランナブル
	 */
	private class ActionExecTask implements Runnable {
		/**
		 * Holds the button ID captured when the task is posted.
		 */
		int resId;

		public ActionExecTask(int id) {
			this.resId = id;
		}

		/**
		 * Runs on the handler's thread and looks up the input at that time, then sends it with the
		 * TAP_DOWN flag as the animated path does.
		 */
		public void run() {
			Object input = getInputData(resId);
			((IpRemoconApp) getApplication()).doActionExecByResID(mActivity, resId, input, ActionExecFactory.KeyFlag.TAP_DOWN);
		}
	};

}
