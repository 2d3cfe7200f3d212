/*
 * Sends a broadcast-type selection to the IPC service and reports any failure back on the screen.
 * newDataStore must store a BroadcastType before check and execute run, because check throws when
 * none is held and execute forwards the stored value. execute passes the type to
 * IpcServiceWrapper.sendBroadcastType together with a ChangeBroadcastTypeCallback. That callback's
 * onAccomplished re-posts its work to the activity's handler. There it either routes an
 * out-of-support error to the enclosing activity's device selection, or hands the error to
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
 * chボタン チャンネル選択符/GRチャンネル選択
 * 
 */
public class ChangeBroadcastTypeActionExecImpl extends ActionExec {

    private static final String CLASSNAME = LogUtil.getClassName(ChangeBroadcastTypeActionExecImpl.class);

    /** チャンネル選択符 */
    private IpcServiceWrapper.BroadcastType _type = null;

    @Override
    public void check(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {
    	// When newDataStore has not supplied a type, a plain NullPointerException is raised here
    	// rather than an IpRemoconException.
    	if(_type == null){
    		throw new NullPointerException("_type is null.");
    	}
        
    }

    @Override
    public void execute(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {
        // Locking on the class object serialises execute across every instance of this class in
        // the process, so two broadcast-type sends never overlap.
        synchronized (ChangeBroadcastTypeActionExecImpl.class) {
            LogUtil.in(CLASSNAME, "execute", "_type = %s", _type);

            IpcServiceWrapper wrapper = mediator.getIpcServiceWrapper();
            wrapper.sendBroadcastType(_type, new ChangeBroadcastTypeCallback(rootActivity, _type));
        }
    }

    @Override
    public void newDataStore(Object obj) {
        LogUtil.v(CLASSNAME, "newDataStore", "[%s.%s]", obj.getClass().getName(), obj);
        // Any object that is not a BroadcastType fails this cast with ClassCastException; obj must
        // also be non-null, since the log call above invokes getClass on it.
        _type = (IpcServiceWrapper.BroadcastType) obj;
    }
	/**
	 * The activity handed to the constructor must be a ChSelectUpDown, because onAccomplished
	 * casts it to reach its handler.
	 */
	static class ChangeBroadcastTypeCallback implements IpcCmdCallback<Void> {
		
		final Activity parent;

		/**
		 * コンストラクタ
		 * @param parent 親クラス
		 */
		public ChangeBroadcastTypeCallback(Activity parent,IpcServiceWrapper.BroadcastType type) {
			this.parent = parent;
		}

		/** 送信実行完了 */
		@Override
		public void onAccomplished(Void result, final IpRemoconException e) {
			((ChSelectUpDown)parent).getHandler().post(new Runnable(){

				@Override
				public void run() {
					// A null exception means the send succeeded, and nothing is done.
					if (e != null) {
						if (e.getErrorType() == IpRemoconException.ErrorType.ERR_IPCSERVICE_OUT_OF_SUPPORT) {
		                    /* IPRemocon対応機器検索画面へ遷移する */
		                    Activity act = parent.getParent();
		                    // Without an enclosing activity that can start device selection, an
		                    // out-of-support error falls back to the same dialog as any other
		                    // error.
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
