/*
 * Ends a repeating key press by sending the stop-repeating command from check. It keeps no data
 * and takes no lock. execute and followup are empty. It also overrides isVibration and isSound to
 * answer false, so this action asks for neither form of feedback.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * 方向キー長押しの終了実行クラス
 */
public class DirectionKeyStopActionExecImpl extends ActionExec {

    /** クラス名 */
    private static final String CLASSNAME = LogUtil
            .getClassName(DirectionKeyStopActionExecImpl.class);

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#check(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
     */
    public void check(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {

        // There is no null guard and no synchronized block, so the stop command is sent on every
        // check call, whatever state the repeat is in.
        LogUtil.in(CLASSNAME, "execute");

        // インターフェースラッパーを取得する
        IpcServiceWrapper wrapper = mediator
                .getIpcServiceWrapper();

        // 長押し停止コマンド実行
        wrapper.setCommandStopRepeating();
           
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
     * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#isVibration()
     */
    public Boolean isVibration() {
        // The literal false is autoboxed to Boolean.FALSE for the Boolean return type.
        return false;
    }
    
    /*
     * (非 Javadoc)
     * 
     * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#isSound()
     */
    public Boolean isSound() {
        // Like isVibration, this always reports false for this action.
        return false;
    }
    
}
