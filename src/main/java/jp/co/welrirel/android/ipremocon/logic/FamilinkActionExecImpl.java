/*
 * Opens the link control panel on the selected device. Each panel-type getter returns that
 * device's panel command. showTimeoutDialog is overridden so that, after the base class has sent
 * the command, the application shows a timeout dialog titled for this feature. Of the subclasses
 * shown here, only this one overrides the dialog hook; the others keep the empty default.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * ファミリンクアクション実行クラス
 */
public class FamilinkActionExecImpl extends FamilinkOprationActionExecImpl {

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.welrirel.android.ipremocon.logic.FamilinkOprationActionExecImpl#getDBOpration
     * ()
     */
    protected IpcServiceWrapper.BDOperation getDBOpration() {
        // Used when the stored panel type is USB_HDD and sent through sendBDOperation.
        return IpcServiceWrapper.BDOperation.FAMILINKPANEL;
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.welrirel.android.ipremocon.logic.FamilinkOprationActionExecImpl#
     * getRecorderOpration()
     */
    protected IpcServiceWrapper.RecorderOperation getRecorderOpration() {
        // Used for the RECORDER panel type and sent through sendRecorderOperation.
        return IpcServiceWrapper.RecorderOperation.FAMILINKPANEL;
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.welrirel.android.ipremocon.logic.FamilinkOprationActionExecImpl#
     * getPlayerOpration()
     */
    protected IpcServiceWrapper.PlayerOperation getPlayerOpration() {
        // Used for the VOD panel type and sent through sendPlayerOperation.
        return IpcServiceWrapper.PlayerOperation.FAMILINKPANEL;
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.welrirel.android.ipremocon.logic.FamilinkOprationActionExecImpl#
     * getMobileOpration()
     */
    protected IpcServiceWrapper.MobileOperation getMobileOpration() {
        // Used for the K_TAI panel type and sent through sendMobileOperation.
        return IpcServiceWrapper.MobileOperation.FAMILINKPANEL;
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.welrirel.android.ipremocon.logic.FamilinkOprationActionExecImpl#
     * getFamilinkOpration()
     */
    protected IpcServiceWrapper.FamilinkOpration getFamilinkOpration() {
        return IpcServiceWrapper.FamilinkOpration.PLAY;
    }
    
    /**
     * The base class's execute calls this hook inside its lock, right after the switch. The dialog
     * therefore follows every execute that has a stored panel type, including the default branch
     * that sends no command.
     */
    @Override
    protected void showTimeoutDialog(IpRemoconApp mediator, Activity rootActivity) {
        mediator.showTimeoutDialog(R.string.TD_TITLE_FAMILINK,rootActivity);
    }

}
