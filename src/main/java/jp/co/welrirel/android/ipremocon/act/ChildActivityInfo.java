package jp.co.welrirel.android.ipremocon.act;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.R;

/**
 * 子画面情報
 *
 * ※子画面とはメインビューの下のSlideBar内でのスペースを動的にリプレイス切替される画面を指す。
 *   EasyNaviやKeywordSearch、CursorModeなどの画面
 */
enum ChildActivityInfo {

    /** リモコンベースパネル */
    BASECTRL_PANEL(R.id.RM_BASECTRL_PANEL, BaseControlPanel.class),
    /** カーソルモード */
    CURSOR(R.id.RM_SLIDEBAR_ID_CURSOR, CursorMode.class),
    /** かんたんナビ */
    EASYNAVI(R.id.RM_SLIDEBAR_ID_EASYNAVI, EasyNavi.class),
    /** チャンネル選択ボタン上下 */
    CHSELECTUPDOWN(R.id.RM_SLIDEBAR_ID_CHSELECTUPDOWN, ChSelectUpDown.class),
    /** チャンネル選択ボタン数字 */
    CHSELECTNUM(R.id.RM_SLIDEBAR_ID_CHSELECTNUM, ChSelectNum.class),
    /** キーワード検索 */
    KEYWORDSEARCH(R.id.RM_SLIDEBAR_ID_KEYWORDSEARCH, KeywordSearch.class),
    /** 入力切替 */
    INPUTSWITCH(R.id.RM_SLIDEBAR_ID_INPUTSWITCH, InputSwitch.class),
    /** ファミリンク連動画面 */
    LINKCTRL(R.id.RM_SLIDEBAR_ID_LINKCTRL, FamilinkControl.class);

	/** Slidebarのresouce id */
	private int slideBarResId;
	/** 起動activity */
	private final Class<? extends Activity> cls;

	/**
	 * 定数
	 * @param slideBarResId スライドバーのリソースID
	 * @param cls 起動アクティビティ
	 */
	ChildActivityInfo(int slideBarResId, Class<? extends Activity> cls) {
		// slideBarResId is not final, because setSlideBarResId can change it later.
		this.slideBarResId = slideBarResId;
		this.cls = cls;
	}

	/**
	 * スライドバーのリソースIDから情報を取得する
	 *
	 * @param id スライドバーのリソースID
	 * @return 画面情報
	 */
	public static ChildActivityInfo search(int id) {
		for (ChildActivityInfo work : ChildActivityInfo.values()) {
			if (work.slideBarResId == id) {
				return work;
			}
		}
		// An unknown id throws, while the Class lookup returns null instead.
		throw new IllegalArgumentException();
	}

	/**
	 * 起動アクティビティから情報を取得する
	 *
	 * @param act 起動アクティビティ
	 * @return 画面情報
	 */
	public static ChildActivityInfo search(Class<? extends Activity> act) {
		for (ChildActivityInfo work : ChildActivityInfo.values()) {
			// equals matches the exact class only, so subclasses are not found.
			if (work.cls.equals(act)) {
				return work;
			}
		}
		return null;
	}

    /**
     * SlideBarのリソースIDを設定する。
     * @param id
     */
    public void setSlideBarResId(int id) {
        // This changes the shared enum constant for the whole process. Later calls to search(int)
        // use the new id.
        slideBarResId = id;
    }

	/**
	 * SlideBarのリソースIDを取得する。
	 * @return id
	 */
	public int getSlideBarResId() {
		return slideBarResId;
	}

	/**
	 * 起動アクティビティを取得する。
	 * @return activity
	 */
	public Class<? extends Activity> getClas() {
		return cls;
	}
}
