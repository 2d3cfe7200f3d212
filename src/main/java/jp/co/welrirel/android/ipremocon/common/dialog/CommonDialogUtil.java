package jp.co.welrirel.android.ipremocon.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * ダイアログ表示ユーティリティ<br>
 * このユーティリティによりすべてのダイアログを生成する。 <br>
 */
public final class CommonDialogUtil {
    /** 当クラスのクラス名 */
    private static final String CLASS_NAME = LogUtil.getClassName(CommonDialogUtil.class);

    /**
     * プライベートコンストラクタ<br>
     */
    private CommonDialogUtil() {
    }

    /**
     * Dialog作成 <br>
     *
     * @param act 呼び出し元アクティビティ
     * @param id  ID
     * @param args データバンドル
     * @return 作成したDialogオブジェクト
     */
    public static Dialog onCreateDialog(Activity act, int id, Bundle args) {
        // Stays null when the activity is finishing or the bundle is missing.
        Dialog dialog = null;

        LogUtil.vin(CLASS_NAME, "onCreateDialog", "id=%d, act=%s, args=%s", id, act, args);

        // 終了判定
        if (act.isFinishing()) {
            LogUtil.vout(CLASS_NAME, "onCreateDialog", "act.isFinishing() = true");
        } else if (checkError(id, args)) {
            LogUtil.vout(CLASS_NAME, "onCreateDialog", "checkError(id, args) = true");
        } else {
            // The id is not used. The dialog object comes only from the "own" entry put there by
            // CommonDialog.create.
            CommonDialog own = (CommonDialog) args.getSerializable("own");
            dialog = own.makeDialog(act, args);

            if (dialog != null) {
                // ダイアログ表示目印用Broadcastの送信
                Intent intent = new Intent("jp.co.welrirel.android.ipremocon.SHOW_DIALOG");
                // Sent each time the dialog is built. Because every dismissal removes dialog 0,
                // this happens on each show.
                act.sendBroadcast(intent);
            }
            LogUtil.vout(CLASS_NAME, "onCreateDialog");
        }
        return dialog;
    }

    /**
     * Dialog準備 <br>
     *
     * @param act 呼び出し元アクティビティ
     * @param id  ID
     * @param dialog 準備対象のDialogオブジェクト
     * @param args データバンドル
     */
    public static void onPrepareDialog(Activity act, int id, Dialog dialog, Bundle args) {
        LogUtil.vin(CLASS_NAME, "onPrepareDialog", "id=%d, act=%s, args=%s, dialog=%s", id, act, args, dialog);
        // Nothing is prepared here beyond the bundle check; the dialog is used as built.
        if (checkError(id, args)) {
            return;
        }
    }

    /**
     * 異常チェック
     *
     * @param id  ダイアログID
     * @param args 引数
     * @return true:エラーあり false:エラーなし
     */
    private static boolean checkError(int id, Bundle args) {
        // Only a null bundle counts as an error, and the id is ignored.
        return args == null;
    }
}
