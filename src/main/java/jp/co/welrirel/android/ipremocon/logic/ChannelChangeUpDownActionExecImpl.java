/*
 * Sends a one-step channel up or down to the IPC service and reacts to failures on the activity's
 * handler thread. newDataStore stores the ChannelChange to send. execute returns silently when
 * none has been stored, since check raises nothing. The send carries a ChannelChangeUpDownCallback
 * whose onAccomplished posts to the ChSelectUpDown handler. There an out-of-support error starts
 * device selection through the enclosing activity, and any other error goes to
 * IpRemoconExceptionDialog.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;
import android.os.Bundle;

import jp.co.welrirel.android.ipremocon.act.BaseControlPanel;
import jp.co.welrirel.android.ipremocon.act.ChSelectUpDown;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.dialog.IpRemoconExceptionDialog;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcCmdCallback;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * チャンネル切替（↑↓）ボタンタッチ
 * 
 *
 */
public class ChannelChangeUpDownActionExecImpl extends ActionExec {

	// ログ取得用のクラス名
	private static final String CLASSNAME = LogUtil.getClassName(ChannelChangeUpDownActionExecImpl.class);
	/**タッチされたボタンの種別*/
	private IpcServiceWrapper.ChannelChange _updown = null;

	@Override
	public void check(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {
	}

	@Override
	public void execute(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {
		// The null test sits outside the lock, so a missing direction returns without waiting on
		// the class monitor.
		if(_updown == null) return;
		// The class-level lock serialises channel steps from every instance, so two
		// sendChannelChange calls never run at once in this process.
		synchronized (ChannelChangeUpDownActionExecImpl.class) {
			
			// ログ出力
			LogUtil.in(CLASSNAME, "execute", "ChannelChangeUpDown");
			IpcServiceWrapper wrapper = mediator.getIpcServiceWrapper();
			wrapper.sendChannelChange(_updown, new ChannelChangeUpDownCallback(rootActivity));
		}
	}
	
	@Override
	public void followup() {

	}
	
	@Override
	public void newDataStore(Object obj) {
		LogUtil.v(CLASSNAME, "newDataStore", "[%s.%s]", obj.getClass().getName(), obj);
		// obj must be a non-null ChannelChange: the log call above calls getClass on it, and any
		// other type fails this cast.
		this._updown = (IpcServiceWrapper.ChannelChange) obj;
	}

	/**
	 * The activity given must be a ChSelectUpDown, because onAccomplished casts it to post onto
	 * its handler.
	 */
	static class ChannelChangeUpDownCallback implements IpcCmdCallback<Void> {
		
		final Activity parent;

		/**
		 * コンストラクタ
		 * @param parent 親クラス
		 */
		public ChannelChangeUpDownCallback(Activity parent) {
			this.parent = parent;
		}

		/** 送信実行完了 */
		@Override
		public void onAccomplished(Void result, final IpRemoconException e) {
			((ChSelectUpDown)parent).getHandler().post(new Runnable(){

				@Override
				public void run() {
					// A null exception means the step succeeded, and nothing is shown.
					if (e != null) {
						if (e.getErrorType() == IpRemoconException.ErrorType.ERR_IPCSERVICE_OUT_OF_SUPPORT) {
		                    /* IPRemocon対応機器検索画面へ遷移する */
		                    Activity act = parent.getParent();
		                    // When there is no enclosing activity, or it cannot start device
		                    // selection, the out-of-support error falls back to the dialog.
		                    if ((act == null) || ! (act instanceof BaseControlPanel.DeviceSelectStarter)) {
		                    	new IpRemoconExceptionDialog(parent, e);
		                    	return;
		                    }
		                    
		                    Bundle bundle = new Bundle();
		                    // The exception travels in the Bundle under
		                    // IpRemoconException.getKey(), so the device selection side can read
		                    // it back with the same key.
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
