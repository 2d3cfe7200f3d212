/*
 * Runnable that carries character input data and, when run, passes it to the wrapper service's
 * context through doActionExecByResID with the id WP_NOTIFY_INPUTPAD_ON, rather than calling an
 * IpcEvent listener like the other tasks.
 */
package jp.co.welrirel.android.ipremocon.common.wrapper;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.logic.CharacterInputCreateExecImpl;

/**
 * 入力パッドの状態が ON となったことを通知するためのタスク.
 *
 */
class IpcListenerInputpadOnTask implements Runnable {
    private final CharacterInputCreateExecImpl.CharacterInputData input;
    private final IpcServiceWrapper service;

    IpcListenerInputpadOnTask(IpcServiceWrapper service, CharacterInputCreateExecImpl.CharacterInputData input) {
        this.service = service;
        this.input = input;
    }

    @Override
    public void run() {
        // The context field is read when the task runs, not when it is built, so the context the
        // service holds at that moment is used.
        service.context.doActionExecByResID(R.id.WP_NOTIFY_INPUTPAD_ON, input);
    }
}
