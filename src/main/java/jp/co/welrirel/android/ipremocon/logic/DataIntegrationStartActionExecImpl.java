/*
 * Sends the start-repeating data integration request to the IPC service. Nothing has to be stored
 * beforehand; execute logs entry and then calls sendDataIntegrationStartRepeating under this
 * class's own lock.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * データ連動(開始)ボタン(DLNA)<br>
 * データ連動(開始)リクエスト<br>
 *
 */
public class DataIntegrationStartActionExecImpl extends ActionExec {

    // ログ取得用のクラス名
    private static final String CLASSNAME = LogUtil.getClassName(DataIntegrationStartActionExecImpl.class);

    @Override
    public void execute(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {

        LogUtil.in(CLASSNAME, "execute");

        // The entry log is written outside the lock, so it appears even while another instance
        // holds the lock; the send itself waits for it.
        synchronized (DataIntegrationStartActionExecImpl.class) {
            IpcServiceWrapper wrapper = mediator.getIpcServiceWrapper();
            wrapper.sendDataIntegrationStartRepeating();
        }

    }

}
