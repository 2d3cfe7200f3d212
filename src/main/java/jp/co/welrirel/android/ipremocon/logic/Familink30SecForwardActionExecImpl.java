/*
 * Gives the 30-second forward action its per-device operation values. The base class's execute
 * calls the getter that matches the stored panel type and sends its result. For example, with a
 * VOD panel it calls getPlayerOpration and sends PlayerOperation.FORWARD_30_SEC.
 */
package jp.co.welrirel.android.ipremocon.logic;

import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * ファミリンクの３０秒送り実行クラス
 */
public class Familink30SecForwardActionExecImpl extends FamilinkOprationActionExecImpl {

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.welrirel.android.ipremocon.logic.FamilinkOprationActionExecImpl#getDBOpration
     * ()
     */
    protected IpcServiceWrapper.BDOperation getDBOpration() {
        // Used when the stored panel type is USB_HDD, which the base class routes to
        // sendBDOperation.
        return IpcServiceWrapper.BDOperation.FORWARD_30_SEC;
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.welrirel.android.ipremocon.logic.FamilinkOprationActionExecImpl#
     * getRecorderOpration()
     */
    protected IpcServiceWrapper.RecorderOperation getRecorderOpration() {
        // Used for the RECORDER panel type and sent through sendRecorderOperation.
        return IpcServiceWrapper.RecorderOperation.FORWARD_30_SEC;
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.welrirel.android.ipremocon.logic.FamilinkOprationActionExecImpl#
     * getPlayerOpration()
     */
    protected IpcServiceWrapper.PlayerOperation getPlayerOpration() {
        // Used for the VOD panel type and sent through sendPlayerOperation.
        return IpcServiceWrapper.PlayerOperation.FORWARD_30_SEC;
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.welrirel.android.ipremocon.logic.FamilinkOprationActionExecImpl#
     * getMobileOpration()
     */
    protected IpcServiceWrapper.MobileOperation getMobileOpration() {
        // Used for the K_TAI panel type and sent through sendMobileOperation.
        return IpcServiceWrapper.MobileOperation.PLAY;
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
}
