/*
 * Runnable that holds an UpdateInfo value and, when run, passes it to the listener's
 * notifyUpdateInfo, so the update can be delivered later.
 */
package jp.co.welrirel.android.ipremocon.common.wrapper;

/**
 * UpdateInfo を通知するためのタスク.
 *
 */
class IpcListenerUpdateInfoTask implements Runnable {
    private final IpcServiceWrapper.UpdateInfo update;
    private final IpcEvent listener;

    IpcListenerUpdateInfoTask(IpcEvent listener, IpcServiceWrapper.UpdateInfo update) {
        this.listener = listener;
        this.update = update;
    }

    @Override
    public void run() {
        listener.notifyUpdateInfo(update);
    }
}
