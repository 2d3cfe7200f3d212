/*
 * Specialises FamilinkOprationActionExecImpl for a recorded-list action. The BD, recorder and
 * Familink hooks return REC_LIST, and the player and mobile hooks return PLAY.
 */
package jp.co.welrirel.android.ipremocon.logic;

import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

public class FamilinkRecordListActionExecImpl extends FamilinkOprationActionExecImpl {
    @Override protected IpcServiceWrapper.BDOperation getDBOpration() {
        return IpcServiceWrapper.BDOperation.REC_LIST;
    }

    @Override protected IpcServiceWrapper.RecorderOperation getRecorderOpration() {
        return IpcServiceWrapper.RecorderOperation.REC_LIST;
    }

    /**
     * The player and mobile hooks return PLAY, and like the others they read no state and always
     * give the same value.
     */
    @Override protected IpcServiceWrapper.PlayerOperation getPlayerOpration() {
        return IpcServiceWrapper.PlayerOperation.PLAY;
    }

    @Override protected IpcServiceWrapper.MobileOperation getMobileOpration() {
        return IpcServiceWrapper.MobileOperation.PLAY;
    }

    @Override protected IpcServiceWrapper.FamilinkOpration getFamilinkOpration() {
        return IpcServiceWrapper.FamilinkOpration.REC_LIST;
    }
}
