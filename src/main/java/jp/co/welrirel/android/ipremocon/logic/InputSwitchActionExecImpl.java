/*
 * Carries out an input-switch request. newDataStore stores the target device index, and execute
 * sends it through the app's IpcServiceWrapper with a callback. The callback moves its result onto
 * the InputSwitch screen's handler. From there it either routes an out-of-support error to device
 * selection on the parent activity or shows an error dialog. check and followup do nothing.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;
import android.os.Bundle;

import jp.co.welrirel.android.ipremocon.act.BaseControlPanel;
import jp.co.welrirel.android.ipremocon.act.InputSwitch;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.dialog.IpRemoconExceptionDialog;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcCmdCallback;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

public class InputSwitchActionExecImpl extends ActionExec {
    private static final String CLASSNAME = LogUtil.getClassName(InputSwitchActionExecImpl.class);
    /**
     * Stays null until newDataStore runs, and while it is null execute sends nothing.
     */
    private Integer deviceIndex = null;

    @Override
    public void execute(IpRemoconApp context, final Activity rootActivity) throws IpRemoconException {
        if (deviceIndex != null) {
            // Locks on the class, so sends from all instances are serialised, not just sends from
            // this one.
            synchronized (InputSwitchActionExecImpl.class) {
                LogUtil.in(CLASSNAME, "execute");
                IpcServiceWrapper wrapper = context.getIpcServiceWrapper();
                wrapper.sendInputDeviceChange(deviceIndex, new InputSwitchCallback(rootActivity));
            }
        }
    }

    @Override
    public void check(IpRemoconApp context, Activity rootActivity) throws IpRemoconException {
    }

    @Override
    public void followup() {
    }

    @Override
    public void newDataStore(Object input) {
        // The cast throws ClassCastException for any non-Integer input, and a null input clears
        // the index.
        deviceIndex = (Integer)input;
    }

    static class InputSwitchCallback implements IpcCmdCallback<Void> {
        final Activity parent;

        public InputSwitchCallback(Activity parent) {
            this.parent = parent;
        }

        @Override
        public void onAccomplished(Void result, final IpRemoconException e) {
            ((InputSwitch)parent).getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (e != null) {
                        // An unsupported device sends the user back to device selection when possible
                        if (e.getErrorType() == IpRemoconException.ErrorType.ERR_IPCSERVICE_OUT_OF_SUPPORT) {
                            Activity act = parent.getParent();

                            if (act != null && act instanceof BaseControlPanel.DeviceSelectStarter) {
                                Bundle bundle = new Bundle();
                                // The exception travels in the bundle under
                                // IpRemoconException.getKey() so that device selection can read
                                // it, and returning skips the error dialog.
                                bundle.putSerializable(IpRemoconException.getKey(), e);
                                ((BaseControlPanel.DeviceSelectStarter)act).startDeviceSelect(bundle);
                                return;
                            }
                        }
                        new IpRemoconExceptionDialog(parent, e);
                    }
                }
            });
        }
    }
}
