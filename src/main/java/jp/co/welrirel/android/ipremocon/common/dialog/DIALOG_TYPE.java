/*
 * Pairs each dialog kind with the icon and title resource ids that CommonDialog.makeDialog puts on
 * its builder. ERROR also selects the dismiss path that restarts the main screen and the
 * single-error-dialog guard in CommonDialog.create. NOTFINISH_ERROR uses the same icon and title
 * without either of these.
 */
package jp.co.welrirel.android.ipremocon.common.dialog;

import jp.co.welrirel.android.ipremocon.R;

/**
 * ダイアログ種別
 */
public enum DIALOG_TYPE {
    /** 通常のアラートダイアログ */
    NORMAL(
            R.drawable.ic_normal,
            0),
    /** 確認ダイアログ */
    QUESTION(
            R.drawable.ic_normal,
            R.string.DIALOG_TITLE_QUESTION),
    /** エラーが発生していることを示すアラートダイアログ */
    ERROR(
            R.drawable.ic_error,
            R.string.DIALOG_TITLE_ERROR),
    /** エラーが発生しているが、画面を終了しないアラートダイアログ */
    NOTFINISH_ERROR(
            R.drawable.ic_error,
            R.string.DIALOG_TITLE_ERROR),
    /** 警告が出ていることを示すアラートダイアログ */
    WARNING(
            R.drawable.ic_warning,
            R.string.DIALOG_TITLE_WARNING),
    /** 通常のアラートダイアログ（タイトルなし） */
    NONE(
            R.drawable.ic_normal,
            R.string.DIALOG_TITLE_NONE);

    /** アイコンID */
    private int iconId;

    /** タイトルID */
    private int titleId;

    /**
     * コンストラクタ
     * @param iconId アイコンID
     * @param titleId タイトルID
     */
    private DIALOG_TYPE(int iconId, int titleId) {
        this.iconId = iconId;
        // NORMAL's title id of 0 reaches setTitle unchanged in makeDialog, while the other
        // constants hold string resource ids.
        this.titleId = titleId;
    }

    /**
     * アイコンIDの取得<br>
     *
     * @return アイコンID
     */
    public int getIconId() {
        return iconId;
    }

    /**
     * タイトルIDの取得<br>
     *
     * @return タイトルID
     */
    public int getTitleId() {
        return titleId;
    }
}
