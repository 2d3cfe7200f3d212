/*
 * Holds state shared across screens and runs remote-control actions through a small fixed set of
 * background tasks. Each doActionExecByResID overload builds an ActionExec from a resource ID,
 * optionally with a key flag and a data object, and hands it to doActionExec. doActionExec gives
 * feedback, filters by power state, claims a task slot and starts a BackGroundTask. The class also
 * manages the IP Control Service binding: the binder records the caller's listener and either
 * binds or reports success at once, and the connection callbacks forward to that listener.
 * onCreate builds the wrapper, handler, sound, sleep manager and task array, so it must finish
 * before any other method is used.
 */
package jp.co.welrirel.android.ipremocon.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.act.SettingPreference;
import jp.co.welrirel.android.ipremocon.common.check.CheckService;
import jp.co.welrirel.android.ipremocon.common.check.CheckUtil;
import jp.co.welrirel.android.ipremocon.common.dialog.TimeoutDialogManager;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.sleep.SleepManager;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcConnection;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;
import jp.co.welrirel.android.ipremocon.logic.ActionExec;
import jp.co.welrirel.android.ipremocon.logic.ActionExecFactory;
import jp.co.welrirel.android.ipremocon.logic.DirectionKeyStopActionExecImpl;
import jp.co.welrirel.android.ipremocon.logic.KeyRepeatStopActionExecImpl;

/**
 * IP remocon アプリケーション
 */
public class IpRemoconApp extends Application {

    /** クラス名 */
    private static final String CLASS_NAME = LogUtil.getClassName(IpRemoconApp.class);

    /** IP Control Service ラッパー */
    private IpcServiceWrapper wrapper;

    /** IP Control Service との接続監視 */
    private IpcServiceBindListener bindListener;

    /** IP Control Service コネクション */
    private IpcConnection ipcConnection;

    /** IP Control Service バインダー */
    private IpcServiceBinder ipcServiceBinder;

    /** ハンドラ */
    private Handler handler;

    /** 音制御 */
    private Sounds sound;

    /** IP Link状態有無 */
    private boolean ipLinkStatus;

    /**
     * 終了ダイアログ
     */
    private TimeoutDialogManager timeoutDialog;

    /**
     * スリープマネージャ
     */
    private SleepManager sleepManager;

    /** 節電対策用 */
    private IpcServiceWrapper.PowerState _powerstate;

    /**
     * 同期処理<BR>
     * 複数のネットワークの同期処理を行うためのクラス
     */
    private BackGroundTask[] mSyncTask = null;

    /**
     * 同期処理パラメータ<BR>
     * 同期処理を行う際に必要なアクション、アクティビティ<BR>
     * コンテキストを設定
     */
    private BackTaskParameter mBackTaskParameter = null;

    /**
     * エラーダイアログの多重表示対策用
     * false:未表示 true:表示
     */
    private boolean isDispErrorDialog;

    /**
     * ルートアクティビティ情報
     */
    private Activity rootActivity;

    /** 非同期処理で利用する最大スレッド数 */
    private static final int MAX_THREAD = 3;

    /** リピットキャンセル専用スレッドの配列添字No */
    private static final int REP_CANCEL_THREAD = 2;

    /**
     * 生成（Activity）
     * 
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // 機種チェック
        CheckService checkService = new CheckService(this);

        // サービス実装端末かチェック
        if (!checkService.isAvailableService()) {
            try {
                // On a device without the service, the process is killed right after this attempt,
                // so an IOException from it is ignored.
                checkService.induceMarket(R.raw.conduction, "conduction.html");
            } catch (IOException e) {
                // pass
            }
            // Killing the process means none of the remaining setup runs on an unsupported device.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // ログの出力可否
        // デバッグビルド判定
        if (CheckUtil.isDebugable(this)) {
            // Logging is switched on only for debuggable builds; the else branch turns it off for
            // all others.
            LogUtil.setLogPrintable(true);

            LogUtil.d(CLASS_NAME, "onCreate", "isWiFiUse = %b, isModelSDK = %b", SettingPreference.isWiFiUse(this), Build.MODEL
                    .equals("sdk"));

            if (Build.MODEL.equals("sdk")) {
                // エミュレータの場合Wi-Fiを強制的にOffにする
                SettingPreference.setWiFiUse(this, false);
                // Verbose logging is used only when the model is "sdk"; other debuggable devices
                // keep the default level.
                LogUtil.setLogLevel(Log.VERBOSE);
            }

            // Wi-Fi利用設定に従いコマンド送信方法を設定
            IpcServiceWrapper.setSendingCommands(SettingPreference.isWiFiUse(this), this);

        } else {
            LogUtil.setLogPrintable(false);
        }

        LogUtil.in(CLASS_NAME, "onCreate");
        // The handler is created while onCreate runs on the application's main thread, so
        // runnables posted from bindService run on that thread.
        handler = new Handler();
        wrapper = IpcServiceWrapper.getInstance();

        sound = new Sounds(this);
        ipcConnection = new IpcConnectionImpl();
        ipcServiceBinder = new IpcServiceBinderImpl();

        // 終了ダイアログ
        timeoutDialog = new TimeoutDialogManager();

        // スリープマネージャ
        sleepManager = new SleepManager();
        // The sleep manager starts with the application and is stopped in onTerminate.
        startSleepManager();

        // All three slots start empty. doActionExec fills slots 0 and 1 for ordinary actions and
        // uses slot 2 only for repeat-stop actions.
        mSyncTask = new BackGroundTask[MAX_THREAD];
        LogUtil.out(CLASS_NAME, "onCreate");
    }

    /**
     * 終了（Activity）
     * 
     * @see android.app.Application#onTerminate()
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtil.in(CLASS_NAME, "onTerminate");

        // Only when the link flag is false are the service's link status cleared and IPC disabled.
        // With the flag true, termination only unbinds and stops the sleep manager.
        if (!getIpLinkStatus()) {
            try {
                wrapper.setIpLinkStatus(false);
                wrapper.disableIpc();
            } catch (IpRemoconException e) {
                // No activity is left to show a dialog on when the application terminates.
                LogUtil.e(CLASS_NAME, "onTerminate", "IP-Control service is setIpLinkStatus error");
            }
        }

        // Unbinding and stopping the sleep manager happen whether or not the wrapper calls above
        // threw.
        unbindIpcService();
        stopSleepManager();

        LogUtil.out(CLASS_NAME, "onTerminate");
    }

    /**
     * ResIDからアクションを実行する
     * 
     * @param act
     *            実際に利用している画面のアクティビティ（通知はこのアクションで上げられる）
     * @param resid
     *            処理の元になるResID
     */
    public void doActionExecByResID(Activity act, int resid) {
        // ResIDからアクションクラスをFactory
        ActionExec exec = ActionExecFactory.getActionExecByResID(resid);

        // With a null listener, onPostExecute skips the completion callback for this action.
        doActionExec(act, resid, exec, null);

    }

    /**
     * ResIDからアクションを実行する
     * 
     * @param act
     *            実際に利用している画面のアクティビティ（通知はこのアクションで上げられる）
     * @param resid
     *            処理の元になるResID
     * @param listener
     *            通信終了時の処理を行うリスナ
     */
    public void doActionExecByResID(Activity act, int resid, OnSendExist listener) {
        // ResIDからアクションクラスをFactory
        ActionExec exec = ActionExecFactory.getActionExecByResID(resid);
        doActionExec(act, resid, exec, listener);
    }

    /**
     * KeyからアクションをFactoryし実行する
     * 
     * @param act
     *            実際に利用している画面のアクティビティ（通知はこのアクションで上げられる）
     * @param resid
     *            処理の元になるResID
     * @param kf
     *            テンキーフラグ
     */
    public void doActionExecByResID(Activity act, int resid, ActionExecFactory.KeyFlag kf) {
        // ResIDからアクションクラスをFactory
        ActionExec exec = ActionExecFactory.getActionExecByKey(resid, kf);

        doActionExec(act, resid, exec, null);

    }

    /**
     * KeyからアクションをFactoryし実行する
     * 
     * @param act
     *            実際に利用している画面のアクティビティ（通知はこのアクションで上げられる）
     * @param resid
     *            処理の元になるResID
     * @param kf
     *            テンキーフラグ
     * @param listener
     *            通信終了時の処理を行うリスナ
     */
    public void doActionExecByResID(Activity act, int resid, ActionExecFactory.KeyFlag kf, OnSendExist listener) {
        // ResIDからアクションクラスをFactory
        ActionExec exec = ActionExecFactory.getActionExecByKey(resid, kf);

        doActionExec(act, resid, exec, listener);
    }

    /**
     * 
     * ResIDからアクションを実行する
     * 
     * @param act
     *            実際に利用している画面のアクティビティ
     * @param resid
     *            処理の元になるResID
     */
    public void doActionExecByResID(Activity act, int resid, Object obj) {
        // ResIDからアクションクラスをFactory

        ActionExec exec = ActionExecFactory.getActionExecByResID(resid);
        // The data object is stored in the action before the task starts, so check and execute on
        // the background thread can read it.
        exec.newDataStore(obj);

        doActionExec(act, resid, exec, null);

    }

    /**
     * 
     * ResIDからアクションを実行する
     * 
     * @param act
     *            実際に利用している画面のアクティビティ（通知はこのアクションで上げられる）
     * @param resid
     *            処理の元になるResID
     * @param listener
     *            通信終了時の処理を行うリスナ
     */
    public void doActionExecByResID(Activity act, int resid, Object obj, OnSendExist listener) {
        // ResIDからアクションクラスをFactory
        ActionExec exec = ActionExecFactory.getActionExecByResID(resid);
        exec.newDataStore(obj);

        doActionExec(act, resid, exec, listener);

    }

    /**
     * 
     * KeyからアクションをFactoryし実行する
     * 
     * @param act
     *            実際に利用している画面のアクティビティ（通知はこのアクションで上げられる）
     * @param resid
     *            処理の元になるResID
     */
    public void doActionExecByResID(Activity act, int resid, Object obj, ActionExecFactory.KeyFlag kf) {
        // ResIDからアクションクラスをFactory
        ActionExec exec = ActionExecFactory.getActionExecByKey(resid, kf);
        exec.newDataStore(obj);

        doActionExec(act, resid, exec, null);

    }

    /**
     * 
     * KeyからアクションをFactoryし実行する
     * 
     * @param act
     *            実際に利用している画面のアクティビティ（通知はこのアクションで上げられる）
     * @param resid
     *            処理の元になるResID
     * @param kf
     *            テンキーフラグ
     * @param listener
     *            通信終了時の処理を行うリスナ
     */
    public void doActionExecByResID(Activity act, int resid, Object obj, ActionExecFactory.KeyFlag kf,
            OnSendExist listener) {
        // ResIDからアクションクラスをFactory
        ActionExec exec = ActionExecFactory.getActionExecByKey(resid, kf);
        exec.newDataStore(obj);

        doActionExec(act, resid, exec, listener);
    }

    /**
     * 
     * ResIDからアクションを実行する
     * 
     * @param resid
     *            処理の元になるResID
     */
    public void doActionExecByResID(int resid, Object obj) {
        // ResIDからアクションクラスをFactory
        if (rootActivity != null) {

            // With no root activity set, the call does nothing: no action is built and no sound or
            // vibration plays.
            ActionExec exec = ActionExecFactory.getActionExecByResID(resid);
            exec.newDataStore(obj);

            doActionExec(rootActivity, resid, exec, null);
        }

    }

    /**
     * 
     * ResIDからアクションを実行する
     * 
     * @param resid
     *            処理の元になるResID
     * @param listener
     *            通信終了時の処理を行うリスナ
     */
    public void doActionExecByResID(int resid, Object obj, OnSendExist listener) {
        // ResIDからアクションクラスをFactory
        if (rootActivity != null) {
            ActionExec exec = ActionExecFactory.getActionExecByResID(resid);
            exec.newDataStore(obj);

            // The root activity stands in for the caller's activity, so any error dialog appears
            // on it.
            doActionExec(rootActivity, resid, exec, listener);
        }

    }

    /**
     * アクション処理の実行実態
     * 
     * @param act
     *            アクティビティ
     * @param resid
     *            実行元のリソースID
     * @param exec
     *            実行元のアクションクラス
     * @param listener
     *            通信終了時の処理を行うリスナ
     */
    private void doActionExec(Activity act, int resid, ActionExec exec, OnSendExist listener) {
        // Every overload logs under the public method name, since they all end up here.
        LogUtil.in(CLASS_NAME, "doActionExecByResID", "ResID[0x%x], ActionExec[%s], Activity[%s]", resid, exec, act);
        // バックグランドタスク
        BackGroundTask execTask = null;

        SettingPreference.printDefaultPreference(this);

        // 音
        if (exec.isSound()) {
            // Sound and vibration come before the power check and the slot search, so they play
            // even when the action is then dropped.
            playSound(act);
        }

        // 振動
        if (exec.isVibration()) {
            playVibrator(act);
        }

        // 節電状態に試用する制御の場合実行しない
        if (IpcServiceWrapper.PowerState.OFF.equals(_powerstate) && exec.isPowerOffAction()) {
            // An action is skipped only when both are true: the stored power state is OFF and the
            // action is marked as a power-off action. A null power state never equals OFF, so
            // actions run until a state is set.
            return;
        }

        // Only slots 0 and 1 are searched (MAX_THREAD − 1 = 2). The first slot that is empty or
        // FINISHED gets a new task, and PENDING or RUNNING slots are passed over. Example: slot 0
        // running and slot 1 finished gives slot 1 a fresh task.
        for (int cnt = 0; cnt < (MAX_THREAD - 1); cnt++) {

            LogUtil.i(CLASS_NAME, "doActionExecByResID", "Cnt[%s]", cnt);
            // 未処理の配列のインスタンス取得
            if (null == mSyncTask[cnt]) {
                execTask = new BackGroundTask(this);
                mSyncTask[cnt] = execTask;
                LogUtil.i(CLASS_NAME, "doActionExecByResID", "Create[%s]", cnt);
                break;

            } else if (AsyncTask.Status.FINISHED == mSyncTask[cnt].getStatus()) {
                execTask = new BackGroundTask(this);
                mSyncTask[cnt] = execTask;
                LogUtil.i(CLASS_NAME, "doActionExecByResID", "Create_f[%s]", cnt);
                break;
            }

        }

        // 空きスレッドがない場合、リピートキャンセルのみ専用スレッドで実行
        if (execTask == null) {
            // リピットキャンセル実行
            if (exec.getClass().equals(KeyRepeatStopActionExecImpl.class)
                    || exec.getClass().equals(DirectionKeyStopActionExecImpl.class)) {
                // When both ordinary slots are busy, a key-repeat or direction-key stop action
                // still gets a task in slot 2. That slot's reference is replaced whatever the
                // status of the task held there.
                execTask = new BackGroundTask(this);
                mSyncTask[REP_CANCEL_THREAD] = execTask;
                LogUtil.i(CLASS_NAME, "doActionExecByResID", "RepertCancel");
            } else {
                LogUtil.i(CLASS_NAME, "doActionExecByResID", "can not make thread, thread is full");
                // Any other action is dropped when both ordinary slots are busy, with only a log
                // line and no listener call.
                return;
            }
        }

        // 引数
        mBackTaskParameter = new BackTaskParameter();
        mBackTaskParameter.setActionExec(exec); // 処理実行するアクション
        mBackTaskParameter.setActivity(act);
        if (listener != null) {
            mBackTaskParameter.setOnSendExist(listener);
        }

        // 処理実行
        try {
            // An AsyncTask instance can be executed only once, which is why a new BackGroundTask
            // is created for every action rather than reusing a finished one.
            execTask.execute(mBackTaskParameter);

        } catch (RejectedExecutionException e) {
            // If the executor rejects the task, it is cancelled; the action never runs and the
            // listener is not called.
            execTask.cancel(true);
            e.printStackTrace();
            LogUtil.e(CLASS_NAME, "doActionExecByResID", "can not make thread, thread is full");
        }

    }

    /**
     * 音を鳴らす
     * 
     * @param act
     *            アクティビティ
     */
    public void playSound(Activity act) {
        // The notification-sound preference is checked here and again inside Sounds.play.
        if (SettingPreference.isNotifycationSound(this)) {
            sound.play(this);
        }

    }

    /**
     * バイブレータ
     * 
     * @param act
     *            アクティビティ
     */
    public void playVibrator(Activity act) {
        LogUtil.v(CLASS_NAME, "playVibrator", "vibrator.");
        if (SettingPreference.isVibration(this)) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // A fixed 50 ms pulse, given only when the vibration preference is on.
            vibrator.vibrate(50);
        }

    }

    /**
     * 自動終了ダイアログ表示
     * 
     * @param message
     *            表示文字列リソースID
     * @param activity
     *            アクティビティ
     */
    public void showTimeoutDialog(int message, Activity activity) {
        // Any dialog already showing is dismissed first, so a new one replaces it rather than
        // stacking.
        dismissTimeoutDialog();
        timeoutDialog.show(message, activity, 0);
    }

    /**
     * 自動終了ダイアログ表示解除
     */
    public void dismissTimeoutDialog() {
        timeoutDialog.dismiss();
    }

    /**
     * スリープマネージャ始動
     */
    public void startSleepManager() {
        sleepManager.startSleepManager(this);
    }

    /**
     * スリープマネージャ終了
     */
    public void stopSleepManager() {
        sleepManager.stopSleepManager(this);
    }

    /**
     * スリープマネージャ設定変更
     */
    public void changeSleepManager(boolean sleepOnOff) {
        sleepManager.onSettingChanged(this, sleepOnOff);
    }

    /**
     * スリープマネージャ設定変更
     */
    public void changeSleepManager() {
        sleepManager.onSettingChanged(this);
    }

    /**
     * IP Control Service を解放する
     */
    private void unbindIpcService() {
        // 0:未バインド
        if (wrapper.getBindState() != IpcServiceWrapper.NOTBIND) {
            // Unbinding is done only when the bind state is not NOTBIND, so calling this when
            // nothing is bound does nothing.
            wrapper.unbind(this);
        }
    }

    /**
     * IP Control Service ラッパーを取得する。
     * 
     * @return IP Control Service ラッパー
     */
    public IpcServiceWrapper getIpcServiceWrapper() {
        return wrapper;
    }

    /**
     * IP Linkの状態をセットする。
     * 
     * @param ipLinkStatus
     *            true：Link開始、false：Link終了
     */
    public void setIpLinkStatus(boolean ipLinkStatus) {
        this.ipLinkStatus = ipLinkStatus;
    }

    /**
     * IP Linkの状態を取得する。
     * 
     * @return true：Link開始、false：Link終了
     */
    public boolean getIpLinkStatus() {
        return this.ipLinkStatus;
    }

    /**
     * IP Control Service バインダーを取得する。
     * 
     * @return IP Control Service バインダー
     */
    public IpcServiceBinder getIpcServiceBinder() {
        return ipcServiceBinder;
    }

    /**
     * IP Control Service の接続状態コールバック
     */
    private final class IpcConnectionImpl implements IpcConnection {

        /**
         * Service接続結果コールバック
         * 
         * @param successful
         *            結果
         */
        public void onIpcConnected(boolean successful) {
            LogUtil.in(CLASS_NAME, "onIpcConnected", "connect==%s", successful);
            // A connection callback that arrives before any bindService call has set a listener is
            // logged and dropped.
            if (bindListener == null) {
                LogUtil.e(CLASS_NAME, "onIpcConnected", "bindListener is null. Nothing to do.");
            } else {
                LogUtil.e(CLASS_NAME, "onIpcConnected", "Connection %s", successful);
                bindListener.onConnected(successful);
                LogUtil.out(CLASS_NAME, "onIpcConnected");
            }
        }

        /**
         * Service切断コールバック
         */
        public void onIpcDisconnected() {
            LogUtil.in(CLASS_NAME, "onIpcDisconnected");
            if (bindListener != null) {
                bindListener.onDisconnected();
            }
            LogUtil.out(CLASS_NAME, "onIpcDisconnected");
        }
    }

    /**
     * IP Control Service バインダーの実装
     * 
     */
    private final class IpcServiceBinderImpl implements IpcServiceBinder {
        /**
         * Service登録の実行
         * 
         * @param listener
         *            結果取得リスナー
         */
        public void bindService(IpcServiceBindListener listener) throws IpRemoconException {

            LogUtil.in(CLASS_NAME, "bindService");
            // Each bind replaces the stored listener, so only the most recent caller receives
            // connection callbacks.
            bindListener = listener;
            // バインド状態の確認（1:バインド済み、0以下:未バインド）
            if (wrapper.getBindState() == IpcServiceWrapper.BIND) {
                // When already bound, success is posted to the handler rather than reported
                // directly. The listener therefore hears it after bindService returns, and the
                // field is read again at that moment in case it changed.
                handler.post(new Runnable() {
                    public void run() {
                        if (bindListener != null) {
                            bindListener.onConnected(true);
                        }
                    }
                });
            } else if (wrapper.getBindState() <= IpcServiceWrapper.NOTBIND) {
                // A new bind starts only for states at or below NOTBIND. A state that is neither
                // BIND nor at or below NOTBIND leaves the binding as it is, and the listener then
                // waits for the connection callback.
                wrapper.bind(IpRemoconApp.this, ipcConnection);
            }
            LogUtil.out(CLASS_NAME, "bindService");

        }

        /**
         * Service解除の実行
         */
        public void unbindService(IpcServiceBindListener listener) {
            LogUtil.in(CLASS_NAME, "unbindService");
            // The listener argument is not used and bindListener stays set, so a later disconnect
            // callback still reaches the last bound listener.
            unbindIpcService();
            LogUtil.out(CLASS_NAME, "unbindService");

        }

    }

    /**
     * 節電状態の設定
     */
    public void setPowerstate(IpcServiceWrapper.PowerState powerstate) {
        // doActionExec reads this value to drop power-off actions while the state is OFF.
        this._powerstate = powerstate;
    }

    /**
     * 節電状態の取得
     */
    public IpcServiceWrapper.PowerState getPowerstate() {
        return _powerstate;
    }

    /**
     * エラーダイアログ状態の設定
     */
    public void setDispErrorDialog(boolean isDispErrorDialog) {
        // The flag is only stored and returned here; false means no error dialog is showing and
        // true means one is.
        this.isDispErrorDialog = isDispErrorDialog;
    }

    /**
     * エラーダイアログ状態の取得
     */
    public boolean isDispErrorDialog() {
        return isDispErrorDialog;
    }

    /**
     * ルートアクティビティ設定
     */
    public void setRootActivity(Activity rootActivity) {
        // Stored for the doActionExecByResID overloads that take no activity; while it is null,
        // those overloads do nothing.
        this.rootActivity = rootActivity;
    }

    /**
     * ルートアクティビティ取得
     */
    public Activity getRootActivity() {
        return rootActivity;
    }
    
    /**
     * 実行中の非同期処理をすべて中止する
     */
    public void cancelAsyncTask() {
        // All three slots are covered here, including the repeat-stop slot. Unfinished tasks are
        // cancelled with interruption allowed, and every slot is then emptied, so the next
        // doActionExec creates fresh tasks.
        for (int cnt = 0; cnt < MAX_THREAD; cnt++) {
            if (null != mSyncTask[cnt]) {
                if (AsyncTask.Status.FINISHED != mSyncTask[cnt].getStatus()) {
                    mSyncTask[cnt].cancel(true);
                }
            }
            mSyncTask[cnt] = null;
        }
    }
}
