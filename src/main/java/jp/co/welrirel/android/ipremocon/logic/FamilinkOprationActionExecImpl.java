/*
 * Shared base for link-panel playback actions. Subclasses supply one operation value per device
 * kind through the abstract getters. execute sends the one that matches the panel type stored by
 * newDataStore. newDataStore must therefore run before execute: with no panel type stored, execute
 * does nothing. After the send, execute calls the showTimeoutDialog hook, which is empty here and
 * overridden by subclasses that want a dialog. The class is package-private, so only classes in
 * this package can extend it.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.InputDevice;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * ファミリンク操作実行クラス
 */
abstract class FamilinkOprationActionExecImpl extends ActionExec {

    /** クラス名 */
    private static final String CLASSNAME = LogUtil
            .getClassName(FamilinkOprationActionExecImpl.class);

    /** パネル種別を格納 */
    private InputDevice.PanelType panelType = null;

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#check(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
     */
    public void check(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {

    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#execute(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
     */
    public void execute(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {
        // A null panel type means nothing has been stored yet. execute then returns without
        // sending or showing a dialog.
        if (panelType != null) {
            // The lock is this base class's class object, so every subclass shares it. A rewind
            // and a forward from different subclasses cannot send at the same time.
            synchronized (FamilinkOprationActionExecImpl.class) {
                LogUtil.in(CLASSNAME, "execute");

                // インターフェースラッパーを取得する
                IpcServiceWrapper wrapper = mediator
                        .getIpcServiceWrapper();

                // Each of the four named panel types maps to one wrapper method and one getter.
                // The USB_HDD case uses the BD/DVD operation.
                switch (panelType) {
                // レコーダー
                case RECORDER:
                    wrapper.sendRecorderOperation(getRecorderOpration());
                    break;
                // USB HDD
                case USB_HDD:
                    wrapper.sendBDOperation(getDBOpration());
                    break;
                // VOD
                case VOD:
                    wrapper.sendPlayerOperation(getPlayerOpration());
                    break;
                // AQUOSMobile
                case K_TAI:
                    wrapper.sendMobileOperation(getMobileOpration());
                    break;
                // その他
                default:
                    // Any other panel type only logs a warning. The dialog hook below still runs.
                    LogUtil.w(CLASSNAME, "execute", "Panel type = OTHER");
                    break;
                }
                // The hook runs after every branch, including the warning branch. It runs inside
                // the lock, so an overriding hook holds the shared lock while it works.
                showTimeoutDialog(mediator, rootActivity);
            }
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#followup()
     */
    public void followup() {

    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#newDataStore(java.lang.Object)
     */
    public void newDataStore(Object object) {
        // There is no logging or null check here. Passing null clears the stored type, so later
        // execute calls do nothing. A non-PanelType object throws ClassCastException.
        panelType = (InputDevice.PanelType) object;
    }

    /**
     * BD/DVD操作の取得
     * 
     * @return BD/DVD操作
     */
    abstract protected IpcServiceWrapper.BDOperation getDBOpration();

    /**
     * Recorder操作の取得
     * 
     * @return Recorder操作
     */
    abstract protected IpcServiceWrapper.RecorderOperation getRecorderOpration();

    /**
     * Player操作の取得
     * 
     * @return Player操作
     */
    abstract protected IpcServiceWrapper.PlayerOperation getPlayerOpration();

    /**
     * Mobile操作の取得
     * 
     * @return mobile操作
     */
    abstract protected IpcServiceWrapper.MobileOperation getMobileOpration();

    /**
     * MobileFamilink操作の取得
     * 
     * @return MobileFamilink操作
     */
    abstract protected IpcServiceWrapper.FamilinkOpration getFamilinkOpration();

    /**
     * タイムアウトダイアログを表示する（既定では何もしない）
     * 
     * @param mediator
     * @param rootActivity
     */
    protected void showTimeoutDialog(IpRemoconApp mediator, Activity rootActivity) {

    }
}
