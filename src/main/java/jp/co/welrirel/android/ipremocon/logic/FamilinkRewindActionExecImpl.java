/*
 * Specialises FamilinkOprationActionExecImpl for rewinding. Each of the five operation hooks
 * returns the REWIND constant of its own IpcServiceWrapper enum, so every enum carries the same
 * intent.
 */
package jp.co.welrirel.android.ipremocon.logic;

import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

public class FamilinkRewindActionExecImpl extends FamilinkOprationActionExecImpl {
    /**
     * Returns a constant and reads no fields, so repeated or concurrent calls always give the same
     * value.
     */
    @Override protected IpcServiceWrapper.BDOperation getDBOpration() {
        return IpcServiceWrapper.BDOperation.REWIND;
    }

    @Override protected IpcServiceWrapper.RecorderOperation getRecorderOpration() {
        return IpcServiceWrapper.RecorderOperation.REWIND;
    }

    @Override protected IpcServiceWrapper.PlayerOperation getPlayerOpration() {
        return IpcServiceWrapper.PlayerOperation.REWIND;
    }

    @Override protected IpcServiceWrapper.MobileOperation getMobileOpration() {
        return IpcServiceWrapper.MobileOperation.REWIND;
    }

    @Override protected IpcServiceWrapper.FamilinkOpration getFamilinkOpration() {
        return IpcServiceWrapper.FamilinkOpration.REWIND;
    }
}
