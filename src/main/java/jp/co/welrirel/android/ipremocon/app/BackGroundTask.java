/*
 * Runs one ActionExec away from the UI thread and reports its outcome back on the UI thread.
 * doInBackground takes the parameter object, runs check and then execute on the action, stores any
 * IpRemoconException in that same object, and returns it. onPostExecute reads the exception,
 * activity and listener back from that object. It shows the error as a toast when no activity was
 * given. For the out-of-support error type, it opens device selection when the activity or its
 * parent can start it. Otherwise it shows an exception dialog. The completion listener, when set,
 * runs after any error handling.
 */
package jp.co.welrirel.android.ipremocon.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import jp.co.welrirel.android.ipremocon.act.BaseControlPanel;
import jp.co.welrirel.android.ipremocon.common.dialog.IpRemoconExceptionDialog;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.logic.ActionExec;

/**
 * <STRONG>バックグラウンドタスククラス</STRONG><BR>
 * 
 * この<CODE>BackGroundTask</CODE>クラスは<CODE>AsyncTask</CODE>を<BR>
 * 継承し、アクションの実行を行います。<BR>
 * 
 * 例外が発生した場合、<CODE>BackTaskParameter</CODE>に設定された<CODE>Activity</CODE>上に<BR>
 * 例外を通知するダイアログを表示します。<BR>
 * 
 * 
 */
public class BackGroundTask extends AsyncTask<BackTaskParameter, Void, BackTaskParameter> {

    /** IpRemoconアプリケーション */
    private IpRemoconApp mIpRemoconApp = null;

    /**
     * <STRONG>コンストラクタ</STRONG>
     * 
     * </P>
     * 
     * @param app
     *            IpRemoconアプリケーション
     */
    public BackGroundTask(IpRemoconApp app) {
        // The application is passed to every check and execute call and also supplies the context
        // for the toast shown when no activity is set.
        mIpRemoconApp = app;
    }

    /**
     * 実行前の処理
     */
    @Override
    protected void onPreExecute() {
    }

    /**
     * メイン処理<BR>
     * アクションの実行と各処理その例外処理を行います。
     * 
     * @param params
     *            アクティビティ、アクション
     * @return <CODE>BackTaskParameter</CODE>クラス
     */
    @Override
    protected BackTaskParameter doInBackground(BackTaskParameter... params) {
        // Only the first parameter is read; IpRemoconApp always passes exactly one.
        BackTaskParameter param = params[0];

        Activity activity = param.getActivity();
        ActionExec exec = param.getExec();

        // A task cancelled before it starts returns here, so check, execute and followup are all
        // skipped for it.
        if (isCancelled()) {
            return null;
        }
        try {
            // check runs before execute, so if check throws an IpRemoconException, execute never
            // runs and the exception is stored in the parameter instead.
            exec.check(mIpRemoconApp, activity);
            exec.execute(mIpRemoconApp, activity);
        } catch (IpRemoconException e) {
            param.setExceptions(e);
        } finally {
            // followup runs whether check and execute succeeded or threw, including unchecked
            // exceptions, and gets the exception that was caught (null when none was).
            exec.followup(param.getExceptions());
        }

        // The same object that came in goes out, so the stored exception, activity and listener
        // reach onPostExecute together.
        return param;
    }

    /**
     * 実行後の処理<BR>
     * 例外処理や、利用元へ実行後処理を行います。
     * 
     * @param rslt
     *            <CODE>BackTaskParameter</CODE>クラス
     */
    @Override
    protected void onPostExecute(BackTaskParameter rslt) {
        // A null result comes from the cancellation branch and leads to no toast, dialog or
        // listener call.
        if (rslt != null) {
            IpRemoconException e = rslt.getExceptions();
            Activity activity = rslt.getActivity();
            OnSendExist listener = rslt.getOnSendExistListener();

            if (e != null) {
                // With no activity there is nothing to attach a dialog to, so the message is shown
                // as a short toast on the application context.
                if (rslt.getActivity() == null) {
                    Toast.makeText(mIpRemoconApp.getApplicationContext(), 
                            e.getMessage(mIpRemoconApp.getApplicationContext()), Toast.LENGTH_SHORT).show();
                } else if (e.getErrorType() == IpRemoconException.ErrorType.ERR_IPCSERVICE_OUT_OF_SUPPORT) {
                    Bundle bundle = new Bundle();
                    // The exception travels in the Bundle under IpRemoconException's own key, so
                    // device selection receives it.
                    bundle.putSerializable(IpRemoconException.getKey(), e);

                    if (activity instanceof BaseControlPanel.DeviceSelectStarter) {
                        ((BaseControlPanel.DeviceSelectStarter) activity).startDeviceSelect(bundle);
                    } else {
                        // If the activity itself cannot start device selection, its parent is
                        // tried. When neither can, the error falls back to the ordinary dialog.
                        Activity parent = activity.getParent();

                        if (parent instanceof BaseControlPanel.DeviceSelectStarter) {
                            ((BaseControlPanel.DeviceSelectStarter) parent).startDeviceSelect(bundle);

                        } else {
                            new IpRemoconExceptionDialog(activity, e);
                        }
                    }

                } else {
                    new IpRemoconExceptionDialog(activity, e);
                }
            }

            if (listener != null) {
                // The listener is called even after an error was shown, and it receives whatever
                // result the action holds at that point.
                listener.onComplete(rslt.getExec().getResult());
            }

        }
    }
}
