/*
 * Base activity that connects each screen to the app's IPC service wrapper and to system
 * broadcasts for airplane mode, Wi-Fi state and network state. onCreate only builds the three
 * receivers. onStart fetches the wrapper from the application, adds this activity as an IpcEvent
 * listener unless setIsNeedListener turned that off, and registers the receivers. onStop removes
 * the listener and unregisters them, so the two must stay paired. onPause discards pending
 * asynchronous calls and cancels the app's async task. Broadcasts are turned into overridable
 * hooks. Application-state notifications switch the child screen shown by the parent
 * IpRemoconMain, and the other IPC notifications do nothing here.
 */
package jp.co.welrirel.android.ipremocon.common.activity;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.act.CursorMode;
import jp.co.welrirel.android.ipremocon.act.IpRemoconMain;
import jp.co.welrirel.android.ipremocon.act.SettingPreference;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.app.IpcServiceBinder;
import jp.co.welrirel.android.ipremocon.common.check.CheckUtil;
import jp.co.welrirel.android.ipremocon.common.dialog.IpRemoconExceptionDialog;
import jp.co.welrirel.android.ipremocon.common.dialog.WiFiOffLineDialog;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.DeviceInfo;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcEvent;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * Activity 共通クラス.
 * 
 */
public abstract class CommonActivity extends Activity implements View.OnClickListener,IpcEvent {

    /**
     * ログ用
     */
    private String CLASS_NAME = LogUtil.getClassName(CommonActivity.class);

    /** ＩＰＣ サービスラッパ */
    private IpcServiceWrapper wrapper;

    /** 機内モード フィルタ */
    private IntentFilter airplaneIntentFilter;

    /** 機内モード レシーバ */
    private BroadcastReceiver airplaneReceiver;

    /** Ｗｉ－Ｆｉ フィルタ */
    private IntentFilter wifiIntentFilter;

    /** Ｗｉ－Ｆｉ レシーバ */
    private BroadcastReceiver wifiReceiver;

    /** ネットワーク フィルタ */
    private IntentFilter networkIntentFilter;

    /** ネットワーク レシーバ */
    private BroadcastReceiver networkReceiver;
    
    /** IpcEvent のリスナ登録をするか */
    private boolean isNeedListener = true;
    
    /**
     * The log name gets the concrete subclass name appended, so logs from this base class show
     * which screen produced them.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        //ログ出力クラス名
        CLASS_NAME += "$" + LogUtil.getClassName(getClass());
        LogUtil.in(CLASS_NAME, "onCreate");
        super.onCreate(savedInstanceState);

        // 機内モード レシーバ 生成
        airplaneIntentFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // The receiver ignores the intent's extras and reads the current state through CheckUtil
        // at delivery time.
        airplaneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (CheckUtil.isAirplaneMode(CommonActivity.this)) {
                    CommonActivity.this.onAirplaneModeOn();
                } else {
                    CommonActivity.this.onAirplaneModeOff();
                }
            }
        };

        // Ｗｉ－Ｆｉ レシーバ 生成
        wifiIntentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (CheckUtil.isWifiEnable(CommonActivity.this)) {
                    CommonActivity.this.onWifiEnabled();
                } else {
                    CommonActivity.this.onWifiDisabled();
                }
            }
        };

        // ネットワーク レシーバ 生成
        networkIntentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Network-state broadcasts run the same Wi-Fi check as wifiReceiver, so the Wi-Fi hooks
        // receive calls from both broadcasts and should handle repeated calls reporting the same
        // state.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (CheckUtil.isWifiEnable(CommonActivity.this)) {
                    CommonActivity.this.onWifiEnabled();
                } else {
                    CommonActivity.this.onWifiDisabled();
                }
            }
        };

        LogUtil.out(CLASS_NAME, "onCreate");
    }

    @Override
    public void onStart() {
        LogUtil.vin(CLASS_NAME, "onStart");
        super.onStart();

        // Ｉｐｃ　イベントリスナ 追加登録
        IpRemoconApp mediator = (IpRemoconApp) getApplication();
        // The wrapper is fetched again on every start. onPause and onStop use it, so they rely on
        // this assignment having run, and setIpcListener on the next line needs it too.
        wrapper = mediator.getIpcServiceWrapper();
        // The success flag is ignored here; a failure has already shown the exception dialog
        // inside setIpcListener.
        setIpcListener();
        registerReceiver(airplaneReceiver, airplaneIntentFilter);
        registerReceiver(wifiReceiver, wifiIntentFilter);
        registerReceiver(networkReceiver, networkIntentFilter);
        LogUtil.vout(CLASS_NAME, "onStart");
    }

    @Override
    public void onResume() {
        LogUtil.vin(CLASS_NAME, "onResume");

        // 親クラスの起動(必須)
        super.onResume();

        // 子アクティビティで Ｗｉ－Ｆｉ が無効なら、オフラインダイアログを表示する
        if (isChildActivity() && !CheckUtil.isWifiEnable(this)) {
            // Only child activities with Wi-Fi off show the offline dialog, and it is attached to
            // the IpRemoconMain found by getIpRemoconMain.
            new WiFiOffLineDialog(getIpRemoconMain());
            LogUtil.e(CLASS_NAME, "onResume", "Wi-Fi setting is disabled.");
        }
        LogUtil.vout(CLASS_NAME, "onResume");
    }

    @Override
    public void onPause() {
        LogUtil.vin(CLASS_NAME, "onPause");

        // 親クラスの起動(必須)
        super.onPause();

        // 非同期呼び出し すべて破棄
        wrapper.disposeAsyncCall();

        // 非同期タスク キャンセル
        ((IpRemoconApp) getApplication()).cancelAsyncTask();
        LogUtil.vout(CLASS_NAME, "onPause");
    }

    @Override
    public void onStop() {
        LogUtil.in(CLASS_NAME, "onStop");

        // 親クラスの起動(必須)
        super.onStop();

        // イベントリスナ 削除登録
        try {
            // The same flag gates addListener in setIpcListener, so it must keep one value from
            // onStart to onStop or the removal will not match the addition.
            if (isNeedListener) {
                wrapper.removeListener(this);
            }
        } catch (IpRemoconException e) {
            new IpRemoconExceptionDialog(this, e, true);
        }
        // Each unregister matches a registerReceiver call in onStart. Android rejects
        // unregistering a receiver that is not registered.
        unregisterReceiver(airplaneReceiver);
        unregisterReceiver(wifiReceiver);
        unregisterReceiver(networkReceiver);
        LogUtil.out(CLASS_NAME, "onStop");
    }

    @Override
    public void onDestroy() {
        LogUtil.vin(CLASS_NAME, "onDestroy");

        // 親クラスの起動(必須)
        super.onDestroy();

        LogUtil.vout(CLASS_NAME, "onDestroy");
    }

    //----------------------------
    // ClickListener
    //----------------------------
    /* （非 Javadoc）
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View view) {
        // リモコン画面共通動作処理を行う
        ((IpRemoconApp) getApplication()).doActionExecByResID(this, view.getId());
    }

    /**
     * CommonActivityのインスタンスを取得.
     * 
     * @return CommonActivityのインスタンス
     */
    protected Activity getActivity() {
        return this;
    }
    
    /**
     * IpcEvent のリスナを登録するかどうかをセットする.
     * 初期値は true なので、リスナが必要のない場合のみ必ずこのメソッドを呼ぶこと
     * @param isNeedListener
     */
    protected void setIsNeedListener(boolean isNeedListener){
    	// The flag is read in onStart and onStop, so it must be set before onStart, for example in
    	// a subclass's onCreate.
    	this.isNeedListener = isNeedListener;
    }
    
    /**
     * IpcEventのリスナを登録する.
     * フラグが false の場合は登録しない
     * @return ipcListenerの登録に成功：true／失敗：false
     */
    protected boolean setIpcListener(){
    	// When the flag is false nothing is registered, and the method still reports success.
    	boolean isSuccess = true;
    	try {
            if (isNeedListener) {
                wrapper.addListener(this);
            }
        } catch (IpRemoconException e) {
            new IpRemoconExceptionDialog(this, e, true);
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * IpcServiceBinder を取得.
     * 
     * @return IpcServiceBinder（Application が IpRemoconApp でない場合は null）
     */
    protected IpcServiceBinder getServiceBinder() {
        IpcServiceBinder ipcServiceBinder = null;
        Application application = getApplication();
        // The binder is returned only when the application is an IpRemoconApp; any other
        // application gives null.
        if (application instanceof IpRemoconApp) {
            ipcServiceBinder = ((IpRemoconApp) application).getIpcServiceBinder();
        }
        return ipcServiceBinder;
    }

    /**
     * イベントハンドラ【機内モード ON】.
     * 
     */
    protected void onAirplaneModeOn() {
        // デフォルトは何もしない
    }

    /**
     * イベントハンドラ【機内モード OFF】.
     * 
     */
    protected void onAirplaneModeOff() {
        // デフォルトは何もしない
    }

    /**
     * イベントハンドラ【Ｗｉ－Ｆｉ 接続 ON】.
     * 
     */
    protected void onWifiEnabled() {
        // デフォルトは何もしない
    }

    /**
     * イベントハンドラ【Ｗｉ－Ｆｉ 接続 OFF】.
     * 
     */
    protected void onWifiDisabled() {
        // 子Activity ならオフラインダイアログを表示する
        if (isChildActivity()) {
            // Subclasses that override this without calling super lose the offline dialog. The
            // error log below is written for every activity, child or not.
            new WiFiOffLineDialog(getIpRemoconMain());
        }
        LogUtil.e(CLASS_NAME, "onWifiDisabled", "Wi-Fi setting is disabled.");
    }

    //-------------------->>
    // イベントリスナー
    //------------------>>

    /**
     * _UPDATE C_APPAPL_STATE. リモコンアプリ状態 により、画面を変化させてほしい.
     */
    @Override
    public void notifyAppState(final IpcServiceWrapper.AppState appState) {
        // The timeout dialog is closed for every state, before the child check, so non-child
        // activities also dismiss it.
        LogUtil.in(CLASS_NAME, "notifyAppState");

        //タイムアウトダイアログを閉じる
        ((IpRemoconApp) this.getApplication()).dismissTimeoutDialog();

        // 子アクティビティなら画面を切り替える
        if (isChildActivity()) {
            // When neither the parent nor the grandparent is an IpRemoconMain, the notification
            // changes nothing on screen.
            IpRemoconMain iprmain = getIpRemoconMain();
            if (iprmain == null) {
                // 親が取得できない場合は何もしない
            } else {
                switch (appState) {
                case NORMAL:
                    // タブ位置が 2 の場合は、直前の十字/フリックのタブ位置に戻す
                    if (SettingPreference.getIntPreference(this,
                            SettingPreference.PreferenceKey.CM_TAB_POSTION) 
                            == CursorMode.TAB_NUMBER) {
                        // When the saved tab equals CursorMode.TAB_NUMBER, it is replaced by the
                        // last cross-or-flick tab, so the cursor screen opened below shows that
                        // tab.
                        SettingPreference.setIntPreference(this,
                                SettingPreference.PreferenceKey.CM_TAB_POSTION,
                                SettingPreference.getIntPreference(this,
                                        SettingPreference.PreferenceKey.CM_LAST_TAB_CROSS_OR_FLICK));
                    }
                    iprmain.changeChildActivity(R.id.RM_SLIDEBAR_ID_CURSOR, null);
                    break;

                // Familink 1-4 のどれかの状態であれば、
                // Familinkコントロール画面を表示する
                case FAMILINK1:
                case FAMILINK2:
                case FAMILINK3:
                case FAMILINK4:
                    // Familinkコントロールアクティビティを表示する
                    Bundle bundle = new Bundle();
                    // The bundle carries the exact AppState under AppState.getKey(), so the link
                    // control screen can tell which of the four states was reported.
                    bundle.putSerializable(IpcServiceWrapper.AppState.getKey(), appState);
                    iprmain.changeChildActivity(R.id.RM_SLIDEBAR_ID_LINKCTRL, bundle);
                    break;

                // Any other state leaves the current screen as it is.
                default:
                    break;
                }
            }
        }
        LogUtil.out(CLASS_NAME, "notifyAppState");
    }

    /**
     * _UPDATE _IP_INPUTPAD_OFF_IPC. 入力ＰＡＤが無効になった.
     */
    @Override
    public void notifyInputpadOff() {
        // 基底クラスは なにもしない
    }

    /**
     * _UPDATE _IP_INPUTTEXT_CHANGE_IPC. 入力ＰＡＤの文字列に変化があった.
     * 
     * @param text 入力パネルのテキスト
     */
    @Override
    public void notifyInputTextChange(final String text) {
        // 基底クラスは なにもしない
    }

    /**
     * _UPDATE _IP_COMPLETE_REFRESHDEVICELIST_IPC. デバイス一覧の更新完了を通知.
     * 
     * @param list DeviceList
     */
    @Override
    public void notifyCompleteRefreshDeviceList(final List<DeviceInfo> list) {
        // 共通なので処理しない
    }

    /**
     * 電源状態通知.
     * 
     * @param pw 電源状態
     */
    @Override
    public void notifyPowerState(final IpcServiceWrapper.PowerState pw) {
        // 基底クラスは なにもしない
    }
    
    /**
     * _UPDATE C_REQUESTPOWERON. 
     * Simplink 電源ON情報取得.
     * 
     */
    public void notifyPowerOnState() {
        // 基底クラスは なにもしない
    }
    
    
    //--------------------------------------------->>
    // メソッド
    //---------------->>

    /**
     * 子アクティビティかどうか.
     * 子アクティビティでない場合はオーバーライドして false を返す
     */
    protected boolean isChildActivity() {
        // Because the default is true, every subclass counts as a child unless it overrides this.
        // That choice controls the offline dialog in onResume and onWifiDisabled and the screen
        // switch in notifyAppState.
        return true;
    }

    /**
     * 文字入力パネルを起動するかどうか.
     * 文字入力パネル起動非対応のActivityはオーバーライドし false を返すようにする
     */
    protected boolean isNeedStartCharacterInputActivity() {
        return true;
    }

    /**
     * 親または親の親の IpRemoconMain を取得.
     * 
     * @return IpRemoconMain（見つからない場合は null）
     */
    public IpRemoconMain getIpRemoconMain() {
        // Only the parent and the grandparent are checked; an IpRemoconMain three or more levels
        // up gives null. For example, a screen inside an intermediate host activity within
        // IpRemoconMain is found at the second step.
        IpRemoconMain iprmain = null;
        Activity act = getParent();
        if (act == null) {
            LogUtil.d(CLASS_NAME, "getIpRemoconMain", "return null -1-");
        } else if (act instanceof IpRemoconMain) {
            // 一段目
            LogUtil.d(CLASS_NAME, "getIpRemoconMain", "return parent -1-");
            iprmain = (IpRemoconMain) act;
        } else {
            // ２．もう一つ前を探す
            act = act.getParent();
            if (act == null) {
                LogUtil.d(CLASS_NAME, "getIpRemoconMain", "return null -2-");
            } else if (act instanceof IpRemoconMain) {
                LogUtil.d(CLASS_NAME, "getIpRemoconMain", "return parent -2-");
                iprmain = (IpRemoconMain) act;
            } else {
                LogUtil.d(CLASS_NAME, "getIpRemoconMain", "return null -3-");
            }
        }
        return iprmain;
    }

    @Override
    public void notifyUpdateInfo(IpcServiceWrapper.UpdateInfo info) {
        // 基底クラスは　なにもしない
    }
}
