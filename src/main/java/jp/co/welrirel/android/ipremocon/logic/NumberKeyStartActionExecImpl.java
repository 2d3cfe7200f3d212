/*
 * Starts repeated sending of a numeric key. newDataStore converts an Integer into a NumberKey, and
 * execute passes that key to the wrapper's start-repeating call. Unlike the single-press action,
 * no callback is given, so this class sees no completion result.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * NumberKeyStartActionExecImpl クラス.
 *
 */
public class NumberKeyStartActionExecImpl extends ActionExec {

	/** このクラスの名称 */
	private final static String CLASSNAME = LogUtil.getClassName(NumberKeyStartActionExecImpl.class);

	/** 連射開始のきっかけとなったキー名. */
	private IpcServiceWrapper.NumberKey _numberkey = null;

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#execute(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
	 */
	@Override
	public void execute(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {
		// Without a stored key, execute sends nothing.
		if (_numberkey != null) {
			// The class-object lock serializes starts across all instances.
			synchronized (NumberKeyStartActionExecImpl.class) {
				LogUtil.in(CLASSNAME, "execute", "_numberkey = %s", _numberkey);	//	ログ出力
				IpcServiceWrapper wrapper = mediator.getIpcServiceWrapper();
				wrapper.sendNumberKeyStartRepeating(_numberkey);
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
		// non-Integer input throws ClassCastException below.
		LogUtil.v(CLASSNAME, "newDataStore", "[%s.%s]", input.getClass().getName(), input);	//	ログ出力
		_numberkey = IpcServiceWrapper.NumberKey.getNumberKeyEnum((Integer)input);
	}

}
