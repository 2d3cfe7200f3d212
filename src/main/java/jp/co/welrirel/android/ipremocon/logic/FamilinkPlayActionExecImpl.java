/*
 * Specialises FamilinkOprationActionExecImpl for a play command. Each of its five operation hooks
 * returns the PLAY constant of its own IpcServiceWrapper enum, so the base class gets the same
 * intent whichever hook it consults.
 */
package jp.co.welrirel.android.ipremocon.logic;

import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

public class FamilinkPlayActionExecImpl extends FamilinkOprationActionExecImpl {
    /**
     * Returns a constant and reads no fields, so repeated or concurrent calls always give PLAY.
     */
    @Override protected IpcServiceWrapper.BDOperation getDBOpration() {
        return IpcServiceWrapper.BDOperation.PLAY;
    }

    @Override protected IpcServiceWrapper.RecorderOperation getRecorderOpration() {
        return IpcServiceWrapper.RecorderOperation.PLAY;
    }

    @Override protected IpcServiceWrapper.PlayerOperation getPlayerOpration() {
        return IpcServiceWrapper.PlayerOperation.PLAY;
    }

    @Override protected IpcServiceWrapper.MobileOperation getMobileOpration() {
        return IpcServiceWrapper.MobileOperation.PLAY;
    }

    @Override protected IpcServiceWrapper.FamilinkOpration getFamilinkOpration() {
        return IpcServiceWrapper.FamilinkOpration.PLAY;
    }
}
