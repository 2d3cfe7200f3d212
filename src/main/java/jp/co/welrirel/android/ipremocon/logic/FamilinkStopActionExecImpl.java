/*
 * Specialises FamilinkOprationActionExecImpl for a stop command. Each of the five operation hooks
 * returns the HALT constant of its own IpcServiceWrapper enum.
 */
package jp.co.welrirel.android.ipremocon.logic;

import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

public class FamilinkStopActionExecImpl extends FamilinkOprationActionExecImpl {
    /**
     * Compare FamilinkTemporaryStopActionExecImpl, which returns STOP from the first four hooks
     * and returns HALT only from the Familink hook.
     */
    @Override protected IpcServiceWrapper.BDOperation getDBOpration() {
        return IpcServiceWrapper.BDOperation.HALT;
    }

    @Override protected IpcServiceWrapper.RecorderOperation getRecorderOpration() {
        return IpcServiceWrapper.RecorderOperation.HALT;
    }

    @Override protected IpcServiceWrapper.PlayerOperation getPlayerOpration() {
        return IpcServiceWrapper.PlayerOperation.HALT;
    }

    @Override protected IpcServiceWrapper.MobileOperation getMobileOpration() {
        return IpcServiceWrapper.MobileOperation.HALT;
    }

    @Override protected IpcServiceWrapper.FamilinkOpration getFamilinkOpration() {
        return IpcServiceWrapper.FamilinkOpration.HALT;
    }
}
