/*
 * Runnable that holds a PowerState value and, when run, passes it to the listener's
 * notifyPowerState, so the state change can be delivered later.
 */
package jp.co.welrirel.android.ipremocon.common.wrapper;

/**
 * PowerState を通知するためのタスク.
 *
 */
class IpcListenerPowerStateTask implements Runnable {
    private final IpcServiceWrapper.PowerState power;
    private final IpcEvent listener;

    IpcListenerPowerStateTask(IpcEvent listener, IpcServiceWrapper.PowerState power) {
        this.listener = listener;
        this.power = power;
    }

    @Override
    public void run() {
        listener.notifyPowerState(power);
    }
}
