/*
 * Runnable that holds an AppState value and, when run, passes it to the listener's notifyAppState,
 * so the notification can be queued and delivered later.
 */
package jp.co.welrirel.android.ipremocon.common.wrapper;

/**
 * AppState を通知するためのタスク.
 *
 */
class IpcListenerAppStateTask implements Runnable {
    private final IpcServiceWrapper.AppState app;
    private final IpcEvent listener;

    IpcListenerAppStateTask(IpcEvent listener, IpcServiceWrapper.AppState app) {
        this.listener = listener;
        this.app = app;
    }

    @Override
    public void run() {
        listener.notifyAppState(app);
    }
}
