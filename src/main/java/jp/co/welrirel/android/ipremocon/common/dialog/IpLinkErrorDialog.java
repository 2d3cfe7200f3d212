/*
 * Shows an error dialog for an IP link failure. The ERROR type and the IP link error message are
 * passed to CommonDialog, entry is logged, and then create is called on the same activity.
 */
package jp.co.welrirel.android.ipremocon.common.dialog;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * IP連携エラー時に表示されるダイアログ。
 *
 */
public class IpLinkErrorDialog extends CommonDialog {

    /** serialVersionUID */
    private static final long serialVersionUID = 880493401610913592L;

    /** クラス名 */
    private static final String CLASS_NAME = LogUtil.getClassName(IpLinkErrorDialog.class);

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
    public IpLinkErrorDialog(Activity act) {
        // Only the activity, type and message are passed, with no button type, unlike the yes/no
        // question dialogs.
        super(act,
                DIALOG_TYPE.ERROR,
                R.string.DS_DIALOG_IPLINKERROR);
        LogUtil.in(CLASS_NAME, "IpLinkErrorDialog");
        super.create(act);
    }
}
