/*
 * Runnable that, when run, calls the listener's notifyInputpadOff; it carries no payload, only the
 * listener to notify.
 */
package jp.co.welrirel.android.ipremocon.common.wrapper;

/**
 * 入力パッドの状態が OFF となったことを通知するためのタスク.
 *
 */
class IpcListenerInputpadOffTask implements Runnable {
    private final IpcEvent listener;

    IpcListenerInputpadOffTask(IpcEvent listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.notifyInputpadOff();
    }
}
