/*
 * Reports a database operation failure, taking the dialog type, message and parameters from the
 * exception through the CommonDialog constructor, logging a warning, then showing itself at once
 * through create. The isFinish flag decides, through defineOnDismissListener, whether dismissing
 * the dialog also finishes the Activity.
 */
package jp.co.welrirel.android.ipremocon.common.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.io.sqlite.DbExceptions;

/**
 * DB操作時例外発生ダイアログ表示<br>
 */
public class DbExceptionDialog extends CommonDialog{
    /**
     * シリアルバージョン
     */
    private static final long serialVersionUID = 8193924433197560279L;

    /** 当クラスのクラス名 */
    private static final String CLASS_NAME = LogUtil.getClassName(DbExceptionDialog.class);

    /** 終了フラグ。trueの場合は画面を終了する。 */
    private final boolean isFinish;

    /**
     * コンストラクタ<br>
     * Activityの終了はしない。
     *
     * @param act 呼び出し元のActivity
     * @param dbException DB操作時に発生した例外
     */
    public DbExceptionDialog(Activity act, DbExceptions dbException) {
        this(act, dbException, false);
    }

    /**
     * コンストラクタ<br>
     *
     * @param act 呼び出し元のActivity
     * @param dbException DB操作時に発生した例外
     * @param isFinish 終了フラグ（true:表示後画面を終了する、false:表示後も画面を維持する）
     */
    public DbExceptionDialog(Activity act, DbExceptions dbException, boolean isFinish) {
        // ダイアログ設定の決定はDbExceptionに委譲。
        super(act, dbException);
        // Assigned before create because create serializes this object, and the restored copy
        // reads isFinish when makeDialog builds the dismiss hook.
        this.isFinish = isFinish;

        LogUtil.w(CLASS_NAME, "DbExceptionDialog", dbException,
                "chatch DbException. Display Dialog. isFinish = %s", isFinish);
        create(act);
    }

    /**
     * ダイアログ消去イベントの定義<br>
     * isFinishがtrueの場合のみ、画面を終了するリスナーを返す。
     *
     */
    @Override
    public DialogInterface.OnDismissListener defineOnDismissListener() {
        return isFinish? new DismissFinish():null;
    }
}
