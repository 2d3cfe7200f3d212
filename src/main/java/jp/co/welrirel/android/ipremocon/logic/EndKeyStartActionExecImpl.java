/*
 * Starts a repeating end-key press by sending the start-repeating command from execute, under a
 * lock on this class. It stores no data, and nothing in this class stops the repeat once it has
 * started.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * 終了キー開始実行クラス
 */
public class EndKeyStartActionExecImpl extends ActionExec {

    /** クラス名 */
    private static final String CLASSNAME = LogUtil.getClassName(EndKeyStartActionExecImpl.class);

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#execute(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
     */
    public void execute(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {

        LogUtil.in(CLASSNAME, "execute");
        // The wrapper is fetched from the application on every call, not cached in a field.
        synchronized (EndKeyStartActionExecImpl.class) {

            // インターフェースラッパーを取得する
            IpcServiceWrapper wrapper = mediator
                    .getIpcServiceWrapper();

            // 終了キー開始コマンド実行
            wrapper.sendEndKeyStartRepeating();
        }
    }

}
