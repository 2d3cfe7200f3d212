package jp.co.welrirel.android.ipremocon.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jp.co.welrirel.android.ipremocon.R;

/**
 * 一定時間で処理を自動でダイアログ終了させるManager。
 *
 */
public class TimeoutDialogManager {

    /** タイムアウトのデフォルト値[ms]。 */
    private static final long TIMEOUT = 2000;

    /** TimeoutDialogのインスタンス。 */
    private TimeoutDialog showingDialog = null;

    /**
     * 指定されたリソースIDをキーに指定されたContextでダイアログを表示する。<br>
     * <ul>
     * <li>デフォルトのタイムアウト値(2秒)を設定する</li>
     * <li>指定したメッセージリソースIDをダイアログ上に設定する</li>
     * </ul>
     * <p>詳細な機能</p>
     * <ul>
     *  <li>指定したIDのダイアログを表示する。</li>
     *  <li>ダイアログ表示中の場合は何もしない。</li>
     * </ul>
     * @param resId メッセージリソースID
     * @param context 呼び出し元がActivity場合、Activityを指定
     */
    public void show(int resId, Context context) {
        // Uses the 2000 ms default.
        show(resId, context, TIMEOUT);
    }

    /**
     * 引数で渡したリソースIDをキーに指定されたタイムアウト時間、指定されたContextでダイアログを表示する。
     * <ul>
     * <li>指定したタイムアウト値をセットする</li>
     * <li>指定したメッセージリソースIDをダイアログ上に設定する</li>
     * </ul>
     * <p>詳細な機能</p>
     * <ul>
     *  <li>指定したIDのダイアログを表示する。</li>
     *  <li>指定したタイムアウト時間でダイアログを閉じる。</li>
     *  <li>ダイアログ表示中、またはタイムアウト時間が0以下の場合は何もしない。</li>
     * </ul>
     * @param resId メッセージリソースID
     * @param context 呼出し元がActivity場合、Activityを指定
     * @param timeout タイムアウト時間
     */
    public void show(int resId, Context context, long timeout) {

        // タイムアウト時間が0以下の場合は表示しない
        if (timeout <= 0) {
            return;
        }

        // ダイアログ表示中の場合は表示しない
        if (showingDialog != null) {
            return;
        }

        // showingDialog is set inside TimeoutDialog.show(), so the guard above blocks a second
        // dialog only after this show() has run.
        final TimeoutDialog dialog = new TimeoutDialog(getLayoutView(resId, context), context);
        dialog.show();

        // タイムアウト後にダイアログを削除
        final Handler handler = new Handler();
        // new Handler() binds to the calling thread's Looper, so show must be called on a thread
        // that has one, normally the UI thread. The callback also runs there.
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Checked again at run time because dismiss() may already have closed the
                        // dialog, and another dialog may be showing since.
                        if (showingDialog == dialog) {
                            showingDialog.dismiss();
                        }
                    }
                },
                timeout);
    }

    /**
     * ダイアログを削除する。<br>
     * ＜前提条件＞<br>
     * <ul>
     * <li>なし</li>
     * </ul>
     * <p>詳細な機能</p>
     * <ul>
     *  <li>ダイアログを削除する。</li>
     * </ul>
     */
    public void dismiss() {
        // Does nothing when no dialog is showing, so calling it twice is harmless.
        if (showingDialog != null) {
            showingDialog.dismiss();
        }
    }

    /**
     * リソースIDを元にViewを作成して返す。
     * ＜前提条件＞<br>
     * <ul>
     * <li>なし</li>
     * </ul>
     * <p>詳細な機能</p>
     * <ul>
     *  <li>指定したリソースIDを元にダイアログViewを作成して返す。</li>
     * </ul>
     * @param resId リソースID
     * @param context Context
     * @return 生成したView
     */
    private static View getLayoutView(int resId, Context context) {
        // Inflating with a null parent means the root layout parameters in timeout_dialog are not
        // applied.
        View layout = LayoutInflater.from(context).inflate(R.layout.timeout_dialog, null);
        TextView text = (TextView) layout.findViewById(R.id.TIMEOUT_DIALOG_TITLE);
        text.setText(resId);
        return layout;
    }

    /** TimeoutDialog */
    private class TimeoutDialog extends AlertDialog {

        /**
         * コンストラクタ([View,Context])。<br>
         * ＜前提条件＞<br>
         * <ul>
         * <li>なし</li>
         * </ul>
         * <p>詳細な機能</p>
         * <ul>
         *  <li>該当のインスタンスを生成する。</li>
         * </ul>
         * @param view ダイアログViewにするView
         * @param context Context
         */
        protected TimeoutDialog(View view, Context context) {
            // This is a non-static inner class so that show() and dismiss() can write the
            // manager's showingDialog.
            super(context);
            this.setView(view);
        }

        /**
         * ＜前提条件＞<br>
         * <ul>
         * <li>なし</li>
         * </ul>
         * <p>詳細な機能</p>
         * <ul>
         *  <li>自ダイアログを表示する。</li>
         * </ul>
         */
        @Override
        public void show() {
            super.show();
            // After this, Back and outside touches cannot close the dialog; only the timeout or
            // dismiss() closes it.
            setCancelable(false);

            // 表示中のダイアログを保持しておく
            showingDialog = this;
        }

        /**
         * ＜前提条件＞<br>
         * <ul>
         * <li>なし</li>
         * </ul>
         * <p>詳細な機能</p>
         * <ul>
         *  <li>自ダイアログを消す。</li>
         * </ul>
         */
        @Override
        public void dismiss() {
            // 表示中ダイアログの参照情報を削除
            showingDialog = null;

            // The reference is cleared first, so the manager accepts the next show() once this
            // dialog is gone.
            super.dismiss();
        }
    }
}
