/*
 * Sends the end-key command through the application's service wrapper from execute, holding a lock
 * on this class so calls from different instances send one at a time. It overrides neither check
 * nor followup, so those keep whatever the parent class provides.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * 終了キー実行クラス
 */
public class EndKeyActionExecImpl extends ActionExec {

    /** クラス名 */
    private static final String CLASSNAME = LogUtil.getClassName(EndKeyActionExecImpl.class);

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#execute(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
     */
    public void execute(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {

        LogUtil.in(CLASSNAME, "execute");
        // Only instances of this class share this lock. Other action classes lock on their own
        // class objects.
        synchronized (EndKeyActionExecImpl.class) {

            // インターフェースラッパーを取得する
            IpcServiceWrapper wrapper = mediator
                    .getIpcServiceWrapper();

            // 終了キーコマンド実行
            wrapper.sendEndKey();
        }
    }

}
