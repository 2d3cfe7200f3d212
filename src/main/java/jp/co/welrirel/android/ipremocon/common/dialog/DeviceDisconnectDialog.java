package jp.co.welrirel.android.ipremocon.common.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * 機器との通信が切断された場合に表示されるダイアログ。
 *
 */
public class DeviceDisconnectDialog extends CommonDialog {

    /** serialVersionUID */
    private static final long serialVersionUID = 3344551112352056853L;

    /** クラス名 */
    private static final String CLASS_NAME = LogUtil.getClassName(DeviceDisconnectDialog.class);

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
    public DeviceDisconnectDialog(Activity act, boolean isFinish) {
        // Unlike the question dialogs, no button type is passed, so the buttons are whatever this
        // CommonDialog constructor sets.
        super(act,
                DIALOG_TYPE.WARNING,
                R.string.DS_DIALOG_DEVICEDISCONNECTED);
        LogUtil.in(CLASS_NAME, "DeviceDisconnectDialog",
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
     * @return ダイアログが閉じるときに Activity を終了させる場合は {@code DismissFinish}、上記以外は {@code null}
     * @see jp.co.welrirel.android.ipremocon.common.dialog.CommonDialog#defineOnDismissListener()
     */
    @Override
    public DialogInterface.OnDismissListener defineOnDismissListener() {
        // With isFinish false the dialog only closes, and the Activity stays open.
        return isFinish ? new DismissFinish() : null;
    }
}
