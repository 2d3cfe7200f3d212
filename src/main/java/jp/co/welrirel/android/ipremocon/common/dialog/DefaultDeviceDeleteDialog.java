package jp.co.welrirel.android.ipremocon.common.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * デフォルト機器の削除時に表示されるダイアログ。
 *
 */
public class DefaultDeviceDeleteDialog extends CommonDialog {

    /** serialVersionUID */
    private static final long serialVersionUID = -734912681919795343L;

    /** クラス名 */
    private static final String CLASS_NAME = LogUtil.getClassName(DefaultDeviceDeleteDialog.class);

    /** ダイアログが閉じるときに Activity を終了させるか否か */
    private final boolean isFinish;

    /**
     * コンストラクタ。
     * ＜前提条件＞<br>
     * <ul>
     * <li>なし</li>
     * </ul>
     * <p>詳細な機能</p>
     * <ul>
     *  <li>ダイアログのインスタンスを生成し、自身のダイアログを表示する。</li>
     * </ul>
     * @param act Activity
     * @param isFinish ダイアログが閉じるときに Activity を終了させるか否か
     */
    public DefaultDeviceDeleteDialog(Activity act, boolean isFinish) {
        // The question dialog is built with Yes and No buttons; what each button does is decided
        // by CommonDialog.
        super(act,
                DIALOG_TYPE.QUESTION,
                R.string.DS_DIALOG_DELETE_DEFAULTDEVICE,
                BTN_TYPE.YES_NO);
        LogUtil.in(CLASS_NAME, "DefaultDeviceDeleteDialog",
                "isFinish = %s", isFinish);
        // Assigned before super.create(act): if create reads defineOnDismissListener, an
        // unassigned final boolean would read as false.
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
     * @return ダイアログが閉じるときに Activity を終了させる場合は {@code DismissFinish}、上記以外は {@code null}
     * @see jp.co.welrirel.android.ipremocon.common.dialog.CommonDialog#defineOnDismissListener()
     */
    @Override
    public DialogInterface.OnDismissListener defineOnDismissListener() {
        // A null listener leaves the Activity running when the dialog closes; a fresh
        // DismissFinish is made on each call.
        return isFinish ? new DismissFinish() : null;
    }
}
