/*
 * Specialises FamilinkOprationActionExecImpl for a temporary stop. The BD, recorder, player and
 * mobile hooks return STOP, while the Familink hook returns HALT.
 */
package jp.co.welrirel.android.ipremocon.logic;

import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

public class FamilinkTemporaryStopActionExecImpl extends FamilinkOprationActionExecImpl {
    @Override protected IpcServiceWrapper.BDOperation getDBOpration() {
        return IpcServiceWrapper.BDOperation.STOP;
    }

    @Override protected IpcServiceWrapper.RecorderOperation getRecorderOpration() {
        return IpcServiceWrapper.RecorderOperation.STOP;
    }

    @Override protected IpcServiceWrapper.PlayerOperation getPlayerOpration() {
        return IpcServiceWrapper.PlayerOperation.STOP;
    }

    @Override protected IpcServiceWrapper.MobileOperation getMobileOpration() {
        return IpcServiceWrapper.MobileOperation.STOP;
    }

    /**
     * Returns HALT, the same value that FamilinkStopActionExecImpl returns, so both stop actions
     * give the Familink hook one value.
     */
    @Override protected IpcServiceWrapper.FamilinkOpration getFamilinkOpration() {
        return IpcServiceWrapper.FamilinkOpration.HALT;
    }
}
