/*
 * Specialises FamilinkOprationActionExecImpl for stopping a recording. The BD, recorder and
 * Familink hooks return HALT_REC, while the player and mobile hooks return PLAY.
 */
package jp.co.welrirel.android.ipremocon.logic;

import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

public class FamilinkRecordingStopActionExecImpl extends FamilinkOprationActionExecImpl {
    @Override protected IpcServiceWrapper.BDOperation getDBOpration() {
        return IpcServiceWrapper.BDOperation.HALT_REC;
    }

    @Override protected IpcServiceWrapper.RecorderOperation getRecorderOpration() {
        return IpcServiceWrapper.RecorderOperation.HALT_REC;
    }

    /**
     * The player and mobile hooks return PLAY here, and every hook in this class is a constant
     * with no state, so calls can repeat freely.
     */
    @Override protected IpcServiceWrapper.PlayerOperation getPlayerOpration() {
        return IpcServiceWrapper.PlayerOperation.PLAY;
    }

    @Override protected IpcServiceWrapper.MobileOperation getMobileOpration() {
        return IpcServiceWrapper.MobileOperation.PLAY;
    }

    @Override protected IpcServiceWrapper.FamilinkOpration getFamilinkOpration() {
        return IpcServiceWrapper.FamilinkOpration.HALT_REC;
    }
}
