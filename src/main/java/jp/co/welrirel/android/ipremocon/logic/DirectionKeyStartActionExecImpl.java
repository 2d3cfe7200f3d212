/*
 * Starts a repeating (long) press of a direction key for a direction stored earlier by
 * newDataStore. As in the single-press class, the command is sent from check, while execute and
 * followup are empty. Nothing is sent until a direction has been stored. Nothing in this class
 * ends the repeat.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * 方向キー長押しの開始実行クラス
 */
public class DirectionKeyStartActionExecImpl extends ActionExec {

    /** クラス名 */
    private static final String CLASSNAME = LogUtil
            .getClassName(DirectionKeyStartActionExecImpl.class);

    /** 方向 */
    private IpcServiceWrapper.DirectionKey _direction = null;

    /*
     * (非 Javadoc)
     *
     * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#check(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
     */
    public void check(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {
        // A null direction, which is the initial value, turns check into a silent no-op.
        if ( _direction != null ) {
            // The lock is this class's own class object. It keeps start requests from different
            // instances apart, but it is a different lock from the one any other action class
            // uses.
            synchronized (DirectionKeyStartActionExecImpl.class) {
                LogUtil.in(CLASSNAME, "execute");

                // インターフェースラッパーを取得する
                IpcServiceWrapper wrapper = mediator
                        .getIpcServiceWrapper();

                // 方向キー長押し開始コマンド実行
                wrapper.sendDirectionKeyStartRepeating(_direction);
            }
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#execute(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
     */
    public void execute(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#followup()
     */
    public void followup() {
        // 実装無し
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.welrirel.android.ipremocon.logic.ActionExec#newDataStore(java.lang.Object)
     */
    public void newDataStore(Object object) {
        // getClass on the argument throws NullPointerException for a null object before the field
        // is assigned.
        LogUtil.v(CLASSNAME, "newDataStore", "[%s.%s]", object.getClass().getName(), object);

        // A non-DirectionKey argument throws ClassCastException. The stored value is reused by
        // every later check until it is replaced.
        _direction = (IpcServiceWrapper.DirectionKey) object;
    }

}
