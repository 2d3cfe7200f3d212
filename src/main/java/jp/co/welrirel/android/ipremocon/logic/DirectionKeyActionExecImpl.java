/*
 * Sends a single direction-key press for a direction stored beforehand through newDataStore. The
 * command goes out from check, while execute and followup are empty. So newDataStore must be
 * called before check, or the field is still null and check sends nothing.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * 方向キー実行クラス
 */
public class DirectionKeyActionExecImpl extends ActionExec {

    /** クラス名 */
    private static final String CLASSNAME = LogUtil
            .getClassName(DirectionKeyActionExecImpl.class);

    /** 方向 */
    private IpcServiceWrapper.DirectionKey _direction = null;

    /*
     * (非 Javadoc)
     *
     * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#check(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
     */
    public void check(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {
        // Null is the initial value. A null direction makes check return silently, with no error.
        if (_direction != null) {
            // All instances of this class share this class-level lock, so two key presses from
            // different instances are sent one after the other.
            synchronized (DirectionKeyActionExecImpl.class) {
                LogUtil.in(CLASSNAME, "execute");

                // インターフェースラッパーを取得する
                IpcServiceWrapper wrapper = mediator
                        .getIpcServiceWrapper();

                // 方向キー押下コマンド実行
                wrapper.sendDirectionKey(_direction);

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
     * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#newDataStore(java.lang.Object)
     */
    public void newDataStore(Object object) {
        // Calling getClass on the argument means a null object throws NullPointerException here,
        // before the field is touched.
        LogUtil.v(CLASSNAME, "newDataStore", "[%s.%s]", object.getClass().getName(), object);

        // An object that is not a DirectionKey throws ClassCastException. A stored direction stays
        // in place for every later check call until another one replaces it.
        _direction = (IpcServiceWrapper.DirectionKey) object;
    }

}
