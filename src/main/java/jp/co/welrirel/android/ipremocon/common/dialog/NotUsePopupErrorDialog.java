package jp.co.welrirel.android.ipremocon.common.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * ポップアップが使用できない場合に表示されるダイアログ。
 *
 */
public class NotUsePopupErrorDialog extends CommonDialog {

    /** serialVersionUID */
    private static final long serialVersionUID = 1128669707421018064L;

    /** クラス名 */
    private static final String CLASS_NAME = LogUtil.getClassName(NotUsePopupErrorDialog.class);

    /** ダイアログが閉じるときに Activity を終了させるか否か */
    private final boolean isFinish;

    /**
     * コンストラクタ([Activity,boolean])。<br>
     * ＜前提条件＞<br>
     * <ul>
     * <li>なし</li>
     * </ul>
     * <p>詳細な機能</p>
     * <ul>
     *  <li>ダイアログのインスタンスを生成し、自身のダイアログを表示する。</li>
     * </ul>
     * @param act Activity
     * @param isFinish 終了することの指定 <ul><li>true：終了する</li>
     *                                             <li>false：終了しない</li></ul>
     */
    public NotUsePopupErrorDialog(Activity act, boolean isFinish) {
        // No button type is passed, so the buttons are whatever this CommonDialog constructor
        // sets.
        super(act,
                DIALOG_TYPE.WARNING,
                R.string.RM_PUPUP_ERR_NOT_USE);
        LogUtil.in(CLASS_NAME, "NotUsePopupErrorDialog",
                "isFinish = %s", isFinish);
        // Assigned before super.create(act), so a listener lookup made during create sees the
        // caller's value.
        this.isFinish = isFinish;
        super.create(act);
    }

    /**
     * ＜前提条件＞<br>
     * <ul>
     * <li>なし</li>
     * </ul>
     * <p>詳細な機能</p>
     * <ul>
     *  <li>ダイアログリスナーのインスタンスを生成し、返却する。</li>
     * </ul>
     * @return ダイアログが閉じるタイミングで終了する場合は、{@code new DismissFinish()}<br>
     *         上記以外は、{@code null}
     */
    @Override
    public DialogInterface.OnDismissListener defineOnDismissListener() {
        // With isFinish false the dialog only closes, and the Activity stays open.
        return isFinish ? new DismissFinish() : null;
    }

}
