/*
 * Builds the system-error dialog in the same order: the ERROR type and the system-error message go
 * to CommonDialog, entry is logged, and create is called with the activity.
 */
package jp.co.welrirel.android.ipremocon.common.dialog;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * システムエラー時に表示されるダイアログ。
 *
 */
public class SystemErrorDialog extends CommonDialog {
    /** serialVersionUID */
    private static final long serialVersionUID = 1675348489290865713L;

    /** クラス名 */
    private static final String CLASS_NAME = LogUtil.getClassName(SystemErrorDialog.class);

    /**
     * ＜前提条件＞<br>
     * <ul>
     * <li>なし</li>
     * </ul>
     * <p>詳細な機能</p>
     * <ul>
     *  <li>ダイアログのインスタンスを生成し、自身のダイアログを表示する。</li>
     * </ul>
     * @param act Activity
     */
    public SystemErrorDialog(Activity act) {
        super(act,
                DIALOG_TYPE.ERROR,
                R.string.DIALOG_SYSTEMERROR);
        LogUtil.in(CLASS_NAME, "SystemErrorDialog");
        // Unlike the dialogs that take isFinish, no field has to be set before create runs, so
        // create follows the log call directly.
        super.create(act);
    }
}
