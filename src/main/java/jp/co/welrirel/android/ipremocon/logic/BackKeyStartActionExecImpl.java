/*
 * Starts the repeating "back" key through the IPC service wrapper. The factory runs it on TAP_DOWN
 * of the back button, and KeyRepeatStopActionExecImpl ends the repeat on TAP_UP.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * 戻るキーリピートExecImpl.<br>
 */
public class BackKeyStartActionExecImpl extends ActionExec {

    /** クラス名. */
    private static final String CLASSNAME = LogUtil.getClassName(BackKeyStartActionExecImpl.class);

    /**
     * コンストラクタ.<br>
     */
    public BackKeyStartActionExecImpl() {
    }

    @Override
    public void execute(final IpRemoconApp mediator, final Activity rootActivity)
            throws IpRemoconException {
        LogUtil.in(CLASSNAME, "execute");

        // A class-level lock is used because each execution runs on a new instance from the
        // factory; it serializes overlapping repeat starts.
        synchronized (BackKeyStartActionExecImpl.class) {
            final IpcServiceWrapper wrapper = mediator.getIpcServiceWrapper();
            //リピート開始「戻る」
            wrapper.sendBackKeyStartRepeating();
        }
    }
}
