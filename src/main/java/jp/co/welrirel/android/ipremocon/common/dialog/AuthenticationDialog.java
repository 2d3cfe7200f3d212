/*
 * Shows an authentication-failure message as an error dialog that does not finish the screen,
 * using the default OK button. The constructor ends by calling create, so building an instance is
 * enough to display it.
 */
package jp.co.welrirel.android.ipremocon.common.dialog;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * 認証失敗ダイアログ表示<br>
 */
public class AuthenticationDialog extends CommonDialog{

    /** 当クラスのクラス名 */
    private static final String CLASS_NAME = LogUtil.getClassName(AuthenticationDialog.class);

    /**
     * シリアルバージョン
     */
    private static final long serialVersionUID = 5560500504637557903L;

    /**
     * コンストラクタ
     * @param act 呼び出し元アクティビティ
     */
    public AuthenticationDialog(Activity act) {
        super(act, DIALOG_TYPE.NOTFINISH_ERROR, R.string.DS_DIALOG_AUTHENTICATION_NG);
        LogUtil.in(CLASS_NAME, "AuthenticationDialog");
        create(act);
    }
}
