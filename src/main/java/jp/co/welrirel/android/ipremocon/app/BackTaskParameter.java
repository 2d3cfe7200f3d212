package jp.co.welrirel.android.ipremocon.app;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.logic.ActionExec;

/**
 * <STRONG>バックグラウンドタスクにわたすパラメータクラス</STRONG><BR>
 * 
 * このクラスは<CODE>AsyncTask</CODE>で処理を行うクラスに渡す<BR>
 * パラメータクラスです。
 * 
 */
public class BackTaskParameter {

    /** アクション */
    private ActionExec mActionExec = null;

    /** アクティビテイ */
    private Activity mActivity = null;

    /** 例外 */
    private IpRemoconException mIpRemoconException = null;

    /** 終了イベントリスナー */
    private OnSendExist mOnSendExist = null;

    /**
     * アクティビティ取得
     * 
     * @return アクティビティ
     */
    public Activity getActivity() {
        // May be null. BackGroundTask then reports errors as a toast instead of a dialog.
        return mActivity;
    }

    /**
     * アクション取得
     * 
     * @return アクション
     */
    public ActionExec getExec() {
        // Must be non-null before the task runs, because doInBackground calls check, execute and
        // followup on it without a null check.
        return mActionExec;
    }

    /**
     * アクティビティ設定
     * 
     * @params act アクティビティ
     */
    public void setActivity(Activity act) {
        mActivity = act;
    }

    /**
     * アクション設定
     * 
     * @param exec アクション
     */
    public void setActionExec(ActionExec exec) {
        mActionExec = exec;
    }

    /**
     * 例外設定<BR>
     * 発生した例外を一次的に保持します。<BR>
     * 
     * @param exceptions
     *            発生した例外
     */
    public void setExceptions(IpRemoconException exceptions) {
        // Set on the background thread and read in onPostExecute. Null means the action ended
        // without an IpRemoconException.
        mIpRemoconException = exceptions;
    }

    /**
     * 例外取得<BR>
     * 発生した例外を返します。<BR>
     * 
     * @return 発生した例外
     */
    public IpRemoconException getExceptions() {
        return mIpRemoconException;
    }

    /**
     * イベントリスナー取得
     * 
     * @return イベントリスナー
     */
    public OnSendExist getOnSendExistListener() {
        // Null when no listener was given, and then no completion callback is made.
        return mOnSendExist;
    }

    /**
     * イベントリスナー設定
     * 
     * @params listner イベントリスナー
     */
    public void setOnSendExist(OnSendExist listner) {
        mOnSendExist = listner;
    }

}
