/*
 * Sends the remote-control "back" key once through the application's IPC service wrapper. In the
 * factory, it is registered for a CLICK on the back button.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * 戻るキーExecImpl.<br>
 */
public class BackKeyActionExecImpl extends ActionExec {

    /** クラス名. */
    private static final String CLASSNAME = LogUtil.getClassName(BackKeyActionExecImpl.class);

    /**
     * コンストラクタ.<br>
     */
    public BackKeyActionExecImpl() {
    }

    @Override
    public void execute(final IpRemoconApp mediator, final Activity rootActivity)
            throws IpRemoconException {
        LogUtil.in(CLASSNAME, "execute");

        // The lock is the class object, not this instance. The factory creates a new instance for
        // each lookup, so only a class-level lock serializes overlapping back-key sends.
        synchronized (BackKeyActionExecImpl.class) {
            final IpcServiceWrapper wrapper = mediator.getIpcServiceWrapper();
            //リモコンキー「戻る」送信
            wrapper.sendBackKey();
        }
    }
}
