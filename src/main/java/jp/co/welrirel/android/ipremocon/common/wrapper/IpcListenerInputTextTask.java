/*
 * Runnable that captures the input text and, when run, hands it to the listener's
 * notifyInputTextChange on whichever thread executes it.
 */
package jp.co.welrirel.android.ipremocon.common.wrapper;

/**
 * 現在の入力テキストが更新されたことを通知するためのタスク.
 *
 */
class IpcListenerInputTextTask implements Runnable {
    private final String text;
    private final IpcEvent listener;

    IpcListenerInputTextTask(IpcEvent listener, String text) {
        this.listener = listener;
        this.text = text;
    }

    @Override
    public void run() {
        listener.notifyInputTextChange(text);
    }
}
