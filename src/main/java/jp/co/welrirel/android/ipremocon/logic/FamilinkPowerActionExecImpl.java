/*
 * Specialises FamilinkOprationActionExecImpl for a power action by returning fixed constants from
 * its five operation hooks. The recorder, player and mobile hooks give RECORDER_ON, while the BD
 * and Familink hooks give PLAY.
 */
package jp.co.welrirel.android.ipremocon.logic;

import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

public class FamilinkPowerActionExecImpl extends FamilinkOprationActionExecImpl {
    @Override protected IpcServiceWrapper.BDOperation getDBOpration() {
        return IpcServiceWrapper.BDOperation.PLAY;
    }

    /**
     * Every hook is stateless, so the choice of constant is the only behaviour this class adds.
     */
    @Override protected IpcServiceWrapper.RecorderOperation getRecorderOpration() {
        return IpcServiceWrapper.RecorderOperation.RECORDER_ON;
    }

    @Override protected IpcServiceWrapper.PlayerOperation getPlayerOpration() {
        return IpcServiceWrapper.PlayerOperation.RECORDER_ON;
    }

    @Override protected IpcServiceWrapper.MobileOperation getMobileOpration() {
        return IpcServiceWrapper.MobileOperation.RECORDER_ON;
    }

    @Override protected IpcServiceWrapper.FamilinkOpration getFamilinkOpration() {
        return IpcServiceWrapper.FamilinkOpration.PLAY;
    }
}
