/*
 * Switches directly to a given channel of a given broadcast type through the IPC service.
 * newDataStore accepts a ChannelSwitchActionData holding the type and channel number and ignores
 * any other object. execute sends them only when such data is held, passing a
 * ChannelSwitchCallback. The callback's onAccomplished posts to the ChSelectNum handler. There an
 * out-of-support error is routed to the enclosing activity's device selection, and other errors go
 * to IpRemoconExceptionDialog.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;
import android.os.Bundle;

import jp.co.welrirel.android.ipremocon.act.BaseControlPanel;
import jp.co.welrirel.android.ipremocon.act.ChSelectNum;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.dialog.IpRemoconExceptionDialog;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcCmdCallback;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * 番組ズームボタン
 * 
 */
public class ChannelSwitchActionExecImpl extends ActionExec {

    private static final String CLASSNAME = LogUtil.getClassName(ChannelSwitchActionExecImpl.class);

    /**切替先チャンネルのデータ*/
    ChannelSwitchActionData data = null;

    @Override
    public void check(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {
    	
    }

    @Override
    public void execute(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {
        // The class-level lock keeps channel switches from different instances from being sent at
        // the same time.
        synchronized (ChannelSwitchActionExecImpl.class) {
            LogUtil.in(CLASSNAME, "execute", "KeywordSearch");
            // With no data stored, execute sends nothing and raises nothing; check does not guard
            // this case.
            if(data != null){
				IpcServiceWrapper wrapper = mediator.getIpcServiceWrapper();
				// For example, data built as new ChannelSwitchActionData(type, 8) leads to
				// sendChannelSwitch(type, 8, callback).
				wrapper.sendChannelSwitch(data.gettype(), data.getchannelNumber(), 
						new ChannelSwitchCallback(rootActivity));
			}
        }
    }

    @Override
    public void followup() {
        
    }

    @Override
    public void newDataStore(Object obj) {
    	LogUtil.v(CLASSNAME, "newDataStore", "[%s.%s]", obj.getClass().getName(), obj);
		// Objects of any other type are ignored rather than cast, so the previously stored data,
		// or null, stays in place; a null obj still fails earlier, in the getClass call for
		// logging.
		if(obj instanceof ChannelSwitchActionData){
			this.data = (ChannelSwitchActionData)obj;
		}
    }

    //////////////////////////////////////////////////////////////////////////////////////
	/**
	 * View切り替え時に引き渡されるデータ
	 */
	//////////////////////////////////////////////////////////////////////////////////////
	public static class ChannelSwitchActionData{
		/**
		 * Both fields are set only by the constructor, since no setters exist, so an instance
		 * keeps one type and number for its whole life.
		 */
		IpcServiceWrapper.BroadcastType _type;
		int _channelNumber;
		/**
		 * No range check is made on the channel number; it is passed to the service exactly as
		 * given.
		 */
		public ChannelSwitchActionData(IpcServiceWrapper.BroadcastType type, int number){
			_type = type;
			_channelNumber = number;
		}
		public IpcServiceWrapper.BroadcastType gettype(){
			return _type;
		}
		
		public int getchannelNumber(){
			return _channelNumber;
		}
	}
	/**
	 * The activity passed in must be a ChSelectNum, because onAccomplished casts it to reach its
	 * handler.
	 */
	static class  ChannelSwitchCallback implements IpcCmdCallback<Void>{
		
		final Activity parent;

		/**
		 * コンストラクタ
		 * @param parent 親クラス
		 */
		public  ChannelSwitchCallback(Activity parent) {
			this.parent = parent;
		}

		/** 送信実行完了 */
		@Override
		public void onAccomplished(Void result, final IpRemoconException e) {
			((ChSelectNum)parent).getHandler().post(new Runnable(){

				@Override
				public void run() {
					// A null exception means the switch succeeded, and nothing is done.
					if (e != null) {
						if (e.getErrorType() == IpRemoconException.ErrorType.ERR_IPCSERVICE_OUT_OF_SUPPORT) {
		                    /* IPRemocon対応機器検索画面へ遷移する */
		                    Activity act = parent.getParent();
		                    // With no enclosing DeviceSelectStarter, the out-of-support error is
		                    // shown through the same dialog as other errors.
		                    if ((act == null) || ! (act instanceof BaseControlPanel.DeviceSelectStarter)) {
		                    	new IpRemoconExceptionDialog(parent, e);
		                    	return;
		                    }
		                    
		                    Bundle bundle = new Bundle();
		                    bundle.putSerializable(IpRemoconException.getKey(), e);
		                    ((BaseControlPanel.DeviceSelectStarter)act).startDeviceSelect(bundle);
						}else{
							new IpRemoconExceptionDialog(parent, e);
						}
					}
				}
			});
		}
		
	}
}
