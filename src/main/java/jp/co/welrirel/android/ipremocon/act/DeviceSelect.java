/*
 * Lists the devices that can be controlled, merging a list cached in SQLite with the live list
 * from the shared IpcServiceWrapper, and lets the user pick one as the default device.
 * settingdeviceList draws the cached rows first. setDispListByGetData then rebuilds the shared
 * arrays: dispDeviceId and dispDeviceName for the visible rows, dameList for cached devices not
 * found live, and the sqLite arrays written back by registSQLite. A one-shot timer asks the
 * service for a fresh list, and notifyCompleteRefreshDeviceList redraws the rows and re-arms the
 * timer. Tapping a reachable row starts DefaultDeviceSettingProcess on a worker thread, which
 * checks certification, sets the default device on the UI thread and returns the choice in the
 * result Intent. A ViewFlipper switches between the list, login, not-connected and rename screens.
 */
package jp.co.welrirel.android.ipremocon.act;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.ListViewPageUpDown;
import jp.co.welrirel.android.ipremocon.common.activity.CommonActivity;
import jp.co.welrirel.android.ipremocon.common.activity.IpRemoconActivityCode;
import jp.co.welrirel.android.ipremocon.common.check.CheckUtil;
import jp.co.welrirel.android.ipremocon.common.dialog.AuthenticationDialog;
import jp.co.welrirel.android.ipremocon.common.dialog.CommonDialogUtil;
import jp.co.welrirel.android.ipremocon.common.dialog.DbExceptionDialog;
import jp.co.welrirel.android.ipremocon.common.dialog.DefaultDeviceDeleteDialog;
import jp.co.welrirel.android.ipremocon.common.dialog.DeviceDisconnectDialog;
import jp.co.welrirel.android.ipremocon.common.dialog.DeviceRenameDialog;
import jp.co.welrirel.android.ipremocon.common.dialog.IpLinkErrorDialog;
import jp.co.welrirel.android.ipremocon.common.dialog.IpRemoconExceptionDialog;
import jp.co.welrirel.android.ipremocon.common.dialog.WiFiOffLineDialog;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.DeviceInfo;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;
import jp.co.welrirel.android.ipremocon.common.wrapper.TvInfo;
import jp.co.welrirel.android.ipremocon.io.sqlite.DataBaseIF;
import jp.co.welrirel.android.ipremocon.io.sqlite.DataConteiner;
import jp.co.welrirel.android.ipremocon.io.sqlite.DbExceptions;
import jp.co.welrirel.android.ipremocon.io.sqlite.IpRemoconDbHelper;

/**
 * デバイス選択画面
 */
@SuppressWarnings("deprecation")
public class DeviceSelect extends CommonActivity {

    /** ログ出力用 クラス名定数 */
    private static final String CLASS_NAME = "DeviceSelect";

    /** ドロップ機能利用フラグ */
    private static final boolean dropfunctionFlag = true;
    /**
     * Pages the device list up and down from the next and previous buttons and their labels; it is
     * built once in onCreate and not touched again.
     */
    private ListViewPageUpDown PAGECTRL;

    /** SQLiteアクセス用のDB */
    private IpRemoconDbHelper dbHelper;

    /** IpRemoconサービスラッパー */
    private IpcServiceWrapper ipcServiceWrapper;

    /** コンテキストメニュー用：名前変更 */
    private static final int CONTEXT_CHANGENAME = 0;
    /** コンテキストメニュー用：デフォルト装置に設定 */
    private static final int CONTEXT_SETDEFAULTNAME = 1;
    /** コンテキストメニュー用：削除 */
    private static final int CONTEXT_DELETE = 2;

    // ViewFlipperシーケンス用
    /** ViewFlipperシーケンス用：デバイスリスト */
    private static final int POS_LIST = 0;
    /** ViewFlipperシーケンス用：認証画面(ログインID・パスワード) */
    private static final int POS_AUTH = 1;
    /** ViewFlipperシーケンス用：未接続デバイス */
    private static final int POS_UNCONNECT = 2;
    /** ViewFlipperシーケンス用：編集 */
    private static final int POS_EDITNAME = 3;

    /** プログレス */
    private DeviceSelectProgress progress;

    /** デバイス選択後の戻り用Intent */
    private Intent resultIntent;

    /** 取得間隔 */
    private static final int interval = 55000;
    /** SQLite取得デバイス名 */
    private String[] sqLiteDeviceName;
    /** SQLite取得デバイスID */
    private String[] sqLiteDeviceId;
    /** SQLite取得デバイス削除フラグ */
    private String[] sqLiteDeviceDelete;
    /** 初回表示用デバイス名 */
    private List<String> firstDispDeviceName;
    /** 初回表示用デバイスID */
    private List<String> firstDispDeviceId;
    /** 削除済みデバイスIDリスト */
    private List<String> deleteIdList;
    /** デバイス情報 リスト */
    List<DeviceInfo> deveceInfolist;
    /** 退避したデフォルト装置ID */
    private String escDefaultDeviceId = "";
    /** 退避したデフォルト装置Name */
    private String escDefaultDeviceName = "";
    /** 初回表示判定 */
    private boolean isFirstDisp = true;
    /** 選択位置 */
    private int targetPosition = -1;
    /** 認証用ログインID */
    private String authenticationDeviceId = "";
    /** 認証用パスワード */
    private String authenticationDeviceName = "";
    /** 表示用DeviceId Key */
    private String[] dispDeviceId;
    /** Dialog表示用待ち受けハンドラ */
    private Handler handle;
    /** デバイス表示タイマー用タイマー */
    private Timer timer;
    /** 未接続デバイス判定用List */
    private List<String> dameList;
    /** 選択位置 */
    private int selectPosition;
    /** 表示用DeviceName Key */
    private String[] dispDeviceName;
    /** List */
    private ListView list;
    /** 初回呼び出し判定 */
    private boolean isFirstTime = true;
    /** コンテキストメニュー表示判定 */
    private boolean isContextMode = false;
    /** 選択されたコンテキストメニュー項目の順序 */
    private int order;
    /** デフォルト装置設定フラグ */
    private boolean isSetDefaultDevice = false;
    /** デフォルト装置設定定数 */
    public static final String SELECTED_DEVICE = "SELECTED_DEVICE";
    /** デフォルトID装置設定定数 */
    public static final String SELECTED_DEVICE_ID = "SELECTED_DEVICE_ID";

    /**
     * Builds the views, the result Intent, the progress dialog and the page control before the IPC
     * link is restarted, so the lifecycle methods that use progress still find it set if the
     * restart fails and onCreate returns early.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public void onCreate(Bundle savedInstanceState) {

        LogUtil.in(CLASS_NAME, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ds_activity);
        // メインApplication取得
        IpRemoconApp mediator = (IpRemoconApp) getApplication();
        // Activity間で共通のIpcServiceWrapperをAPから取得
        ipcServiceWrapper = mediator.getIpcServiceWrapper();

        // ViewFlipper設定
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.DS_ID_VIEWFLIPPER);
        // Always opens on the device list screen; the other children are reached only through the
        // flows below.
        viewFlipper.setDisplayedChild(POS_LIST);
        // List設定
        list = (ListView) findViewById(R.id.DS_ID_LIST_DEVICE);
        // 結果格納用Intent作成
        resultIntent = new Intent();
        // The result stays CANCELED with an empty Intent until changeRemoconMain fills this same
        // Intent and sets RESULT_OK, so leaving by Back reports no selection.
        setResult(RESULT_CANCELED, resultIntent);
        // 検索Progress表示用設定
        progress = new DeviceSelectProgress(this, getResources().getString(R.string.IP_REMOCON_TARGET_SEARCHING));
        // 検索ボタンClickListener設定
        findViewById(R.id.DS_ID_BUTTON_SEARCH).setOnClickListener(this);
        // 閉じるボタンClickListener設定
        findViewById(R.id.DS_EDIT_BUTTON_CLOSE).setOnClickListener(this);
        // 変更ボタンClickListener設定
        findViewById(R.id.DS_EDIT_BTN_CHANGE).setOnClickListener(this);
        // 未接続画面 検索ボタンClickListener設定
        findViewById(R.id.DS_ID_UN_BUTTON_SEARCH).setOnClickListener(this);
        // SQLiteアクセス
        dbHelper = new IpRemoconDbHelper(this);
        // ハンドラ
        handle = new Handler();
        // リストのページ送り制御設定
        PAGECTRL = new ListViewPageUpDown(this,
                (Button) this.findViewById(R.id.DS_ID_BUTTON_NEXT),
                (Button) this.findViewById(R.id.DS_ID_BUTTON_PREV),
                (ListView) this.findViewById(R.id.DS_ID_LIST_DEVICE));
        // The labels are passed previous first, while the constructor above took the next button
        // first; keep each argument order as it is.
        PAGECTRL.setTargetTextView(
                (TextView) this.findViewById(R.id.DS_ID_TEXT_PREV),
                (TextView) this.findViewById(R.id.DS_ID_TEXT_NEXT));

        // IPリンク生存確認有効化
        try {
            // disableIpc is called before enableIpc, so the link check is restarted rather than
            // only switched on.
            ipcServiceWrapper.disableIpc();
            ipcServiceWrapper.enableIpc();
        } catch (IpRemoconException e) {
            LogUtil.e(CLASS_NAME, "onCreate", "IP-Control service is unbind.");
            // On failure the exception dialog is built with true and the rest of onCreate is
            // skipped, including the tap-sound loop below.
            new IpRemoconExceptionDialog(this, e, true);
            return;
        }
        // ボタンタップ音抑制
        for (Field key : R.id.class.getFields()) {
            try {
                // Each static field of R.id is read by reflection with a null instance, and the ID
                // is looked up in this layout. IDs that belong to other layouts return null and
                // are skipped, so only this screen's views lose their system click sound and the
                // sound played by the app in onClick remains.
                View v = findViewById(key.getInt(null));
                if (v != null) {
                    v.setSoundEffectsEnabled(false);
                }
            } catch (Exception e) {
                // A field that cannot be read is only printed; the loop goes on with the next
                // field.
                e.printStackTrace();
            }
        }

        LogUtil.out(CLASS_NAME, "onCreate");
    }

    /**
     * Without Wi-Fi only the offline dialog is shown and no timer is started. Otherwise the
     * refresh timer is armed first and the link status is checked afterwards, so a link error
     * dialog does not stop the periodic refresh.
     */
    @Override
    public void onStart() {

        LogUtil.in(CLASS_NAME, "onStart");

        super.onStart();
        // Wi-Fi接続状態チェック
        if (!CheckUtil.isWifiEnable(this)) {
            LogUtil.d(CLASS_NAME, "onStart", "Activity.finish");
            new WiFiOffLineDialog(this);
        }else{
            // デバイス表示タイマー呼び出し
            startRefreshTimer();
            try {
                // A false status means the IP link is down; the user is told, but the screen stays
                // open.
                boolean status = ipcServiceWrapper.getIpLinkStatus();
                if (!status) {
                    new IpLinkErrorDialog(this);
                }
            } catch (IpRemoconException e) {
                LogUtil.e(CLASS_NAME, "onStart",
                        "IP-Control service is getIpLinkStatus error.");
                new IpRemoconExceptionDialog(this, e, true);
            }

            LogUtil.out(CLASS_NAME, "onStart");
        }
    }

    /**
     * Stops the refresh timer while the screen is not visible. The progress dialog is dismissed
     * here only when finishing, because onPause has normally already closed it.
     */
    @Override
    public void onStop() {

        LogUtil.in(CLASS_NAME, "onStop");

        // タイマー停止とキャンセル
        if (timer != null) {
            // purge drops cancelled tasks and cancel discards the pending one. A cancelled Timer
            // cannot be reused, which is why startRefreshTimer always creates a new one.
            timer.purge();
            timer.cancel();
        }
        super.onStop();
        if (progress.isShowing() && isFinishing()) {
            progress.dismiss();
        }

        LogUtil.out(CLASS_NAME, "onStop");
    }

    /**
     * Cancels the timer again, in case onStop did not run, and closes any progress dialog still
     * showing so its window does not outlive the activity.
     */
    @Override
    public void onDestroy() {

        LogUtil.in(CLASS_NAME, "onDestroy");

        // タイマー停止とキャンセル
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        super.onDestroy();
        if (progress.isShowing()) {
            progress.dismiss();
        }

        LogUtil.out(CLASS_NAME, "onDestroy");
    }

    /**
     * The list is loaded only on the first resume, guarded by isFirstTime. Later resumes rely on
     * the timer and the search buttons for new data.
     */
    @Override
    public void onResume() {

        LogUtil.in(CLASS_NAME, "onResume");

        super.onResume();
        // Wi-Fi接続状態チェック
        if (!CheckUtil.isWifiEnable(this)) {
            LogUtil.d(CLASS_NAME, "onResume", "Activity.finish");
            new WiFiOffLineDialog(this);
        } else {
            if (isFirstTime) {
                isFirstTime = false;
                // The list is filled only when the service is already bound (the BIND state).
                // Otherwise it waits for a refresh result through notifyCompleteRefreshDeviceList.
                int bindState = ipcServiceWrapper.getBindState();
                // 1:サービスバインド済み
                if (bindState == IpcServiceWrapper.BIND) {
                    settingdeviceList(false);
                }
                // An IpRemoconException passed in the launching Intent under its key is shown
                // once, on the first resume, with false as the flag.
                Serializable serial = getIntent().getSerializableExtra(
                        IpRemoconException.getKey());
                if (serial instanceof IpRemoconException) {
                    new IpRemoconExceptionDialog(this,
                            (IpRemoconException) serial, false);
                }
                LogUtil.out(CLASS_NAME, "onResume");
            } else {
                LogUtil.out(CLASS_NAME, "onResume");
            }
        }
    }

    /**
     * If a search or setting spinner is up when the screen is paused, it is closed and the
     * not-connected screen is shown, so the user comes back to a search button instead of a
     * spinner that no pending result will close.
     */
    @Override
    public void onPause() {

        super.onPause();
        if (progress.isShowing()) {
            progress.dismiss();
            ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.DS_ID_VIEWFLIPPER);
            viewFlipper.setDisplayedChild(POS_UNCONNECT);
        }
    }

    /**
     * Only the return from the main remote screen, started by changeRemoconMain, is handled: it
     * closes this screen. Every other request code is ignored.
     */
    @Override
    protected void
            onActivityResult(
                    final int requestCode,
                    final int resultCode,
                    final Intent data) {
        LogUtil.in(CLASS_NAME,
                "onActivityResult",
                "requestCode[%d], resultCode[%d], data[%s]",
                requestCode,
                resultCode,
                data);

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // The IpRemoconMain start in changeRemoconMain.
        case IpRemoconActivityCode.REQUEST_CODE_IPREMOCONMAIN:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Every handled button plays the app sound and vibration here with no settings check, unlike
     * list taps, which consult SettingPreference first.
     */
    @Override
    public void onClick(
            View v) {

        LogUtil.in(CLASS_NAME, "onClick", "v.getID(0x%x)", v.getId());

        //ボタン音・バイブ
        IpRemoconApp remoconApp = (IpRemoconApp) getApplication();
        remoconApp.playSound(this);
        remoconApp.playVibrator(this);

        switch (v.getId()) {
        // The list screen's search button and the not-connected screen's search button do the same
        // thing.
        case R.id.DS_ID_BUTTON_SEARCH:
            // 検索ボタン
            refreshList();
            break;

        case R.id.DS_ID_UN_BUTTON_SEARCH:
            // 未接続画面 検出ボタン
            refreshList();
            break;

        // This button gets its listener in showInputScreen, not in onCreate.
        // authenticationDeviceId holds the device ID of the row that opened the login form.
        case R.id.DS_ID_AUT_BUTTON_LOGIN:
            // 入力画面 ログインボタン
            EditText inputId = (EditText) findViewById(R.id.DS_ID_AUT_EDIT_LOGINID);
            String inputLoginId = inputId.getText().toString();
            EditText inputPass = (EditText) findViewById(R.id.DS_ID_AUT_EDIT_PASSWORD);
            String inputPassword = inputPass.getText().toString();
            onPositiveButtonClick(authenticationDeviceId, inputLoginId, inputPassword);
            break;

            // 入力画面 閉じるボタン
        case R.id.DS_EDIT_BUTTON_CLOSE:
            // changeDeviceSelectScreen clears isContextMode on every call, including the one that
            // opened the edit screen. So closing takes its non-context branch and returns to the
            // list.
            changeDeviceSelectScreen(false);
            break;

            // 入力画面 変更ボタン
        case R.id.DS_EDIT_BTN_CHANGE:
            // Validation of the new name and the service call happen in the rename dialog opened
            // by setChangeName.
            setChangeName();
            break;

        default:
            break;
        }

        LogUtil.out(CLASS_NAME, "onClick");
    }

    @Override
    public void onCreateContextMenu(
            ContextMenu menu,
            View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        // タイトルアイコンと項目設定(項目はorderで判別)
        menu.setHeaderTitle(R.string.DS_CONTEXT_TITLE);
        menu.setHeaderIcon(android.R.drawable.ic_menu_more);
        // All three items share item ID 0. Only the order value tells them apart. Rename and
        // default-name are group 0 and delete is group 1.
        menu.add(0, 0, CONTEXT_CHANGENAME, R.string.DS_CONTEXT_CHANGENAME);
        menu.add(0, 0, CONTEXT_SETDEFAULTNAME,
                R.string.DS_CONTEXT_SETDEFAULTNAME);
        menu.add(1, 0, CONTEXT_DELETE, R.string.DS_CONTEXT_DELETE);
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        // selectPosition is kept for later use by onContextItemSelected, deleteDevice,
        // setDeviceDefaultName and the rename dialog, which all read dispDeviceId at this index.
        selectPosition = info.position;

        // 未接続デバイスの場合
        if (dameList.contains(dispDeviceId[selectPosition])) {
            // For a device in dameList, rename and reset-name (group 0) are disabled. Delete
            // (group 1) stays available, so offline entries can still be removed.
            menu.setGroupEnabled(0, false);
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Because all menu items share ID 0, the choice is told apart only by the order value. The
     * method returns false on every path, including after handling an item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean result;
        // The order is kept in a field so that changeDeviceSelectScreen, which may run later after
        // a login, can tell rename from reset-name.
        order = item.getOrder();

        if (order == CONTEXT_DELETE) {
            // デバイス削除
            // デフォルト装置の場合は確認Dialogを表示する。
            if (escDefaultDeviceId.equals(dispDeviceId[selectPosition])) {
                new DsDefaultDeviceDeleteDialog(this, false);
            } else {
                deleteDevice();
            }
        } else {
            // デフォルト装置設定
            // 装置が認証済か否かで分岐
            try {
                // Rename and reset-name both need the device to be certified. This first check
                // passes no credentials.
                result = ipcServiceWrapper.checkCertification(Long.parseLong(dispDeviceId[selectPosition]));
            } catch (IpRemoconException e) {
                new IpRemoconExceptionDialog(this, e, false);
                return false;
            }
            // Set only after the check succeeds, so that changeDeviceSelectScreen follows the
            // context-menu path. It is reached either directly or after a login through
            // DefaultDeviceSettingProcess.
            isContextMode = true;
            if (result) {
                // Already certified: rename opens the edit screen at once, and reset-name restores
                // the name without credentials.
                changeDeviceSelectScreen(false);
            }
            else {
                //入力画面表示
                showInputScreen(selectPosition);
            }
        }
        return false;
    }

    /**
     * Receives a refreshed device list from the service. If the service is no longer bound, the
     * spinner is closed and the timer is not re-armed, so periodic refresh stops until a search is
     * requested again.
     */
    @Override
    public void
            notifyCompleteRefreshDeviceList(final List<DeviceInfo> list) {

        LogUtil.in(CLASS_NAME, "notifyCompleteRefreshDeviceList");

        int bindState = ipcServiceWrapper.getBindState();
        // 1:サービスバインド済み
        if (bindState != IpcServiceWrapper.BIND) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
            LogUtil.e(CLASS_NAME, "notifyCompleteRefreshDeviceList",
                      "IP-Control service is unbind.");
            return;
        }

        // Listにデータをセット
        deveceInfolist = list;
        // The list is stored in deveceInfolist before the screen check, so it is kept even when
        // the redraw below is skipped.
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.DS_ID_VIEWFLIPPER);
        // While the login form is showing, the rows are not redrawn, so the form the user is
        // typing into stays in place. Only the timer is re-armed.
        if (viewFlipper.getDisplayedChild() == POS_AUTH) {
            // 認証画面表示中
            LogUtil.d(CLASS_NAME, "notifyCompleteRefreshDeviceList",
                    "CurrentView is Authentication.");
            // タイマー再起動
            startRefreshTimer();
            LogUtil.out(CLASS_NAME, "notifyCompleteRefreshDeviceList");
        } else {
            // The rest is posted to the handler created in onCreate, so the view changes and
            // dialogs run on that thread.
            handle.post(new Runnable() {
                @Override
                public void run() {
                    // A null or empty result shows the not-connected screen and re-arms the timer
                    // without touching SQLite, so the cache keeps its last devices.
                    if (list == null || list.size() == 0) {
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.DS_ID_VIEWFLIPPER);
                        viewFlipper.setDisplayedChild(POS_UNCONNECT);
                        startRefreshTimer();
                        return;
                    }
                    // The order matters: setDispListByGetData fills the sqLite arrays that
                    // registSQLite writes, and autoSettingDeviceList reads the dispDeviceId array
                    // it rebuilt.
                    setDispListByGetData(list);
                    try {
                        registSQLite(sqLiteDeviceId, sqLiteDeviceName,
                                sqLiteDeviceDelete);
                    } catch (DbExceptions e) {
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                        LogUtil.e(CLASS_NAME,
                                "notifyCompleteRefreshDeviceList",
                                "SQLiteAccess failed...");
                        // After a database failure the timer is not re-armed and the dialog is
                        // built with true.
                        new DbExceptionDialog(DeviceSelect.this, e, true);
                        return;
                    }
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    // The timer is re-armed only after a successful redraw, so at most one refresh
                    // is pending at a time.
                    autoSettingDeviceList(list);
                    startRefreshTimer();
                }
            });
            LogUtil.out(CLASS_NAME, "notifyCompleteRefreshDeviceList");
        }
    }

    /**
     * 自動デフォルトデバイス設定
     */
    private void autoSettingDeviceList(final List<DeviceInfo> list) {
        // If the lookup fails, oldDeviceId stays 0 and is treated as having no default.
        long oldDeviceId = 0;
        try {
            oldDeviceId = ipcServiceWrapper.getDefaultDevice();
        } catch (IpRemoconException e) {
            e.printStackTrace();
        }
        // Automatic selection happens only when exactly one device is found live and no default is
        // set. For example, a single device with ID 42 is matched against dispDeviceId and its row
        // is selected as if tapped. If that device is marked deleted, it is not in dispDeviceId
        // and nothing happens.
        if (list.size() == 1 && oldDeviceId == 0) {
            String did = Long.toString(list.get(0).getId());
            for (int pos = 0; pos < dispDeviceId.length; pos++) {
                if (did.equals(dispDeviceId[pos])) {
                    // Null parent and view are fine here: onDeviceListItemClick uses only the
                    // position.
                    onDeviceListItemClick(null, null, pos, 0);
                    return;
                }
            }
        }
    }

    /**
     * Wi-Fi無効化時割り込みメソッド
     */
    @Override
    protected void onWifiDisabled() {
        // Wi-Fi Off時Dialog表示
        new WiFiOffLineDialog(this);
        // The offline dialog is shown first and the event is logged after it.
        LogUtil.e(CLASS_NAME, "onWifiDisabled", "Wi-Fi setting is disabled.");
    }

    /**
     * リストデータの更新、表示のためタイマーを追加
     */
    private void startRefreshTimer() {

        // Any earlier timer is cancelled, so only one refresh task is ever pending.
        LogUtil.in(CLASS_NAME, "startRefreshTimer");

        // タイマー停止とキャンセル
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        // A fresh Timer is needed because a cancelled Timer rejects new tasks.
        timer = new Timer();
        // Fires once, 55000 ms (55 s) later, and does not repeat. The next cycle starts when
        // notifyCompleteRefreshDeviceList or refreshList calls this method again.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread. Posting to handle moves the service
                // call, and any exception dialog, onto the thread that created the handler.
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ipcServiceWrapper.refreshDeviceList();
                        } catch (IpRemoconException e) {
                            LogUtil.e(CLASS_NAME, "startRefreshTimer",
                                      "IP-Control service is refreshDeviceList error");
                           // A failed request only shows a dialog with false. No timer is re-armed
                           // here, so refreshing pauses until something else calls
                           // startRefreshTimer.
                           new IpRemoconExceptionDialog(DeviceSelect.this, e, false);
                        }
                    }
                });
            }
        }, interval);

        LogUtil.out(CLASS_NAME, "startRefreshTimer");
    }

    /**
     * デバイスリスト設定<br>
     * SQLiteからデータを取得し、ListViewを更新します。<br>
     * データが存在しない場合は、サービスから取得してListViewを更新します。
     * @param isAbsoluteAsync 強制サービスチェックよりデータ更新する場合
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void settingdeviceList(final boolean isAbsoluteAsync) {

        // SQLite呼び出し
        DataBaseIF dbif = new DataBaseIF(dbHelper);
        // Shows the cached rows first, then asks the service for live data. isAbsoluteAsync true,
        // used after a rename or name reset, skips any list the service already holds and forces a
        // new search.
        DataConteiner container;
        try {
            // The same slot 0 is used by registSQLite when saving, so this reads back what was
            // last saved.
            container = dbif.getIpRemoconInfo(0);
        } catch (DbExceptions e) {
            LogUtil.e(CLASS_NAME, "onStart", "SQLiteAccess failed...");
            new DbExceptionDialog(DeviceSelect.this, e, true);
            return;
        }
        // デフォルト設定装置
        long defaultDeviceId;
        try {
            // A failure here, or in either other access in this method, shows a dialog with true
            // and stops before the list is changed.
            defaultDeviceId = ipcServiceWrapper.getDefaultDevice();
        } catch (IpRemoconException e) {
            LogUtil.e(CLASS_NAME, "onStart", "IP-Control service is getDefaultDevice error");
            new IpRemoconExceptionDialog(this, e, true);
            return;
        }

        String[] deviceNameFromSQLite = container.getFriendlyName();
        String[] deviceIdFromSQLite = container.getDeviceId();
        String[] deviceDeleteFlagFromSQLite = container.getDeleteFlag();

        // When the cache returns no names, the cached-list step is skipped and the current adapter
        // is left in place.
        if (deviceNameFromSQLite != null) {
            firstDispDeviceName = Arrays.asList(deviceNameFromSQLite);
            firstDispDeviceId = Arrays.asList(deviceIdFromSQLite);
            // Delete flags are stored as strings, and any flag that contains "true" marks its ID.
            // setDispListByGetData later marks those IDs as deleted, hides their rows and then
            // clears this list.
            deleteIdList = new ArrayList<String>(deviceDeleteFlagFromSQLite.length);
            for (int idx = 0; idx < deviceDeleteFlagFromSQLite.length; idx++) {
                if (deviceDeleteFlagFromSQLite[idx].contains("true")) {
                    deleteIdList.add(deviceIdFromSQLite[idx]);
                }
            }
            // The string forms of the two view IDs serve both as the map keys and as the adapter's
            // from-array.
            String iconID =
                    String.valueOf(R.id.DS_ID_LAY_IMAGEVIEW);
            String titleID =
                    String.valueOf(R.id.DS_ID_LAY_TEXTVIEW);
            List<Map<String, Object>> adapterData =
                    new ArrayList<Map<String, Object>>();
            for (int idx = 0, size = deviceNameFromSQLite.length; idx < size; idx++) {
                if (deleteIdList.contains(deviceIdFromSQLite[idx])) {
                    continue;
                }
                Map<String, Object> tmp = new HashMap<String, Object>();

                // The row for the current default device gets the selected icon. IDs are parsed as
                // long, so every cached ID must be numeric.
                if (defaultDeviceId == Long.parseLong(deviceIdFromSQLite[idx])) {
                    tmp.put(iconID, R.drawable.ds_ic_device_selected);
                } else {
                    tmp.put(iconID, R.drawable.ds_ic_device_nomal);
                }
                tmp.put(titleID, deviceNameFromSQLite[idx]);
                adapterData.add(tmp);
            }

            SimpleAdapter adapt = new SimpleAdapter(
                    DeviceSelect.this,
                    adapterData,
                    R.layout.ds_list_layout,
                    new String[] { iconID, titleID },
                    new int[] {
                            R.id.DS_ID_LAY_IMAGEVIEW, R.id.DS_ID_LAY_TEXTVIEW }) {
                // Cached rows are drawn disabled until live data replaces this adapter in
                // setDispListByGetData.
                @Override
                public View getView(int position, View convertView,
                        ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    v.setEnabled(false);
                    return v;
                }
            };

            // アダプター設定
            list.setAdapter(adapt);
        }

        // サービスからデバイスリスト取得
        List<DeviceInfo> devicelist;
        try {
            // A failure here returns before any refresh is requested, so the screen keeps only the
            // cached rows.
            devicelist = ipcServiceWrapper.getDeviceList();
        } catch (IpRemoconException e) {
            LogUtil.e(CLASS_NAME, "onStart", "IP-Control service is getDeviceList error");
            new IpRemoconExceptionDialog(this, e, true);
            return;
        }

        // デバイス取得成功時処理
        if (devicelist != null && devicelist.size() > 0 && !isAbsoluteAsync) {
            // With a non-empty live list and no forced refresh, the rows are redrawn and saved at
            // once. A null or empty list, or a forced refresh, instead shows the search spinner
            // and waits for notifyCompleteRefreshDeviceList.
            setDispListByGetData(devicelist);
            try {
                registSQLite(sqLiteDeviceId, sqLiteDeviceName,
                        sqLiteDeviceDelete);
            } catch (DbExceptions e) {
                LogUtil.e(CLASS_NAME, "onStart", "SQLiteAccess failed...");
                new DbExceptionDialog(DeviceSelect.this, e, true);
                return;
            }
            autoSettingDeviceList(devicelist);
            // デバイス取得失敗時処理
        } else {
            requestDeviceListRefresh();
        }
    }

    /**
     * ログインボタン押下時<br>
     * 入力されたログインID・パスワードで認証を開始します。
     */
    private void
            onPositiveButtonClick(
                    final String deviceId,
                    final String loginId,
                    final String password) {

        // The shared spinner is reused with the "attesting" message and shown only if not already
        // up. The four-argument constructor sets authenticationflag, so the check uses the typed
        // login ID and password.
        LogUtil.in(CLASS_NAME, "onPositiveButtonClick");

        // 認証中画面
        progress.setMessage(getResources().getString(R.string.DS_TARGET_ATTESTING));
        if (!progress.isShowing())
            progress.show();
        // デバイス認証開始
        Thread thread = new Thread(
                new DefaultDeviceSettingProcess(targetPosition, deviceId, loginId, password));
        // デバイスのデフォルト設定
        thread.start();

        LogUtil.out(CLASS_NAME, "onPositiveButtonClick");
    }

    /**
     * 名前の変更<br>
     * 空白の場合は、Dialogを表示します。
     */
    private void setChangeName() {
        // Both branches pass the typed text on. An empty string opens the dialog with isInitialize
        // true, and the dialog's positive button then sets the device name to that text.
        EditText edit = (EditText) findViewById(R.id.DS_EDIT_NEWNAME);
        Editable text = edit.getText();
        String str = text.toString();

        if (str.equals("")) {
            new DsDeviceRenameDialog(this, false, true, str);
        } else {
            new DsDeviceRenameDialog(this, false, false, str);
        }
    }

    /**
     * リスト画面でのリフレッシュボタン押下時
     */
    private void refreshList() {

        // Ignored while any spinner is showing, so repeated taps do not stack refresh requests.
        LogUtil.in(CLASS_NAME, "refreshList");

        // 検索中は処理しない
        if (progress.isShowing()) {
            LogUtil.e(CLASS_NAME, "refreshList", "Showing searchProgress.");
            return;
        }

        // ----- SQLite削除処理 ------
        try {
            // Writing three empty arrays clears the saved device list before a fresh search.
            registSQLite(new String[0], new String[0], new String[0]);
        } catch (DbExceptions e) {
            LogUtil.e(CLASS_NAME, "refreshList", "SQLiteAccess failed...");
            new DbExceptionDialog(DeviceSelect.this, e, true);
            return;
        }
        // ----- 初回表示格納処理 ------
        firstDispDeviceId = new ArrayList<String>();
        firstDispDeviceName = new ArrayList<String>();
        // ----- 接続中デバイス確認処理 ------
        requestDeviceListRefresh();
        startRefreshTimer();

        LogUtil.out(CLASS_NAME, "refreshList");
    }

    /**
     * デバイスリストの更新を要求<br>
     * ここではプログレスダイアログを制御します。
     */
    private void requestDeviceListRefresh() {

        LogUtil.in(CLASS_NAME, "requestDeviceListRefresh");

        // The spinner is shown only after the request is accepted. On failure a dialog with false
        // is shown and no spinner appears.
        try {
            ipcServiceWrapper.refreshDeviceList();
        } catch (IpRemoconException e) {
            LogUtil.e(CLASS_NAME, "requestDeviceListRefresh",
                    "IP-Control service is refreshDeviceList error");
            new IpRemoconExceptionDialog(this, e, false);
            return;
        }
        progress.setMessage(getResources().getString(R.string.DS_TARGET_SEARCHING));
        progress.show();

        LogUtil.out(CLASS_NAME, "requestDeviceListRefresh");
    }

    /**
     * SQLite登録
     * @param id : DEVICE_ID格納用String配列
     * @param name : DEVICE_NAME格納用String配列
     * @param delete : 削除フラグ格納用String配列
     */
    private void
            registSQLite(
                    String[] id,
                    String[] name,
                    String[] delete
            ) throws DbExceptions {

        LogUtil.in(CLASS_NAME, "registSQLite");

        // The three arrays must be parallel: index i of each describes the same device. They are
        // handed to the container as they are.
        DataConteiner container = new DataConteiner();
        container.setDeviceId(id);
        container.setFriendlyName(name);
        container.setDeleteFlag(delete);
        // SQLite呼び出し
        DataBaseIF dbif = new DataBaseIF(dbHelper);
        dbif.setIpRemoconInfo(container, 0);

        LogUtil.out(CLASS_NAME, "registSQLite");
    }

    /**
     * リスト表示<br>
     * 取得データを表示します。<br>
     * 取得データが存在しない場合は何もしません。
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void
            setDispListByGetData(
                    final List<DeviceInfo> devicelist) {

        // When devicelist is null or empty, the method returns before the display and sqLite
        // arrays are touched, so the previous rows and arrays stay as they were.
        LogUtil.in(CLASS_NAME, "setDispListByGetData");

        if (devicelist == null || devicelist.size() == 0) {
            return;
        }
        // SQLiteにInsertする用
        int arraySize = devicelist.size();
        List<String> deviceName = new ArrayList<String>();
        List<String> deviceId = new ArrayList<String>();
        // デフォルト設定装置
        long defaultDeviceId;
        try {
            // If the default device cannot be read, a dialog is shown and nothing is rebuilt.
            defaultDeviceId = ipcServiceWrapper.getDefaultDevice();
        } catch (IpRemoconException e) {
            LogUtil.e(CLASS_NAME, "setDispListByGetData",
                    "IP-Control service is getDefaultDevice error");
            new IpRemoconExceptionDialog(this, e, true);
            return;
        }
        int defaultIndex = -1;
        String deviceid;

        // Maps every device ID to a name. Cached names are entered first and live names later, so
        // a live name replaces the cached name for the same ID.
        Map<String, String> deviceNameById = new HashMap<String, String>();
        for (int i = 0; i < arraySize; i++) {
            deviceName.add(devicelist.get(i).getFriendlyName());
            deviceid = Long.toString(devicelist.get(i).getId());
            deviceId.add(deviceid);
        }

        // 以前のデフォルト装置がDeviceListにあれば退避情報をクリア
        if (!"".equals(escDefaultDeviceId) &&
                !"".equals(escDefaultDeviceName)) {
            // The saved default device is live again, so its saved values are cleared and it is
            // not forced into the offline set.
            if (deviceId.contains(escDefaultDeviceId)) {
                escDefaultDeviceId = "";
                escDefaultDeviceName = "";
            }
        }

        // firstDispDeviceId is null only when no cache has been read. In that case no device
        // counts as offline.
        if (firstDispDeviceId != null) {
            // 以前のデフォルト装置が初回表示データになければ追加
            if (!"".equals(escDefaultDeviceId) &&
                    !"".equals(escDefaultDeviceName)) {
                // A default device that has dropped out of the live list is added to the offline
                // set, so it stays visible as a greyed row. Its saved values are then cleared.
                if (!firstDispDeviceId.contains(escDefaultDeviceId)) {
                    firstDispDeviceId.add(escDefaultDeviceId);
                    firstDispDeviceName.add(escDefaultDeviceName);
                }
                escDefaultDeviceId = "";
                escDefaultDeviceName = "";
            }

            // 初回表示データリストをList<String>に変換→検索用Collectionに追加
            dameList = new ArrayList<String>(firstDispDeviceId);
            for (int i = 0; i < firstDispDeviceId.size(); i++) {
                deviceNameById.put(firstDispDeviceId.get(i),
                        firstDispDeviceName.get(i));
            }
        }
        else{
            dameList = new ArrayList<String>();
        }

        // 取得デバイスを追加し、接続中のものは未接続リストから除外
        for (int i = 0; i < arraySize; i++) {
            // Worked example: cached IDs {10, 20} and live IDs {20, 30} leave dameList as {10},
            // while the map holds 10, 20 and 30, with the live name used for 20.
            deviceNameById.put(deviceId.get(i),
                    deviceName.get(i));
            if (dameList.contains(deviceId.get(i))) {
                dameList.remove(deviceId.get(i));
            }
        }

        // Sorted by numeric ID, largest first. In the example above the order becomes 30, 20, 10.
        Collection<String> collect = deviceNameById.keySet();
        List<String> sortList = new ArrayList<String>();
        sortList.addAll(collect);
        // デバイスIDの降順にソート
        Collections.sort(sortList, new Comparator<String>() {
            public int compare(String id1, String id2) {
                return (Long.parseLong(id1) < Long.parseLong(id2) ? 1 : -1);
            }
        });

        int totalSize = deviceNameById.size();

        // キーはデバイスのID固定
        sqLiteDeviceId = sortList.toArray(new String[0]);
        sqLiteDeviceName = new String[totalSize];
        sqLiteDeviceDelete = new String[totalSize];
        // キーに対応した名前を入れる。
        for (int i = 0; i < totalSize; i++) {
            sqLiteDeviceName[i] = deviceNameById.get(sqLiteDeviceId[i]);
            sqLiteDeviceDelete[i] = "false";
        }

        List<String> dispDeviceIdlist = new ArrayList<String>(Arrays.asList(sqLiteDeviceId));
        List<String> dispDeviceNamelist = new ArrayList<String>(Arrays.asList(sqLiteDeviceName));
        List<String> dispDeviceDeletelist = new ArrayList<String>(Arrays.asList(sqLiteDeviceDelete));

        // count is the number of rows already removed, so idx - count is the row's index in the
        // shrinking lists. For IDs [30, 20, 10, 5] with 20 and 5 deleted, index 1 is removed, then
        // 3 - 1 = 2 removes 5 from [30, 10, 5].
        int count = 0;
        if (deleteIdList != null) {
            for (int idx = 0; idx < sqLiteDeviceId.length; idx++) {
                if (deleteIdList.contains(sqLiteDeviceId[idx])) {
                    sqLiteDeviceDelete[idx] = "true";
                    dispDeviceIdlist.remove(idx - count);
                    dispDeviceNamelist.remove(idx - count);
                    dispDeviceDeletelist.remove(idx - count);
                    count++;
                }
            }
            // Cleared once applied. The deleted rows stay recorded through the "true" flags in
            // sqLiteDeviceDelete, which registSQLite saves.
            deleteIdList.clear();
        }

        dispDeviceId = dispDeviceIdlist.toArray(new String[dispDeviceIdlist.size()]);
        dispDeviceName = dispDeviceNamelist.toArray(new String[dispDeviceNamelist.size()]);
        // Finds the visible row of the default device. defaultIndex stays -1 if the default is
        // hidden or not present.
        for (int i = 0; i < dispDeviceId.length; i++) {
            if(dispDeviceId[i].equals(Long.toString(defaultDeviceId))){
                defaultIndex = i;
            }
        }
        String iconID = String.valueOf(R.id.DS_ID_LAY_IMAGEVIEW);
        String titleID = String.valueOf(R.id.DS_ID_LAY_TEXTVIEW);
        List<Map<String, Object>> adapterData = new ArrayList<Map<String, Object>>();
        // The icon resource is stored in each row map although the adapter below binds only the
        // title. getView reads it back to choose between the selected and normal layouts.
        for (int idx = 0, size = dispDeviceName.length; idx < size; idx++) {
            Map<String, Object> tmp = new HashMap<String, Object>();

            if (defaultDeviceId == Long.parseLong(dispDeviceId[idx])) {
                tmp.put(iconID, R.drawable.ds_ic_device_selected);
            } else {
                tmp.put(iconID, R.drawable.ds_ic_device_nomal);
            }
            tmp.put(titleID, dispDeviceName[idx]);

            adapterData.add(tmp);
        }

        // アダプターへセット
        SimpleAdapter adapt = new SimpleAdapter(this,
                adapterData, R.layout.ds_list_layout,
                new String[] { titleID }, new int[] {
                        R.id.DS_ID_LAY_TEXTVIEW }) {
            @Override
            // ここで、実行ごとに色を変更
            public View getView(int position, View convertView, ViewGroup parent) {

                // Offline rows (IDs in dameList) get grey text and a disabled view, and reachable
                // rows get black text. The stored icon decides which image block is shown.
                boolean isConnected = true;
                View v = super.getView(position, convertView, parent);
                TextView t = (TextView) v.findViewById(R.id.DS_ID_LAY_TEXTVIEW);
                if (dameList.contains(dispDeviceId[position])) {
                    t.setTextColor(Color.GRAY);
                    isConnected = false;
                } else {
                    t.setTextColor(Color.BLACK);
                    isConnected = true;
                }
                // image差し替え処理
                Map<String, Object> tmp = adapterData.get(position);
                String strIconId = tmp.get(
                        String.valueOf(R.id.DS_ID_LAY_IMAGEVIEW)).toString();
                ImageView selectImg = (ImageView) v.findViewById(R.id.DS_ID_LAY_IMAGEVIEW);
                LinearLayout imageFrame = (LinearLayout) v.findViewById(R.id.DS_ID_NOTSELECT_IMAGE_FRAME);
                // The stored icon is compared as the string form of the drawable ID. Normal rows
                // show a connected or disconnected image, while the default row shows the selected
                // image on the active background.
                if (Integer.toString(R.drawable.ds_ic_device_nomal).equals(strIconId)) {
                    selectImg.setVisibility(View.GONE);
                    imageFrame.setVisibility(View.VISIBLE);
                    ImageView connect =
                            (ImageView) imageFrame.findViewById(R.id.DS_ID_LAY_IMAGEVIEW_NOTSELECT);
                    ImageView disconnect =
                            (ImageView) imageFrame.findViewById(R.id.DS_ID_LAY_IMAGEVIEW_NOTSELECT_DISCONNECT);
                    if (isConnected) {
                        connect.setVisibility(View.VISIBLE);
                        disconnect.setVisibility(View.GONE);
                    }else{
                        connect.setVisibility(View.GONE);
                        disconnect.setVisibility(View.VISIBLE);
                    }
                    v.setBackgroundResource(R.drawable.cmn_listitem_gradation);
                    v.setEnabled(isConnected);
                } else {
                    imageFrame.setVisibility(View.GONE);
                    selectImg.setVisibility(View.VISIBLE);
                    v.setBackgroundResource(R.drawable.ds_active_listitem_gradation);
                    v.setEnabled(isConnected);
                }
                return v;
            }
        };

        // アダプター設定
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.DS_ID_VIEWFLIPPER);
        list.setAdapter(adapt);
        // If no rows are left after deletions, the not-connected screen is shown and its search
        // button is wired again.
        if (list.getCount() <= 0) {
            viewFlipper.setDisplayedChild(POS_UNCONNECT);
            Button btn = (Button) findViewById(R.id.DS_ID_UN_BUTTON_SEARCH);
            btn.setOnClickListener(this);
        } else {
            viewFlipper.setDisplayedChild(POS_LIST);
        }

        // Sound and vibration are played only for reachable rows and only when the settings allow
        // them. The tap is then forwarded, and onDeviceListItemClick itself ignores offline rows.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void
                    onItemClick(
                            final AdapterView<?> parent,
                            final View view,
                            final int position,
                            final long id) {

                // 接続中のデバイスの場合
                if (!(dameList.contains(dispDeviceId[position]))) {

                    IpRemoconApp remoconApp = (IpRemoconApp) getApplication();
                    // Only prints the current preference values; the two checks below read the
                    // settings separately.
                    SettingPreference.printDefaultPreference(remoconApp);

                    //ボタン音・バイブ
                    if (SettingPreference.isNotifycationSound(remoconApp)) {
                        remoconApp.playSound(DeviceSelect.this);
                    }
                    if (SettingPreference.isVibration(remoconApp)) {
                        remoconApp.playVibrator(DeviceSelect.this);
                    }
                }
                onDeviceListItemClick(parent, view, position, id);
            }
        });
        // 長押しでコンテキストメニューを登録し、falseを返してリストにメニューを開かせる
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onDeviceListLongItemClick(parent, view, position, id);
                return false;
            }
        });

        // ドロップ機能
        if (dropfunctionFlag) {
            // The visible default device is saved in escDefaultDeviceId and escDefaultDeviceName,
            // so that if a later refresh no longer finds it, the device is still kept as an
            // offline row.
            if (defaultIndex != -1) {
                escDefaultDeviceId = dispDeviceId[defaultIndex];
                escDefaultDeviceName = dispDeviceName[defaultIndex];
                // The disconnect warning appears only on the first display, and only when the
                // default device is offline.
                if (dameList.contains(escDefaultDeviceId) && isFirstDisp) {
                    new DeviceDisconnectDialog(this, false);
                }
            }
        }

        // Cleared after the first display, so the disconnect warning is never shown again while
        // this screen lives.
        isFirstDisp = false;

        LogUtil.out(CLASS_NAME, "setDispListByGetData");
    }

    /**
     * リスト内のアイテムを押下<br>
     * 接続中のデバイスであれば、デフォルト装置設定処理を開始します。
     */
    private void
            onDeviceListItemClick(
                    final AdapterView<?> parent,
                    final View view,
                    final int position,
                    final long id) {

        LogUtil.in(CLASS_NAME, "onDeviceListItemClick");

        // Offline rows do nothing. The two-argument constructor leaves authenticationflag false,
        // so certification is tried without credentials first.
        if (!(dameList.contains(dispDeviceId[position]))) {
            progress.setMessage(getResources().getString(R.string.DS_TARGET_SETTING));
            if (!progress.isShowing())
                progress.show();

            Thread thread = new Thread(
                    new DefaultDeviceSettingProcess(position, dispDeviceId[position]));
            thread.start();
        }

        LogUtil.out(CLASS_NAME, "onDeviceListItemClick");
    }

    /**
     * リスト内のアイテムを長押し時<br>
     * コンテキストメニューを登録します。
     */
    private void
            onDeviceListLongItemClick(
                    final AdapterView<?> parent,
                    final View view,
                    final int position,
                    final long id) {

        LogUtil.in(CLASS_NAME, "onDeviceListLongItemClick");

        // registerForContextMenu makes this activity build the list's context menu, so
        // onCreateContextMenu runs when the list opens it.
        registerForContextMenu(list);

        LogUtil.out(CLASS_NAME, "onDeviceListLongItemClick");
    }

    /**
     * リスト内のアイテムを削除<br>
     * 削除フラグを立ててSQLiteを更新し、リストを表示し直します。
     */
    private void deleteDevice() {
        // Matches by ID rather than by position, because the sqLite arrays also hold hidden rows
        // and are ordered differently from the visible list.
        for (int idx = 0; idx < sqLiteDeviceId.length; idx++) {
            if (sqLiteDeviceId[idx].equals(dispDeviceId[selectPosition])) {
                sqLiteDeviceDelete[idx] = "true";
            }
        }
        try {
            registSQLite(sqLiteDeviceId, sqLiteDeviceName, sqLiteDeviceDelete);
        } catch (DbExceptions e) {
            // This two-argument dialog variant is used here, unlike the three-argument calls
            // elsewhere.
            new DbExceptionDialog(DeviceSelect.this, e);
            return;
        }
        // The list is rebuilt from SQLite, which now carries the "true" flag, so the deleted row
        // disappears on reload.
        settingdeviceList(false);
    }

    /**
     * デバイス名を装置の名前に戻す
     */
    private void setDeviceDefaultName(
            boolean authenticationflag) {
        // Outside the login path the authentication fields are cleared, so the service is called
        // with empty strings. After a login they hold the login ID and password stored by
        // DefaultDeviceSettingProcess.
        TvInfo info;
        if (!authenticationflag) {
            authenticationDeviceId = "";
            authenticationDeviceName = "";

        }
        try {
            // The name reported by getTvInfo is written back as the device name, which undoes any
            // custom rename.
            info = ipcServiceWrapper.getTvInfo(
                    Long.parseLong(dispDeviceId[selectPosition]),
                    authenticationDeviceId,
                    authenticationDeviceName);

            // 名前変更
            try {
                ipcServiceWrapper.setDeviceName(
                        info.getName(),
                        Long.parseLong(dispDeviceId[selectPosition]),
                        authenticationDeviceId,
                        authenticationDeviceName);
            } catch (IpRemoconException e) {

                new IpRemoconExceptionDialog(this, e, false);
                return;
            }
        } catch (IpRemoconException e) {

            new IpRemoconExceptionDialog(this, e, false);
            return;
        }

        // Forces a new search so the restored name comes from the service rather than from the
        // cache.
        settingdeviceList(true);
    }

    /**
     * メイン画面へ遷移
     * @param position
     */
    private void
            changeRemoconMain(
                    final int position) {

        // Both branches finish this screen. The result Intent is filled first, so the caller
        // receives it either way.
        LogUtil.in(CLASS_NAME,
                "changeRemoconMain",
                "position[%d], CallingActivity[%s]",
                position,
                getCallingActivity());

        // 呼び出し元への結果設定
        resultIntent.putExtra(SELECTED_DEVICE, dispDeviceName[position]);
        // The ID is sent as a long and the name as a String, under the two public key constants.
        resultIntent.putExtra(SELECTED_DEVICE_ID, Long.parseLong(dispDeviceId[position]));
        setResult(RESULT_OK, resultIntent);

        // Toast
        StringBuffer buff = new StringBuffer(dispDeviceName[position]);
        buff.append(getResources().getString(R.string.DS_TOAST_DEVICESELECTED));
        CommonToast.show(this, buff.toString());

        // IpRemoconから呼び出された場合は IpRemoconMain へ遷移する
        final ComponentName callingActivity = getCallingActivity();
        // Only when the caller is the exact class named in this comparison does the screen go on
        // to the main remote screen. Any other caller, or none, just gets the result.
        if (callingActivity != null
                &&
                callingActivity.getClassName().equals(
                        "jp.co.welrirel.android.ipremocon.IpRemocon")) {
            final Intent intent2 =
                    new Intent(DeviceSelect.this, IpRemoconMain.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The reorder flag brings an existing main screen to the front instead of stacking a
            // new one.
            startActivityForResult(intent2, IpRemoconActivityCode.REQUEST_CODE_IPREMOCONMAIN);
            finish();
        } else {
            finish();
        }

        LogUtil.out(CLASS_NAME, "changeRemoconMain");
    }

    /**
     * 入力画面表示
     */
    private void showInputScreen(int position) {
        LogUtil.in(CLASS_NAME, "showInputDialog");
        {
            // targetPosition tells DefaultDeviceSettingProcess which row to return after a
            // successful login. The two authentication fields are set to this row's ID and name
            // here and replaced with credentials on success.
            targetPosition = position;
            authenticationDeviceId = dispDeviceId[position];
            authenticationDeviceName = dispDeviceName[position];

            //入力画面
            ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.DS_ID_VIEWFLIPPER);
            viewFlipper.setDisplayedChild(POS_AUTH);
            Button btn = (Button) findViewById(R.id.DS_ID_AUT_BUTTON_LOGIN);

            TextView textview = (TextView) findViewById(R.id.DS_ID_AUT_DEVICENAME);
            textview.setText(authenticationDeviceName);
            // The login button's listener is attached only here, when the form is first shown.
            btn.setOnClickListener(this);
        }
        LogUtil.out(CLASS_NAME, "showInputDialog");
    }



    /**
     * 入力画面と編集画面からの遷移処理
     * @param onBackFlag true:戻るの場合、false:閉じるの場合
     */
    private void changeDeviceSelectScreen(boolean onBackFlag) {
        // With onBackFlag true, the login and edit screens go back to the list and any other
        // screen closes the activity. With false, the next step depends on isContextMode and
        // order.
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.DS_ID_VIEWFLIPPER);
        if (onBackFlag) {
            // 戻るから
            if (viewFlipper.getDisplayedChild() == POS_AUTH) {
                viewFlipper.setDisplayedChild(POS_LIST);
            } else if (viewFlipper.getDisplayedChild() == POS_EDITNAME) {
                viewFlipper.setDisplayedChild(POS_LIST);
            } else {
                finish();
            }
        } else {
            // 変更や初期化から
            if (isContextMode) {
                if (order == CONTEXT_CHANGENAME) {
                    viewFlipper.setDisplayedChild(POS_EDITNAME);
                } else if (order == CONTEXT_SETDEFAULTNAME) {
                    // Read before the list is shown again, because switching the child changes
                    // what getDisplayedChild reports.
                    boolean fromAuthScreen = viewFlipper.getDisplayedChild() == POS_AUTH;
                    // 認証画面からの場合は一覧に戻し、認証情報を利用する
                    if (viewFlipper.getDisplayedChild() == POS_AUTH) {
                        viewFlipper.setDisplayedChild(POS_LIST);
                    }
                    setDeviceDefaultName(fromAuthScreen);
                }
            } else {
                viewFlipper.setDisplayedChild(POS_LIST);
            }
        }

        // Cleared on every call, so a context action is carried out only once and later closes
        // fall through to the list.
        isContextMode = false;
    }

    /**
     * バックキー押下時<br>
     * 表示中の画面に応じて遷移します。
     */
    @Override
    public void onBackPressed() {

        LogUtil.in(CLASS_NAME, "onBackPressed");

        // super is not called, so Back closes the activity only through changeDeviceSelectScreen.
        changeDeviceSelectScreen(true);

        LogUtil.out(CLASS_NAME, "onBackPressed");
    }

    @Override
    public void finish() {
        // Every finish path closes the spinner first, including changeRemoconMain and Back.
        if(progress.isShowing()) {
            progress.dismiss();
        }
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.ds_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The guide and settings screens open with the reorder flag; other items go to the default
        // handling.
        switch (item.getItemId()) {
        case R.id.GM_GUIDE:
            Intent intent = new Intent(DeviceSelect.this,SlideManual.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            result = true;
            break;
        case R.id.SP_SETTING:
            Intent intent2 = new Intent(DeviceSelect.this,SettingPreference.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent2);
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    /**
     * 子Activityか判定する
     */
    @Override
    protected boolean isChildActivity() {

        // Reports to CommonActivity that this screen is not a child activity.
        return false;

    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        // Every managed dialog is built by CommonDialogUtil from its ID and arguments.
        return CommonDialogUtil.onCreateDialog(this, id, args);
    }

    /**
     * プログレス
     */
    class DeviceSelectProgress
            extends ProgressDialog {

        /**
         * A single spinner is shared by searching, setting and login. It cannot be cancelled by
         * the user, so only code dismisses it, and callers change its message before showing it.
         */
        public DeviceSelectProgress(
                Context context,
                String message) {

            super(context);
            setProgressStyle(ProgressDialog.STYLE_SPINNER);
            setCancelable(false);
            setMessage(message);
        }
    }

    /*
     * ***** 内部クラス *****
     */
    private final class DefaultDeviceSettingProcess
            implements Runnable {
        /**
         * position is the visible row to return after success. The handler is created in the
         * constructor, so posts from run go back to the thread that built this object, the UI
         * thread in every caller shown.
         */
        private final int position;
        private final Handler handler;
        private final String deviceId;
        private final String loginId;
        private final String password;
        private final boolean authenticationflag;

        /**
         * Used for list taps: the credentials are empty and authenticationflag is false.
         */
        DefaultDeviceSettingProcess(int pos, String devId) {
            position = pos;
            handler = new Handler();
            deviceId = devId;
            loginId = "";
            password = "";
            authenticationflag = false;
        }

        /**
         * Used for the login form: the typed credentials are used and authenticationflag is true.
         */
        DefaultDeviceSettingProcess(int pos, String devId, String login, String pass){
            position = pos;
            handler = new Handler();
            deviceId = devId;
            loginId = login;
            password = pass;
            authenticationflag = true;
        }

        @Override
        public void run() {

            LogUtil.in(CLASS_NAME, "DefaultDeviceSettingProcess::run");

            // Runs the certification calls on this worker thread. All view work, setDefaultDevice
            // included, is posted through the handler.
            boolean result;
            try {
                // 認証済み判定
                if (authenticationflag) {
                    // With credentials, a successful check also marks this as a fresh
                    // certification in isSetDefaultDevice.
                    result = ipcServiceWrapper.checkCertification(
                            Long.parseLong(deviceId),
                            loginId,
                            password);
                    // 認証済判定
                    isSetDefaultDevice = result;
                } else {
                    // 認証済判定
                    result = ipcServiceWrapper.checkCertification(Long.parseLong(deviceId));
                    if (!result) {
                        result = ipcServiceWrapper.checkCertification(
                                Long.parseLong(deviceId),
                                "",
                                "");
                        isSetDefaultDevice = result;
                    } else {
                        // 認証済判定・デフォルト装置フラグ利用
                        isSetDefaultDevice = false;
                    }
                }
            } catch (IpRemoconException e) {
                LogUtil.e(CLASS_NAME, "DefaultDeviceSettingProcess::run",
                        "IP-Control service is checkCertification error");
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                // The exception dialog is built on the handler's thread with true as the flag.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        new IpRemoconExceptionDialog(DeviceSelect.this, e, true);
                    }
                });
                return;
            }

            if (result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                        // If the lookup fails, 0 is used, which never equals a parsed device ID
                        // unless the ID is 0.
                        long oldDeviceId = 0;
                        try {
                            oldDeviceId = ipcServiceWrapper.getDefaultDevice();
                        } catch (IpRemoconException e) {
                            LogUtil.e(CLASS_NAME,
                                    "DefaultDeviceSettingProcess::run",
                                    "IP-Control service is getDefaultDevice error");
                        }
                        // 同一デバイスの場合は一度無効化してから設定
                        if (oldDeviceId == Long.parseLong(deviceId)
                                && isSetDefaultDevice) {
                            // Tapping the current default device just after a fresh certification
                            // restarts IPC before setting it again.
                            try {
                                ipcServiceWrapper.disableIpc();
                                ipcServiceWrapper.enableIpc();
                            } catch (IpRemoconException e) {
                                LogUtil.e(CLASS_NAME,
                                        "DefaultDeviceSettingProcess::run",
                                        "IP-Control service is disableIpc/enableIpc error");
                            }
                        }
                        // 同一デバイス時、認証後のなら次へ進む
                        if (oldDeviceId != Long.parseLong(deviceId)
                                || isSetDefaultDevice) {
                            //デフォルト装置登録
                            try {
                                // The default is set when the device differs from the current
                                // default, or when it was just certified. Tapping an already
                                // certified default skips the call: with old 42, tapped 42 and
                                // isSetDefaultDevice false, the flow goes straight to the next
                                // step.
                                if (authenticationflag) {
                                    //入力時は認証付きでデフォルト装置を設定する
                                    ipcServiceWrapper.setDefaultDevice(
                                            Long.parseLong(deviceId),
                                            loginId,
                                            password);
                                } else {
                                    // リストタップ時はIDのみでデフォルト装置を設定する
                                    ipcServiceWrapper.setDefaultDevice(
                                            Long.parseLong(deviceId));
                                }
                            } catch (IpRemoconException e) {
                                LogUtil.e(CLASS_NAME,
                                        "DefaultDeviceSettingProcess::run",
                                        "IP-Control service is setDefaultDevice error");
                                new IpRemoconExceptionDialog(
                                        DeviceSelect.this,
                                        e,
                                        true);
                                return;
                            }
                        }
                        // In context mode the login ID and password are copied into the
                        // authentication fields, and changeDeviceSelectScreen then resets the name
                        // with them. Otherwise the chosen row is returned to the caller.
                        if (isContextMode) {
                            authenticationDeviceId = loginId;
                            authenticationDeviceName = password;
                            changeDeviceSelectScreen(false);
                        } else {
                            changeRemoconMain(position);
                        }
                    }
                });
                LogUtil.out(CLASS_NAME, "DefaultDeviceSettingProcess::run");
            } else {
                // A failed check with typed credentials shows the authentication error. A list tap
                // on a device that needs credentials opens the login form for that row.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                        if (authenticationflag) {
                            LogUtil.e(CLASS_NAME,
                                    "DefaultDeviceSettingProcess::run",
                                    "Attestation NG...");
                            new AuthenticationDialog(DeviceSelect.this);
                        } else {
                            //未認証のため入力画面表示
                            showInputScreen(position);
                        }
                    }
                });
                LogUtil.out(CLASS_NAME,
                        "DefaultDeviceSettingProcess::run");
            }

        }
    }

    /**
     * デフォルト装置削除Dialog
     */
    @Deprecated
    private class DsDefaultDeviceDeleteDialog
            extends
            DefaultDeviceDeleteDialog {

        private static final long serialVersionUID = 6440867515718074391L;

        public DsDefaultDeviceDeleteDialog(Activity act, boolean isFinish) {
            super(act, isFinish);
        }

        @Override
        public DialogInterface.OnClickListener defineOnClickListener() {

            // Only the positive button deletes; this dialog is dismissed whichever button is
            // pressed.
            return new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        deleteDevice();
                    }
                    dismiss(DeviceSelect.this);
                }
            };
        }
    }

    /**
     * デバイス名変更Dialog
     */
    @Deprecated
    private class DsDeviceRenameDialog
            extends
            DeviceRenameDialog {

        private static final long serialVersionUID = -4713048587663686059L;
        // 変更に利用するString
        private String changeText = "";

        public DsDeviceRenameDialog(
                Activity act,
                boolean isFinish,
                boolean isInitialize,
                String text) {

            super(act, isFinish, isInitialize);
            // The text captured by setChangeName; it may be empty when isInitialize is true.
            changeText = text;
        }

        @Override
        public DialogInterface.OnClickListener defineOnClickListener() {
            return new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // 名前変更
                        try {

                            // Uses the row from selectPosition and whatever credentials the
                            // authentication fields hold at this moment.
                            ipcServiceWrapper.setDeviceName(
                                    changeText,
                                    Long.parseLong(dispDeviceId[selectPosition]),
                                    authenticationDeviceId,
                                    authenticationDeviceName);

                        } catch (IpRemoconException e) {

                            new IpRemoconExceptionDialog(DeviceSelect.this, e, false);
                            return;
                        }
                        // The edit screen closes back to the list, then a forced search fetches
                        // the new name from the service.
                        changeDeviceSelectScreen(false);
                        settingdeviceList(true);
                    }
                    dismiss(DeviceSelect.this);
                }
            };
        }
    }

    /**
     * Toastユーティリティ
     */
    private static final class CommonToast {

        /**
         * 通常Toast
         * @param context　コンテキスト
         * @param msg　メッセージ
         */
        public static void show(
                final Context context,
                final String msg) {

            // Shows a short toast, used to confirm the selected device.
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
