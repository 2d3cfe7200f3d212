/*
 * Sends a mute request to the IPC service when this action runs. execute always sends MuteState.ON
 * and never reads the current mute state, so repeating the action sends the same request again. No
 * data store and no result are kept, so nothing has to be called before execute, and check and
 * followup are left empty.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

///////////////////////////////////////////////////////////////////////////////////////////////
/**
 *
 * [共通]ミュートボタン
 * 
 */
///////////////////////////////////////////////////////////////////////////////////////////////
public class ChangeVolumeMuteActionExecImpl extends ActionExec 
{
	//////////////////////////////////////////////////////////////////////////////////////
    /**
	 * クラス名
	 */
    //////////////////////////////////////////////////////////////////////////////////////
    private static final String CLASS_NAME = LogUtil.getClassName( ChangeVolumeMuteActionExecImpl.class );
    @Override
    public void check(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException
     {
    	// インターフェース定義のメソッドだが、当該クラスにあっては何もしない。
     }


    //////////////////////////////////////////////////////////////////////////////////////
    /**
	 * 実行処理
	 * @param mediator アプリ
	 * @param rootActivity 画面
	 * @throws IpRemoconException IpRemoconException
	 */
    //////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void execute(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException 
    {
    	// Only an entry log is written here; execute writes no exit log.
    	LogUtil.in(CLASS_NAME, "execute");
    	
    	IpcServiceWrapper wrapper = mediator.getIpcServiceWrapper();
    	// The state is fixed at ON; no other MuteState value is ever sent by this class.
    	wrapper.sendMuteStateChange(IpcServiceWrapper.MuteState.ON);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    /* (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#followup()
     */
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void followup() 
    {
    	// インターフェース定義のメソッドだが、当該クラスにあっては何もしない。	
	}
}
