/*
 * Stops key repetition. All the work happens in check, which asks the app's IpcServiceWrapper to
 * stop repeating commands, while execute and followup do nothing. Vibration and sound are turned
 * off for this action.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

public class KeyRepeatStopActionExecImpl extends ActionExec {
    private final static String CLASSNAME = LogUtil.getClassName(KeyRepeatStopActionExecImpl.class);

    @Override
    public void check(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {
        LogUtil.in(CLASSNAME, "execute");
        IpcServiceWrapper wrapper = mediator.getIpcServiceWrapper();
        wrapper.setCommandStopRepeating();
    }

    @Override
    public void execute(IpRemoconApp context, Activity rootActivity) throws IpRemoconException {

    }

    @Override
    public void followup() {

    }

    /**
     * Returns false rather than null, so callers get a definite no for vibration, and isSound
     * below does the same for sound.
     */
    @Override
    public Boolean isVibration() {
        return false;
    }

    @Override
    public Boolean isSound() {
        return false;
    }
}
