/*
 * Specialises FamilinkOprationActionExecImpl for a record action. The BD and recorder hooks return
 * CAPTURE, the Familink hook returns REC, and the player and mobile hooks return PLAY.
 */
package jp.co.welrirel.android.ipremocon.logic;

import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

public class FamilinkRecordingActionExecImpl extends FamilinkOprationActionExecImpl {
    @Override protected IpcServiceWrapper.BDOperation getDBOpration() {
        return IpcServiceWrapper.BDOperation.CAPTURE;
    }

    @Override protected IpcServiceWrapper.RecorderOperation getRecorderOpration() {
        return IpcServiceWrapper.RecorderOperation.CAPTURE;
    }

    @Override protected IpcServiceWrapper.PlayerOperation getPlayerOpration() {
        return IpcServiceWrapper.PlayerOperation.PLAY;
    }

    @Override protected IpcServiceWrapper.MobileOperation getMobileOpration() {
        return IpcServiceWrapper.MobileOperation.PLAY;
    }

    /**
     * The Familink enum uses REC for this action where the BD and recorder enums use CAPTURE, and
     * each hook is a fixed constant.
     */
    @Override protected IpcServiceWrapper.FamilinkOpration getFamilinkOpration() {
        return IpcServiceWrapper.FamilinkOpration.REC;
    }
}
