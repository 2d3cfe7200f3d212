package jp.co.welrirel.android.ipremocon.common.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * 機器名の変更・初期化時に表示されるダイアログ。
 * <p>表示文字列は初期化・変更で異なる。</p>
 *
 */
public class DeviceRenameDialog extends CommonDialog {

    /** serialVersionUID */
    private static final long serialVersionUID = 7873215559523751884L;

    /** クラス名 */
    private static final String CLASS_NAME = LogUtil.getClassName(DeviceRenameDialog.class);

    /** ダイアログが閉じるときに Activity を終了させるか否か */
    private final boolean isFinish;

    /**
     * コンストラクタ。<br>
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
     * @param isInitialize 初期化か否か
     */
    public DeviceRenameDialog(Activity act, boolean isFinish, boolean isInitialize) {
        // The message ID comes from a static helper because it is evaluated inside the super call,
        // before any instance field exists.
        super(act,
                DIALOG_TYPE.QUESTION,
                getRenameDialogResourceId(isInitialize),
                BTN_TYPE.YES_NO);
        // Only isFinish is logged; isInitialize is used solely to pick the message.
        LogUtil.in(CLASS_NAME, "DeviceRenameDialog",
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
        // A null listener leaves the Activity running after the dialog closes.
        return isFinish ? new DismissFinish() : null;
    }

    /**
     * ＜前提条件＞<br>
     * <ul>
     * <li>なし</li>
     * </ul>
     * <p>詳細な機能</p>
     * <ul>
     *  <li>初期化フラグが有効の場合、機器名初期化時に表示するダイアログのリソースIDを返却する。</li>
     * </ul>
     * <p>戻り値</p>
     * <ul>
     *  <li>{@code true}：機器名初期化時のリソースID。</li>
     *  <li>{@code false}：機器名変更時のリソースID。</li>
     * </ul>
     * @param isInitialize 初期化フラグ
     * @return 機器名初期化時に固有のリソースID、又は通常時のリソースID
     */
    private static int getRenameDialogResourceId(boolean isInitialize) {
        // true selects the text for resetting the name to its default, false the text for changing
        // it.
        return isInitialize
                ? R.string.DS_DIALOG_DEVICENAME_DEFAULT
                : R.string.DS_DIALOG_DEVICENAME_CHANGE;
    }
}
