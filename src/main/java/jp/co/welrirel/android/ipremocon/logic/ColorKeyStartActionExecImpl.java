/*
 * Starts the repeating variant of a color key through the IPC service. newDataStore stores the
 * ColorKey, check throws when none is held, and execute passes it to sendColorKeyStartRepeating
 * under this class's own lock. The key is kept independently of ColorKeyActionExecImpl.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * カラーキー
 *
 */
public class ColorKeyStartActionExecImpl extends ActionExec {

    // ログ取得用のクラス名
    private static final String CLASSNAME = LogUtil.getClassName(ColorKeyStartActionExecImpl.class);
    /** タッチされたカラーキーの種別 */
    private IpcServiceWrapper.ColorKey _colorkey = null;

    @Override
    public void check(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {
    	// check throws a NullPointerException when newDataStore has not supplied a key.
    	if(_colorkey == null){
    		throw new NullPointerException("_colorkey is null");
    	}
    }

    @Override
    public void execute(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {
        // The lock is on this class, not on ColorKeyActionExecImpl, so a start-repeating send and
        // a single-press send are not serialised against each other.
        synchronized (ColorKeyStartActionExecImpl.class) {
            LogUtil.in(CLASSNAME, "execute", "_colorkey = %s", _colorkey);
            IpcServiceWrapper wrapper = mediator.getIpcServiceWrapper();
            wrapper.sendColorKeyStartRepeating(this._colorkey);
        }
    }

    @Override
    public void newDataStore(Object obj) {
        LogUtil.v(CLASSNAME, "newDataStore", "[%s.%s]", obj.getClass().getName(), obj);
        // Non-ColorKey objects fail this cast, and a null obj fails earlier in getClass.
        _colorkey = (IpcServiceWrapper.ColorKey) obj;
    }

}
