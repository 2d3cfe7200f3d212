/*
 * Specialises FamilinkOprationActionExecImpl for a viewing-menu action. Only the BD hook returns
 * AV_MENU, and the recorder, player, mobile and Familink hooks all return PLAY.
 */
package jp.co.welrirel.android.ipremocon.logic;

import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

public class FamilinkWatchingMenuActionExecImpl extends FamilinkOprationActionExecImpl {
    /**
     * This is the only hook that returns a menu operation, and all five hooks are stateless
     * constants that read no fields.
     */
    @Override protected IpcServiceWrapper.BDOperation getDBOpration() {
        return IpcServiceWrapper.BDOperation.AV_MENU;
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
