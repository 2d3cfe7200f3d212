/*
 * Sends a power-state change to the device. newDataStore stores the PowerState passed in, and
 * execute hands it to the IPC service wrapper under a class-wide lock. check and followup do
 * nothing, and isPowerOffAction reports false whatever state is stored.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * PowerStateActionExecImpl クラス.
 *
 */
public class PowerStateActionExecImpl extends ActionExec {

	/** このクラスの名称. */
	private final static String CLASSNAME = LogUtil.getClassName(PowerStateActionExecImpl.class);

	/** 送信する電源状態. */
	private IpcServiceWrapper.PowerState _powerstate = null;

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#check(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
	 */
	@Override
	public void check(IpRemoconApp context, Activity rootActivity) throws IpRemoconException {
		// 処理なし.
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#execute(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
	 */
	@Override
	public void execute(IpRemoconApp context, Activity rootActivity) throws IpRemoconException {
		// The entry log is written even when no state is stored and nothing is sent.
		LogUtil.in(CLASSNAME, "execute");	//	ログ出力
		// The field stays null until newDataStore has run, and while it is null nothing is sent.
		if (_powerstate != null) {
			// The class-object lock keeps sends from separate instances from overlapping.
			synchronized (PowerStateActionExecImpl.class) {
				IpcServiceWrapper wrapper = context.getIpcServiceWrapper();
				wrapper.sendPowerStateChange(_powerstate);
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#followup()
	 */
	@Override
	public void followup() {
		// 処理なし.
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#newDataStore(java.lang.Object)
	 */
	@Override
	public void newDataStore(Object input) {
		// A null input throws NullPointerException at getClass before the field changes.
		LogUtil.v(CLASSNAME, "newDataStore", "[%s.%s]", input.getClass().getName(), input);	//	ログ出力
		// An input that is not a PowerState throws ClassCastException and leaves the previous
		// state in place.
		_powerstate = (IpcServiceWrapper.PowerState) input;
	}
	
	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#isPowerOffAction()
	 */
	@Override
	public Boolean isPowerOffAction(){
		// Fixed false, independent of _powerstate.
		return false;
	}

}
