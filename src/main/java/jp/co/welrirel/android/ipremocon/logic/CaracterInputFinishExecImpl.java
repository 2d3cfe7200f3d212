/*
 * Sends the "input complete" notification through the IPC service wrapper. The factory runs it
 * when the text-completion control is activated.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * 文字入力キーボード入力完了キーの実行クラス.<br>
 */
public class CaracterInputFinishExecImpl extends ActionExec {
    /** クラス名. */
    private static final String CLASSNAME = LogUtil
            .getClassName(CaracterInputFinishExecImpl.class);
    /**
     * コンストラクタ.<br>
     */
    public CaracterInputFinishExecImpl() {
    }

    @Override
    public void execute(final IpRemoconApp mediator, final Activity rootActivity)
            throws IpRemoconException {
        LogUtil.in(CLASSNAME, "execute");

        // The lock is VoiceRecognitionActionExecImpl's class object. This send therefore
        // serializes with any other code that synchronizes on that same class object.
        synchronized (VoiceRecognitionActionExecImpl.class) {

            final IpcServiceWrapper wrapper = mediator.getIpcServiceWrapper();
            wrapper.sendInputComplete();
        }
    }
}
