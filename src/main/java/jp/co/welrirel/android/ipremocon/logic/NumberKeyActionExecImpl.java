/*
 * Sends one numeric key press to the device through the IPC service wrapper. newDataStore converts
 * an Integer into a NumberKey field, and execute sends that key with a NumberKeyCallback bound to
 * the calling activity. Until newDataStore has run, execute does nothing. The callback posts its
 * error handling to the activity's handler, where an error either starts device selection or opens
 * an error dialog.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;
import android.os.Bundle;

import jp.co.welrirel.android.ipremocon.act.BaseControlPanel;
import jp.co.welrirel.android.ipremocon.act.CursorMode;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.dialog.IpRemoconExceptionDialog;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcCmdCallback;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * NumberKeyActionExecImpl クラス.
 *
 */
public class NumberKeyActionExecImpl extends ActionExec {

	/** このクラスの名称. */
	private final static String CLASSNAME = LogUtil.getClassName(NumberKeyActionExecImpl.class);

	/** 数字キー. */
	private IpcServiceWrapper.NumberKey _numberkey = null;

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#execute(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
	 */
	@Override
	public void execute(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {
		// Null means no key was stored, so nothing is sent and no callback is made.
		if (_numberkey != null) {
			// The lock is on the class object, so sends from every instance of this class are
			// serialized.
			synchronized (NumberKeyActionExecImpl.class) {
				LogUtil.in(CLASSNAME, "execute", "_numberkey = %s", _numberkey);	//	ログ出力
				IpcServiceWrapper wrapper = mediator.getIpcServiceWrapper();
				wrapper.sendNumberKey(_numberkey, new NumberKeyCallback(rootActivity));
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#newDataStore(java.lang.Object)
	 */
	@Override
	public void newDataStore(Object input) {
		// A null input throws NullPointerException at getClass before the field changes; a
		// non-Integer input throws ClassCastException on the next line.
		LogUtil.v(CLASSNAME, "newDataStore", "[%s.%s]", input.getClass().getName(), input);	//	ログ出力
		_numberkey = IpcServiceWrapper.NumberKey.getNumberKeyEnum((Integer)input);
	}

	/**
	 * NumberKeyCallback クラス.
	 *
	 */
	static class NumberKeyCallback implements IpcCmdCallback<Void> {

		/** 親ACTIVITY. */
		final Activity parent;

		/**
		 * コンストラクタ
		 * @param parent 親ACT
		 */
		public NumberKeyCallback(Activity parent) {
			// parent must be a CursorMode, because onAccomplished casts it to reach its handler.
			this.parent = parent;
		}

		/*
		 * (非 Javadoc)
		 * @see jp.co.welrirel.android.ipremocon.common.wrapper.IpcCmdCallback#onAccomplished(java.lang.Object, jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException)
		 */
		@Override
		public void onAccomplished(final Void result, final IpRemoconException e) {
			((CursorMode)parent).getHandler().post(new Runnable(){

				@Override
				public void run() {
					// A null exception means the send succeeded, so nothing is shown.
					if (e != null) {
						if (e.getErrorType() == IpRemoconException.ErrorType.ERR_IPCSERVICE_OUT_OF_SUPPORT) {
							// getParent is non-null only for an embedded activity. An
							// out-of-support error whose enclosing activity is a
							// DeviceSelectStarter goes to device selection instead, carrying the
							// exception in a Bundle under IpRemoconException.getKey(), and returns
							// without a dialog.
							Activity act = parent.getParent();
							if (act instanceof BaseControlPanel.DeviceSelectStarter) {
								Bundle bundle = new Bundle();
								bundle.putSerializable(IpRemoconException.getKey(), e);
								((BaseControlPanel.DeviceSelectStarter)act).startDeviceSelect(bundle);
								return;
							}
						}
						// Every other error gets an error dialog, including out-of-support when no
						// such enclosing activity exists.
						new IpRemoconExceptionDialog(parent, e);
					}
				}});
		}

	}

}
