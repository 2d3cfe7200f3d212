/*
 * Raises the volume one step through the IPC service, then asks the service for the current volume
 * and keeps it for getResult. Both requests go out in that order inside execute. getResult
 * therefore returns null before execute has run, and afterwards returns the reading taken after
 * the up request. check and followup do nothing, and no data store is needed.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

///////////////////////////////////////////////////////////////////////////////////////////////
/**
 * [共通]音量変更（+）ボタン
 * 
 */
///////////////////////////////////////////////////////////////////////////////////////////////
public class ChangeVolumePlusActionExecImpl extends ActionExec 
{
	//////////////////////////////////////////////////////////////////////////////////////
    /**
	 * クラス名
	 */
    //////////////////////////////////////////////////////////////////////////////////////
    private static final String CLASSNAME = LogUtil.getClassName( ChangeVolumePlusActionExecImpl.class );

    //////////////////////////////////////////////////////////////////////////////////////
    /**
	 * 音量
	 */
    //////////////////////////////////////////////////////////////////////////////////////
    private Integer volume = null;

    @Override
    public void check(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException
    {
    	// インターフェース定義のメソッドだが、当該クラスにあっては何もしない。
    	
    }

    @Override
    public void execute(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException 
    {
    	//// ログ出力
        LogUtil.in( CLASSNAME, "execute" );

        //// 音量変更リクエストコマンド送信
        IpcServiceWrapper wrapper = mediator.getIpcServiceWrapper();
        // If this send throws an IpRemoconException, execute stops before the volume request, and
        // volume keeps whatever it held before.
        wrapper.sendVolumeChange( IpcServiceWrapper.VolumeChange.VOLUME_UP );
        
        //// 現在の音量取得リクエストコマンド送信
        volume = wrapper.sendVolume();

        //// ログ出力
        LogUtil.out( CLASSNAME, "execute" );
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

    //////////////////////////////////////////////////////////////////////////////////////
    /**
	 * 同期をとるための制御
	 * @return Object 音量
	 */
    //////////////////////////////////////////////////////////////////////////////////////
    @Override
    public Object getResult() 
    {
        // The Integer is returned as Object, so callers must cast it back and allow for null.
        return volume;
    }

}
