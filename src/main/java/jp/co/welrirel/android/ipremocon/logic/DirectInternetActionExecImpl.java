/*
 * Sends the direct-internet command to the connected device through the application's service
 * wrapper, then has the application show a timeout dialog over the calling screen. All the work is
 * in execute. check and followup are empty, so the command goes out every time execute is called,
 * and no stored data is needed.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * ダイレクトインターネット実行クラス
 */
public class DirectInternetActionExecImpl extends ActionExec {

    /** クラス名 */
    private static final String CLASSNAME = LogUtil.getClassName(DirectInternetActionExecImpl.class);

    /*
     * (非 Javadoc)
     *
     * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#check(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
     */
    public void check(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {

    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#execute(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
     */
    public void execute(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {

        LogUtil.in(CLASSNAME, "execute");
        // Locking on the class object makes every instance of this class share one lock, so two
        // concurrent calls cannot interleave their send and dialog steps.
        synchronized (DirectInternetActionExecImpl.class) {

            // インターフェースラッパーを取得する
            IpcServiceWrapper wrapper = mediator
                    .getIpcServiceWrapper();

            // ダイレクトインターネットコマンド実行
            wrapper.sendDirectInternet();
            // The dialog is shown only after the send call returns. If sendDirectInternet throws
            // an IpRemoconException, this line is skipped and the exception leaves execute.
            mediator.showTimeoutDialog(R.string.TD_TITLE_AQUOSCITY,rootActivity);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#followup()
     */
    public void followup() {

    }

}
