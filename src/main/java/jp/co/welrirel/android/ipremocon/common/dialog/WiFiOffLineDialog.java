/*
 * Shows an error dialog when Wi-Fi is off. It picks a start-up message or a general one from the
 * class of the activity that opens it, then creates the dialog through CommonDialog.
 */
package jp.co.welrirel.android.ipremocon.common.dialog;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * WiFiがOFFの場合に表示されるダイアログ。
 *
 */
public class WiFiOffLineDialog extends CommonDialog {

    /** serialVersionUID */
    private static final long serialVersionUID = 7318291293717879473L;

    /** クラス名 */
    private static final String CLASS_NAME = LogUtil.getClassName(WiFiOffLineDialog.class);

    /**
     * ＜前提条件＞<br>
     * <ul>
     * <li>なし</li>
     * </ul>
     * <p>詳細な機能</p>
     * <ul>
     *  <li>ダイアログのインスタンスを生成し、自身のダイアログを表示する。</li>
     *  <li>呼び出し元が IpRemocon の場合は起動時用のメッセージを表示する。</li>
     * </ul>
     * @param act Activity
     */
    public WiFiOffLineDialog(Activity act) {
        // The test is an exact match on the fully qualified class name, so only the IpRemocon
        // activity gets the start-up text, and a subclass gets the general one. act is
        // dereferenced here and must not be null.
        super(act,
                DIALOG_TYPE.ERROR,
                act.getComponentName().getClassName().equals("jp.co.welrirel.android.ipremocon.IpRemocon")
                ? R.string.DS_DIALOG_REMOCONSTART_WIFIOFF
                : R.string.DIALOG_WIFIOFF);
        LogUtil.in(CLASS_NAME, "WiFiOffLineDialog");
        super.create(act);
    }
}
