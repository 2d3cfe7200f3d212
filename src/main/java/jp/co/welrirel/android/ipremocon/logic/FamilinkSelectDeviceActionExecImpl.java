/*
 * Specialises FamilinkOprationActionExecImpl for choosing an input device. The BD, recorder,
 * player and mobile hooks return INPUT_DEVICE and the Familink hook returns PLAY. The class also
 * overrides the timeout dialog so that it uses the device-selection title.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

public class FamilinkSelectDeviceActionExecImpl extends FamilinkOprationActionExecImpl {
    @Override protected IpcServiceWrapper.BDOperation getDBOpration() {
        return IpcServiceWrapper.BDOperation.INPUT_DEVICE;
    }

    @Override protected IpcServiceWrapper.RecorderOperation getRecorderOpration() {
        return IpcServiceWrapper.RecorderOperation.INPUT_DEVICE;
    }

    @Override protected IpcServiceWrapper.PlayerOperation getPlayerOpration() {
        return IpcServiceWrapper.PlayerOperation.INPUT_DEVICE;
    }

    @Override protected IpcServiceWrapper.MobileOperation getMobileOpration() {
        return IpcServiceWrapper.MobileOperation.INPUT_DEVICE;
    }

    @Override protected IpcServiceWrapper.FamilinkOpration getFamilinkOpration() {
        return IpcServiceWrapper.FamilinkOpration.PLAY;
    }

    /**
     * Replaces the base class version, so the app's timeout dialog is shown over rootActivity with
     * the TD_TITLE_DEVICESELECT string as its title.
     */
    @Override protected void showTimeoutDialog(IpRemoconApp context, Activity rootActivity) {
        context.showTimeoutDialog(R.string.TD_TITLE_DEVICESELECT, rootActivity);
    }
}
