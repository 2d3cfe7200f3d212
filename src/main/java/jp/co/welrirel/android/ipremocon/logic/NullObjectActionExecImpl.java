/*
 * Stands in wherever an action object is needed but nothing should happen. check, execute and
 * followup each only write a verbose log line, and the sound and vibration queries both answer
 * false. The class holds no instance fields, so every call behaves the same.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * NullObjectActionExecImpl クラス.
 *
 */
public class NullObjectActionExecImpl extends ActionExec {

	/** このクラスの名称. */
	private static final String CLASS_NAME = LogUtil.getClassName(NullObjectActionExecImpl.class);


	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#check(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
	 */
	@Override
	public void check(IpRemoconApp context, Activity rootActivity) throws IpRemoconException {
		// Only logs; it never throws, despite the declared IpRemoconException.
		LogUtil.v(CLASS_NAME, "check", "This is NullObject. Nothing to do."); //$NON-NLS-2$
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#execute(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
	 */
	@Override
	public void execute(IpRemoconApp context, Activity rootActivity) throws IpRemoconException {
		LogUtil.v(CLASS_NAME, "execute", "This is NullObject. Nothing to do."); //$NON-NLS-2$
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#followup()
	 */
	@Override
	public void followup() {
		LogUtil.v(CLASS_NAME, "followup", "This is NullObject. Nothing to do."); //$NON-NLS-2$
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#isSound()
	 */
	@Override
	public Boolean isSound(){
		// False, so this empty action asks for no sound feedback.
		return false;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#isVibration()
	 */
	@Override
	public Boolean isVibration(){
		// Likewise false, so no vibration is asked for either.
		return false;
	}

}
