package jp.co.welrirel.android.ipremocon.common.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * IPリモコン共通例外で表示されるダイアログ。
 * IPリモコン共通例外のエラーコードに応じたダイアログを生成する場合に利用する。
 *
 */
public class IpRemoconExceptionDialog extends CommonDialog {
    /** serialVersionUID */
    private static final long serialVersionUID = 3105607339258197163L;

    /** クラス名 */
    private static final String CLASS_NAME = LogUtil.getClassName(IpRemoconExceptionDialog.class);

    /** ダイアログが閉じるときに Activity を終了させるか否か */
    protected final boolean isFinish;

    /**
     * コンストラクタ([Activity,IpRemoconException])。<br>
     * ＜前提条件＞<br>
     * <ul>
     * <li>なし</li>
     * </ul>
     * <p>詳細な機能</p>
     * <ul>
     *  <li>ダイアログのインスタンスを生成し、自身のダイアログを表示する。</li>
     * </ul>
     * @param act Activity
     * @param e エラーコードを持つ{@link IpRemoconException}
     */
    public IpRemoconExceptionDialog(Activity act, IpRemoconException e) {
        // Defaults isFinish to false, so the Activity keeps running after the dialog closes.
        this(act, e, false);
    }

    /**
     * コンストラクタ([Activity,IpRemoconException,boolean])。<br>
     * ＜前提条件＞<br>
     * <ul>
     * <li>なし</li>
     * </ul>
     * <p>詳細な機能</p>
     * <ul>
     *  <li>ダイアログのインスタンスを生成し、自身のダイアログを表示する。</li>
     * </ul>
     * @param act Activity
     * @param e エラーコードを持つIpRemoconException
     * @param isFinish 閉じたタイミングで終了 <ul><li>true：閉じる</li>
     *                                             <li>false：上記以外</li></ul>
     * @see IpRemoconException
     */
    public IpRemoconExceptionDialog(Activity act, IpRemoconException e, boolean isFinish) {
        // No dialog type or message resource is passed here; CommonDialog derives them from e.
        super(act, e);
        // Set before super.create(act) so the listener choice made there sees the caller's value.
        this.isFinish = isFinish;
        // Logged at warning level with the exception attached, since reaching here means an error
        // was caught.
        LogUtil.w(CLASS_NAME, "IpRemoconExceptionDialog",
                e, "chatch IpRemoconException. Display Dialog. isFinish = %s", isFinish);
        super.create(act);
    }

    /**
     * isFinish is protected so subclasses can read the same flag this listener uses.
     */
    @Override
    public DialogInterface.OnDismissListener defineOnDismissListener() {
        return isFinish ? new DismissFinish() : null;
    }
}
