/*
 * Provides a channel up/down screen with buttons for terrestrial, BS and CS broadcasts and for the
 * program list. The up and down images each go to a LongPressDetector, whose ChannelControl sends
 * CHANNEL_UP or CHANNEL_DOWN through the application's doActionExecByResID on tap and on repeated
 * long press. Ordinary clicks go to onClick, which picks an input by view id and sends it through
 * the same call, passing this activity and the view's id. The detectors are created in onCreate
 * and purged in onPause, so onCreate must run first.
 */
package jp.co.welrirel.android.ipremocon.act;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.KeyFocusRequestOnChild;
import jp.co.welrirel.android.ipremocon.common.activity.CommonActivity;
import jp.co.welrirel.android.ipremocon.common.dialog.CommonDialogUtil;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.touch.LongPressDetector;
import jp.co.welrirel.android.ipremocon.common.touch.OnLongPressListener;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

public class ChSelectUpDown extends CommonActivity {

    /** Log 用クラス名. */
    private static final String CLASS_NAME = LogUtil.getClassName(ChSelectUpDown.class);
    /**
     * Maps each broadcast button id to its broadcast type; it is filled once in the static block
     * and read in onClick.
     */
    private static final Map<Integer, IpcServiceWrapper.BroadcastType> broadcastType;
    static {
        Map<Integer, IpcServiceWrapper.BroadcastType> tmp = new LinkedHashMap<Integer, IpcServiceWrapper.BroadcastType>();
        tmp.put(R.id.CU_ID_BUTTON_TERRESTRIAL, IpcServiceWrapper.BroadcastType.TERRESTRIAL);
        tmp.put(R.id.CU_ID_BUTTON_BS, IpcServiceWrapper.BroadcastType.BS);
        tmp.put(R.id.CU_ID_BUTTON_CS, IpcServiceWrapper.BroadcastType.CS);
        broadcastType = tmp;
    }

    /** ハンドラ. */
    private Handler handler;
    private LongPressDetector cu_up;
    private LongPressDetector cu_dw;

    /**
     * The same 1500 ms long-press time is passed to both detectors.
     */
    private final int interbal = 1500; // ms LongPressDetectorの長押し判定時間

    /*
     * (非 Javadoc)
     * @see jp.co.welrirel.android.ipremocon.common.activity.CommonActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.in(CLASS_NAME, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cu_activity);

        // Handlerを生成します。
        handler = new Handler();

        // チャンネルボタンに長押し対応します。
        cu_up = new LongPressDetector(this, new ChannelControl(this), findViewById(R.id.CU_ID_IMAGE_UP), interbal);
        cu_dw = new LongPressDetector(this, new ChannelControl(this), findViewById(R.id.CU_ID_IMAGE_DOWN), interbal);

        // ボタンのクリックリスナーを設定します。
        findViewById(R.id.CU_ID_BUTTON_PROGRAM_LIST).setOnClickListener(this);
        findViewById(R.id.CU_ID_BUTTON_TERRESTRIAL).setOnClickListener(this);
        findViewById(R.id.CU_ID_BUTTON_BS).setOnClickListener(this);
        findViewById(R.id.CU_ID_BUTTON_CS).setOnClickListener(this);
        
        
        // FocusDown、FocusUp を設定
        ArrayList<Integer> next = new ArrayList<Integer>();
        // The next list holds the down image, and the prev list holds the four buttons; both go to
        // KeyFocusRequestOnChild together with the slide bar layout and base control panel ids.
        next.add(R.id.CU_ID_IMAGE_DOWN);
        ArrayList<Integer> prev = new ArrayList<Integer>();
        prev.add(R.id.CU_ID_BUTTON_TERRESTRIAL);
        prev.add(R.id.CU_ID_BUTTON_BS);
        prev.add(R.id.CU_ID_BUTTON_CS);
    	prev.add(R.id.CU_ID_BUTTON_PROGRAM_LIST);
        new KeyFocusRequestOnChild(this, R.id.RM_SLIDEBAR_LAYOUT, R.id.RM_BASECTRL_PANEL, next, prev);
        
        

        // サウンドをなくす
        for (Field field : R.id.class.getFields()) {
            try {
                // getInt(null) reads each static id as an int. Ids not in this layout give null
                // views, and any exception is printed and skipped.
                View v = findViewById(field.getInt(null));
                if (v != null) {
                    v.setSoundEffectsEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Both detectors from onCreate are purged on every pause; a pause before onCreate would
        // find them null.
        cu_up.purge();
        cu_dw.purge();
    }

    @Override
    public void onClick(View v) {

        // Stays null for any id without a case, including the program list button.
        Object input = null;

        switch (v.getId()) {

        // 地上放送、BS放送、CS放送ボタン押下
        case R.id.CU_ID_BUTTON_TERRESTRIAL:
        case R.id.CU_ID_BUTTON_BS:
        case R.id.CU_ID_BUTTON_CS:
            // The broadcast type is looked up from the static map by the clicked button's id.
            input = broadcastType.get(v.getId());
            // Choosing a broadcast also resets the stored CN_TAB_POSTION preference to the integer
            // resource named by its default.
            SettingPreference.setIntPreference(this, SettingPreference.PreferenceKey.CN_TAB_POSTION, getResources().getInteger(SettingPreference.PreferenceKey.CN_TAB_POSTION.getdefvalue()));
            break;

        // チャンネル切替(アップ)ボタン押下
        case R.id.CU_ID_IMAGE_UP:
            input = IpcServiceWrapper.ChannelChange.CHANNEL_UP;
            break;

        // チャンネル切替(ダウン)ボタン押下
        case R.id.CU_ID_IMAGE_DOWN:
            input = IpcServiceWrapper.ChannelChange.CHANNEL_DOWN;
            break;
        }

        // アクション実行
        ((IpRemoconApp) getApplication()).doActionExecByResID(this, v.getId(), input);
    }

    /**
     * Returns the Handler made in onCreate; it is null before onCreate has run.
     */
    public Handler getHandler() {
        return handler;
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onCreateDialog(int, android.os.Bundle)
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        LogUtil.in(CLASS_NAME, "onCreateDialog");

        return CommonDialogUtil.onCreateDialog(this, id, args);
    }

    // チャンネルの長押し処理
    private static class ChannelControl implements OnLongPressListener {
        private final Activity parent;

        public ChannelControl(Activity parent) {
            this.parent = parent;
        }

        @Override
        public Activity checkActivityRepeatable() {
            // The detector gets the hosting activity from here.
            return parent;
        }

        @Override
        public void onClick(int resid, int position) {

            LogUtil.in(CLASS_NAME, "onClick", "v.getID(0x%x)", resid);
            // The cell position is ignored; only the view id decides the direction.
            doAction(resid, true);
        }

        @Override
        public boolean onTapUp(int resid) {

            LogUtil.in(CLASS_NAME, "onTapUp", "v.getID(0x%x)", resid);
            // The tap is always reported as handled, because doAction always returns true.
            return doAction(resid, true);
        }

        @Override
        public boolean repeateLongPress(int resid, int position) {

            LogUtil.in(CLASS_NAME, "repeateLongPress", "v.getID(0x%x)", resid);
            // A repeated long press sends the same action again each time it fires.
            return doAction(resid, false);
        }

        private boolean doAction(int resid, boolean singleTap) {

            // アクション
            IpcServiceWrapper.ChannelChange input;
            // Any id other than the up image counts as down.
            if (resid == R.id.CU_ID_IMAGE_UP) {
                input = IpcServiceWrapper.ChannelChange.CHANNEL_UP;
            } else {
                input = IpcServiceWrapper.ChannelChange.CHANNEL_DOWN;
            }

            // Actionを実行します。
            IpRemoconApp mediator = (IpRemoconApp) parent.getApplication();
            // The stored activity is passed as the caller, along with the pressed view's id.
            mediator.doActionExecByResID(parent, resid, input);

            return true;
        }
    }
}
