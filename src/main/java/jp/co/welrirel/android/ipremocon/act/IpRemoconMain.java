/*
 * Hosts the main remote-control screen as an activity group with two containers: a fixed base
 * control panel and a switchable child area picked by the buttons of a horizontal slide bar. A
 * slide bar click calls changeChildActivity, which first asks isScreenTransition. If allowed, it
 * marks the matching button selected, pages the bar toward it when it is off-screen, and has
 * setChildActivity swap the hosted activity. setChildActivity saves the outgoing child's state in
 * childStates under its ChildActivityInfo and passes it back as intent extras when that child is
 * shown again. The options menu and startDeviceSelect launch device selection for a result, and a
 * RESULT_OK return switches the child area back to channel selection.
 */
package jp.co.welrirel.android.ipremocon.act;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumMap;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.KeyFocusRequestOnChild;
import jp.co.welrirel.android.ipremocon.common.activity.IpRemoconActivityCode;
import jp.co.welrirel.android.ipremocon.common.check.CheckUtil;
import jp.co.welrirel.android.ipremocon.common.dialog.CommonDialogUtil;
import jp.co.welrirel.android.ipremocon.common.dialog.NotUsePopupErrorDialog;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.InputDevice;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;
import jp.co.welrirel.android.ipremocon.logic.CharacterInputCreateExecImpl;

/**
 *	@brief IpRemoconMain ActivityGroup
 */
public class IpRemoconMain extends ActivityGroup implements BaseControlPanel.DeviceSelectStarter {

    /** クラス名. */
    private final static String CLASS_NAME = LogUtil.getClassName(IpRemoconMain.class);

    /** mediator: ActivityGroup共通 */
    private IpRemoconApp mediator;

    /** 子Activityごとの保存状態 */
    private final EnumMap<ChildActivityInfo, Bundle> childStates = new EnumMap<ChildActivityInfo, Bundle>(ChildActivityInfo.class);

    /** 複数の子Activityを扱うモードで生成する. */
    public IpRemoconMain() {
        // With single-activity mode off, the LocalActivityManager can keep more than one child
        // running, which the two containers here need.
        super(false);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LogUtil.in(CLASS_NAME, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_activity);
        // RESULT_CANCELED is what the caller receives unless another result is set later.
        setResult(RESULT_CANCELED);

        // The application object supplies both the IPC wrapper used by isScreenTransition and the
        // action dispatcher used by the menu.
        mediator = (IpRemoconApp)getApplication();

        // 最初はベースコントロールパネルを表示
        setChildActivity(R.id.RM_BASECTRL_PANEL, ChildActivityInfo.BASECTRL_PANEL, null);

        // スライドバーのチャンネル選択ボタンを画面遷移状態にする
        changeChildActivity(R.id.RM_SLIDEBAR_ID_CHSELECTNUM, null);

        //ViewSet
        ArrayList<Integer> downExcludeViews = new ArrayList<Integer>();
        // Only the up list gets an entry, the slide bar view; the down list is passed empty.
        ArrayList<Integer> upExcludeViews   = new ArrayList<Integer>();

        // Button 入力時にフォーカス移動不要
        upExcludeViews.add(R.id.RM_SLIDEBAR_VIEW);

        // キーイベント発行時、子Activityにフォーカスが当たっていない場合フォーカスを当てる
        new KeyFocusRequestOnChild(this, R.id.RM_CHILDACTIVITY, R.id.RM_CHILDACTIVITY
                , downExcludeViews, upExcludeViews);

        // スライドバーのボタンにリスナーを設定する

        ViewGroup group = (ViewGroup) findViewById(R.id.RM_SLIDEBAR_LAYOUT);
        // The slide bar is two levels deep: each child ViewGroup wraps a button, and only the
        // first Button in each wrapper gets the shared listener.
        for (int index = 0, size = group.getChildCount(); index < size; index++) {
            if (group.getChildAt(index) instanceof ViewGroup) {
                ViewGroup cgroup = (ViewGroup) group.getChildAt(index);
                for (int cindex = 0, csize = cgroup.getChildCount(); cindex < csize; cindex++) {
                    if (cgroup.getChildAt(cindex) instanceof Button) {
                        // スライドバーボタン共通のリスナーを設定する
                        cgroup.getChildAt(cindex).setOnClickListener(new SlideBarClick());
                        break;
                    }
                }
            }
        }

        // 全Viewの効果音を無効にする
        for (Field field : R.id.class.getFields()) {
            // Same sweep as elsewhere: each R.id field is tried as a view ID; null lookups are
            // skipped and read failures only printed.
            try {
                View v = findViewById(field.getInt(null));
                if (null != v) {
                    v.setSoundEffectsEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.out(CLASS_NAME, "onCreate");
    }

    @Override
    protected void onPostCreate(final Bundle bundle) {
        LogUtil.in(CLASS_NAME, "onPostCreate", "bundle = %s", bundle);
        super.onPostCreate(bundle);
        // The slide bar may not be laid out yet, so this checks every 200 ms for a visible scroll
        // view with a bottom edge above 0 and then scrolls it fully right once. count starts at 10
        // and drops on each miss; after 10 misses, the run with count 0 does nothing and stops
        // reposting.
        new Handler().postDelayed(new Runnable() {
            private int count = 10;
            @Override
            public void run() {
                HorizontalScrollView scroll = (HorizontalScrollView) findViewById(R.id.RM_SLIDEBAR_VIEW);
                if (0 != count) {
                    if (scroll.getVisibility() == View.VISIBLE
                                      && scroll.getBottom() > 0) {
                        LogUtil.v(CLASS_NAME, "onPostCreate", "::run[%d] Rect exist.", count);
                        scroll.fullScroll(View.FOCUS_RIGHT);
                    } else {
                        LogUtil.v(CLASS_NAME, "onPostCreate", "::run[%d] Rect nothing.", count);
                        --count;
                        new Handler().postDelayed(this, 200);
                    }
                }
            }
        }, 200);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        // Only RESULT_OK from DeviceSelect returns the child area to channel select.
        case IpRemoconActivityCode.REQUEST_CODE_DEVICESELECT:
            if (RESULT_OK == resultCode) {
                // スライドバーのチャンネル選択ボタンの選択状態を変更
                changeChildActivity(R.id.RM_SLIDEBAR_ID_CHSELECTNUM, null);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        LogUtil.in(CLASS_NAME, "onResume");
        super.onResume();

        // MemUsage
        if (LogUtil.getLogLevel() == LogUtil.VERBOSE) {
            // Figures are logged in KB by integer division, e.g. 8388608 bytes becomes 8192; used
            // memory is total minus free.
            Runtime runtime = Runtime.getRuntime();
            LogUtil.v(CLASS_NAME, "onResume", "totalMemory[KB] = %-5d", (int) (runtime.totalMemory()      / 1024L));
            LogUtil.v(CLASS_NAME, "onResume", "freeMemory [KB] = %-5d", (int) (runtime.freeMemory()       / 1024L));
            LogUtil.v(CLASS_NAME, "onResume", "usedMemory [KB] = %-5d", (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024L));
            LogUtil.v(CLASS_NAME, "onResume", "maxMemory  [KB] = %-5d", (int) (runtime.maxMemory()       / 1024L));
        }

    }

    @Override
    protected void onPause() {
        LogUtil.in(CLASS_NAME, "onPause");

        super.onPause();
    }

    /** 指定の画面へ遷移する.
     * @param resid ID
     * @param bundle Activity起動時、同時に渡したいデータ 無い場合null
     */
    public void changeChildActivity(final int resid, final Bundle bundle) {
        // When isScreenTransition refuses, nothing changes: no selection update, no scrolling, and
        // the hosted child stays.
        LogUtil.vin(CLASS_NAME, "changeChildActivity", "resid=%d", resid);

        // 画面遷移可能な状態か判定
        if ( this.isScreenTransition(resid) ) {

            // ソフトキーボードを隠す
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            // getCurrentFocus is null when no view holds focus; the keyboard is hidden using the
            // focused view's window token, so the call is skipped without one.
            if (null != this.getCurrentFocus()) {
                inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            }

            HorizontalScrollView scroll = (HorizontalScrollView) findViewById(R.id.RM_SLIDEBAR_VIEW);
            Rect scrollRect = new Rect();
            // This is the visible part of the scroll content in its own coordinates, compared
            // below with each wrapper's hit rectangle in the layout's coordinates.
            scroll.getLocalVisibleRect(scrollRect);

            ViewGroup group = (ViewGroup) findViewById(R.id.RM_SLIDEBAR_LAYOUT);
            for (int index = 0, size = group.getChildCount(); index < size; index++) {
                if (group.getChildAt(index) instanceof ViewGroup) {
                    ViewGroup cgroup = (ViewGroup) group.getChildAt(index);
                    for (int cindex = 0, csize = cgroup.getChildCount(); cindex < csize; cindex++) {
                        if (cgroup.getChildAt(cindex) instanceof Button) {
                            View view = cgroup.getChildAt(cindex);
                            // Each wrapper's button is selected when its ID equals resid and
                            // deselected otherwise, so only the matching button ends up selected.
                            if (resid == view.getId()) {
                                view.setSelected(true);
                                Rect outRect = new Rect();
                                cgroup.getHitRect(outRect);
                                LogUtil.v(CLASS_NAME, "changeChildActivity", "%s %b", outRect, scrollRect.contains(outRect));
                                // If the matching wrapper is not fully visible, the bar pages one
                                // page toward it: right when its index is past half the wrapper
                                // count, left otherwise. With 8 wrappers, index 5 exceeds 8/2 = 4
                                // and pages right; index 4 pages left.
                                if (!scrollRect.contains(outRect)) {
                                    if (index > (size / 2)) {
                                        scroll.pageScroll(View.FOCUS_RIGHT);
                                    } else {
                                        scroll.pageScroll(View.FOCUS_LEFT);
                                    }
                                }
                            } else {
                                view.setSelected(false);
                            }
                            // Only the first Button of each wrapper is considered, matching how
                            // listeners are attached in onCreate.
                            break;    // stop
                        }
                    }
                }
            }

            // ChildActivityInfo.search maps the button ID to the child for the switchable area;
            // the base panel container is not touched.
            setChildActivity(R.id.RM_CHILDACTIVITY, ChildActivityInfo.search(resid), bundle);
            LogUtil.vout(CLASS_NAME, "changeChildActivity");
        } else {
            LogUtil.vout(CLASS_NAME, "changeChildActivity", "isScreenTransition  false.");
        }
    }

    /**
     * ChildActivityを設定する.
     * @param targetGroup 差替対象のアクティビティ
     * @param select 変更するChildActivity
     * @param bundle 遷移先に渡すデータ
     */
    private void setChildActivity(final int targetGroup, final ChildActivityInfo select, final Bundle bundle) {
        LocalActivityManager mgr = getLocalActivityManager();
        ViewGroup childactivity = (ViewGroup) findViewById(targetGroup);
        // The container's ID as a string is its key in the LocalActivityManager, so each container
        // hosts one activity at a time under its own key.
        String targetID = String.valueOf(targetGroup);

        // すでに表示されているActivityを保存する
        Activity nowActivity = mgr.getActivity(targetID);
        if (nowActivity != null) {
            ChildActivityInfo nowChildInfo = ChildActivityInfo.search(nowActivity.getClass());
            // Choosing the child already shown returns early, keeping its running instance and
            // state.
            if (nowChildInfo == select) {
                LogUtil.vout(CLASS_NAME, "setChildActivity", "now displayed is select[%s]. Nothing to do.", select);
                return;
            }
            // The Bundle from mgr.saveInstanceState is stored under the outgoing child's entry and
            // comes back as extras the next time that child is chosen.
            childStates.put(nowChildInfo, mgr.saveInstanceState());
        }

        // 新しいActivityを起動する
        Intent intent = new Intent(getBaseContext(), select.getClas());

        // BundleからActivityを超えるデータを取り出して
        // 遷移先Activityに渡す
        Bundle beforeData = childStates.get(select);
        // A child's first visit has no stored Bundle; later visits receive the stored one.
        if (beforeData != null) {
            intent.putExtras(beforeData);
        }

        // BundleからActivityを超えないデータを取り出して
        // 遷移先Activityに渡す
        if (bundle != null) {
            // Only the AppState entry of the caller's bundle is copied into the intent; its other
            // keys are not passed on.
            intent.putExtra(
                            IpcServiceWrapper.AppState.getKey(),
                            bundle.getSerializable(IpcServiceWrapper.AppState.getKey())
                            );
        }

        // Starting under the same key replaces the activity hosted there. Its decor view is then
        // tagged with the key and swapped into the container, and the container takes focus.
        Window window = mgr.startActivity(targetID, intent);
        View child = window.getDecorView();
        child.setTag(targetID);
        childactivity.removeAllViews();
        childactivity.addView(child);
        childactivity.requestFocus();
    }

    /**
     * 画面遷移可否判定.
     * @param resid	遷移先ID
     * @return	結果
     */
    private boolean isScreenTransition(final int resid) {
        // Any ID other than link control is allowed without a check.
        boolean value = true;

        switch ( resid ) {
        case R.id.RM_SLIDEBAR_ID_LINKCTRL:			// リンクコントロール
            // 現在の入力機器のパネル種別で判定する
            InputDevice device = null;
            try {
                IpcServiceWrapper ipcServiceWrapper = this.mediator.getIpcServiceWrapper();
                device = ipcServiceWrapper.sendCurrentInputDevice();
            } catch (IpRemoconException e) {
                LogUtil.e(CLASS_NAME, "isScreenTransition", "IpRemoconException");
            }
            if ( device != null ) {
                // Link control needs a current device whose panel is RECORDER, USB_HDD, VOD or
                // K_TAI; OTHER, any other panel, a failed lookup or a null device refuses it.
                switch ( device.getPanel() ) {
                case RECORDER :
                case USB_HDD :
                case VOD :
                case K_TAI :
                    break;
                case OTHER :		// Other Panel.
                default :
                    value = false;
                    break;
                }
            } else {
                LogUtil.e(CLASS_NAME, "isScreenTransition", "device == null");
                value = false;
            }
            // 遷移不可の場合はエラーポップアップを表示する
            if (!value) {
                new NotUsePopupErrorDialog(this, false);
            }
            break;

        default:
            break;
        }
        return value;
    }

    /** スライドバーボタン共通のリスナー.
     */
    private class SlideBarClick implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            LogUtil.in(CLASS_NAME, "onClick", "v.getID() : 0x%x", v.getId());
            // The button's own ID is the transition target, with no extra data.
            changeChildActivity(v.getId(), null);
        }

    }

    /** オプションメニュー生成
     * @return true 表示
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.rm_menu, menu);

        // Debug items are added on top of the normal menu only when CheckUtil reports this package
        // as debuggable.
        if ( CheckUtil.isDebugable(this) ) {
            getMenuInflater().inflate(R.menu.rm_debug_menu, menu);
        }

        return true;
    }

    /** オプションメニュー選択.
     * @param item
     * @return true 動作完了 false 動作失敗
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;

        switch ( item.getItemId() ) {
        case R.id.SP_SETTING:	// リモコン設定
            result = true;
            Intent intentPreference = new Intent(this, SettingPreference.class);
            // REORDER_TO_FRONT brings an existing settings activity forward instead of stacking a
            // new one.
            intentPreference.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intentPreference);
            break;
        case R.id.OP_START_CI: // 文字入力呼び出し
            result = true;
            // Character input is opened through the application dispatcher with a new
            // CharacterInputData.
            mediator.doActionExecByResID(R.id.WP_NOTIFY_INPUTPAD_ON, new CharacterInputCreateExecImpl.CharacterInputData());
            break;
        case R.id.OP_START_AQUOS: // 機器選択
            result = true;
            Intent intentDevice = new Intent(this, DeviceSelect.class);
            // The parent extra names this screen to DeviceSelect; the result arrives in
            // onActivityResult under REQUEST_CODE_DEVICESELECT.
            intentDevice.putExtra("parent", "IpRemoconMain");
            intentDevice.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intentDevice, IpRemoconActivityCode.REQUEST_CODE_DEVICESELECT);
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        LogUtil.in(CLASS_NAME, "onCreateDialog");

        return CommonDialogUtil.onCreateDialog(this, id, args);
    }

    /**
     * 機器選択画面を起動する。
     * @param bundle
     */
    @Override
    public void startDeviceSelect(final Bundle bundle) {
        // ソフトキーボードを隠す
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        if (null != this.getCurrentFocus()) {
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }

        Intent intentDevice = new Intent(this, DeviceSelect.class);
        intentDevice.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Unlike the menu path, no parent extra is set; if a bundle is given, only its
        // IpRemoconException-keyed entry is forwarded.
        if (null != bundle) {
            intentDevice.putExtra(IpRemoconException.getKey(),
                    bundle.getSerializable(IpRemoconException.getKey()));
        }

        // It uses the same request code as the menu path, so RESULT_OK from either path returns
        // the child area to channel selection.
        startActivityForResult(intentDevice, IpRemoconActivityCode.REQUEST_CODE_DEVICESELECT);
    }
}
