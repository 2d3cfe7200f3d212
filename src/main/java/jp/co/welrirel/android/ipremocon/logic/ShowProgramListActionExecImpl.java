/*
 * Requests the program list through the IPC service wrapper, then shows a timeout dialog on the
 * calling activity, titled with the program resource string. No data is stored, so every execute
 * does the same thing; check and followup do nothing.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * ShowProgramListActionExecImpl クラス.
 *
 */
public class ShowProgramListActionExecImpl extends ActionExec {

	/** このクラスの名称 */
	private final static String CLASSNAME = LogUtil.getClassName(ShowProgramListActionExecImpl.class);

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
		// The entry is logged before the lock is taken, so this line appears even while another
		// execute holds the lock.
		LogUtil.in(CLASSNAME, "execute");	//	ログ出力
		synchronized (ShowProgramListActionExecImpl.class) {
			IpcServiceWrapper wrapper = context.getIpcServiceWrapper();
			// The request goes out before the dialog is shown, and both steps happen inside the
			// class-object lock.
			wrapper.sendProgramList();
			context.showTimeoutDialog(R.string.TD_TITLE_PROGRAM,
					rootActivity);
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
	
}
