/*
 * Lowers the volume one step through the IPC service and keeps the volume the service reports
 * afterwards, which getResult hands back. check and followup do nothing, and getResult returns
 * null until execute has completed.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * 音量変更（-）ボタン
 * 
 */
public class ChangeVolumeMinusActionExecImpl extends ActionExec {

    // ログ取得用のクラス名
    private static final String CLASSNAME = LogUtil.getClassName(ChangeVolumeMinusActionExecImpl.class);
    // 音量
    private Integer volume = null;

    @Override
    public void check(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {
        // 何もしない
    }

    @Override
    public void execute(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {
        LogUtil.in(CLASSNAME, "execute");

        IpcServiceWrapper wrapper = mediator.getIpcServiceWrapper();
        wrapper.sendVolumeChange( IpcServiceWrapper.VolumeChange.VOLUME_DOWN );
        // The volume is requested only after the down command has been sent; if sendVolumeChange
        // throws, this line is skipped and volume keeps its earlier value.
        volume = wrapper.sendVolume();

        LogUtil.out(CLASSNAME, "execute");
    }

    @Override
    public void followup() {
        // 何もしない
    }

    @Override
    public Object getResult() {
        return volume;
    }

}
