/*
 * Builds a remote-control panel whose buttons and surrounding frames are shown, hidden or
 * collapsed according to a panel type, and sends presses to the application. onCreate inflates the
 * layout and reads an optional AppState from the launching Intent. It then calls hasCreatedButton,
 * which asks IpcServiceWrapper for the current InputDevice and takes the panel type from the
 * AppState if one is given, otherwise from the device. That type is stored in mType, which onClick
 * and onMoveEnd both need before they pass the view's ID to IpRemoconApp.doActionExecByResID.
 * Listeners are attached only to controls set to VISIBLE, and notifyAppState rebuilds the panel
 * for every state other than NORMAL.
 */
package jp.co.welrirel.android.ipremocon.act;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.Serializable;
import java.lang.reflect.Field;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.activity.CommonActivity;
import jp.co.welrirel.android.ipremocon.common.dialog.CommonDialogUtil;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.extensionview.OnMoveEndListener;
import jp.co.welrirel.android.ipremocon.common.extensionview.SlideImageView;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.InputDevice;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper.AppState;

/**
 * ファミリンクコントロールのActivityクラスです。
 */
public class FamilinkControl extends CommonActivity implements OnMoveEndListener {

    /**
     * Tag passed to every LogUtil call in this class.
     */
    private static final String CLASS_NAME = LogUtil.getClassName(FamilinkControl.class);

    /**
     * 電源ボタン
     */
    private static final int ID_POWER =
        R.id.FC_ID_POWER_SLIDEIMGVIEW;

    /**
     * 機器選択/IP機器ボタン
     */
    private static final int ID_SELECT_DEVICE =
        R.id.FC_ID_SELECT_DEVICE;

    /**
     * ファミリンクボタン
     */
    private static final int ID_FAMILINK =
        R.id.FC_ID_FAMILINK;

    /**
     * 番組表ボタン
     */
    private static final int ID_PROGRAM =
        R.id.FC_ID_PROGRAM;

    /**
     * 機器メニューボタン
     */
    private static final int ID_TVMENU =
        R.id.FC_ID_TVMENU;

    /**
     * 録画リスト/録画済みリストボタン
     */
    private static final int ID_RECFILE_LIST =
        R.id.FC_ID_RECFILE_LIST;

    /**
     * 早戻しボタン
     */
    private static final int ID_FAST_BACKWARD =
        R.id.FC_ID_FAST_BACKWARD;

    /**
     * 再生ボタン
     */
    private static final int ID_PLAY =
        R.id.FC_ID_PLAY;

    /**
     * 早送りボタン
     */
    private static final int ID_FAST_FORWARD =
        R.id.FC_ID_FAST_FORWARD;

    /**
     * 前へボタン
     */
    private static final int ID_PREVIOUS =
        R.id.FC_ID_PREVIOUS;

    /**
     * 一時停止ボタン
     */
    private static final int ID_PAUSE =
        R.id.FC_ID_PAUSE;

    /**
     * 次へボタン
     */
    private static final int ID_NEXT =
        R.id.FC_ID_NEXT;

    /**
     * 10秒戻るボタン
     */
    private static final int ID_BACKWARD_10SEC =
        R.id.FC_ID_BACKWARD_10SEC;

    /**
     * 停止ボタン
     */
    private static final int ID_STOP =
        R.id.FC_ID_STOP;

    /**
     * 30秒進むボタン
     */
    private static final int ID_FORWARD_30SEC =
        R.id.FC_ID_FORWARD_30SEC;

    /**
     * 録画画質ボタン
     */
    private static final int ID_REC_QUALITY =
        R.id.FC_ID_REC_QUALITY;

    /**
     * 録画ボタン
     */
    private static final int ID_RECORDING =
        R.id.FC_ID_RECORDING;

    /**
     * 録画停止ボタン
     */
    private static final int ID_RECSTOP =
        R.id.FC_ID_RECSTOP;

    /**
     * 番組表ボタンベース
     */
    private static final int ID_BASE_PROGRAM =
        R.id.FC_ID_BASE_PROGRAM;

    /**
     * 機器メニューベース
     */
    private static final int ID_BASE_TVMENU =
        R.id.FC_ID_BASE_TVMENU;

    /**
     * 録画リスト/録画済みリストボタン/周りフレーム
     */
    private static final int ID_BASE_RECLIST =
        R.id.FC_ID_BASE_RECLIST;

    /**
     * 10秒戻るボタン/周りフレーム
     */
    private static final int ID_BASE_10SEC =
        R.id.FC_ID_BASE_10SEC;

    /**
     * 30秒進むボタン/周りフレーム
     */
    private static final int ID_BASE_30SEC =
        R.id.FC_ID_BASE_30SEC;

    /**
     * 録画画質ボタン/周りフレーム
     */
    private static final int ID_BASE_RECQUALITY =
        R.id.FC_ID_BASE_RECQUALITY;

    /**
     * 録画ボタン/周りフレーム
     */
    private static final int ID_BASE_RECSTART =
        R.id.FC_ID_BASE_RECSTART;

    /**
     * 録画停止ボタン/周りフレーム
     */
    private static final int ID_BASE_RECSTOP =
        R.id.FC_ID_BASE_RECSTOP;

    /**
     * 機器名称(シングルライン用)ベース(枠)
     */
    private static final int ID_BASE_DEVICENANE_SINGLE =
        R.id.FC_ID_BASE_DEVICENAME_SINGLELINE;

    /**
     * 機器名称(マルチライン用)ベース(枠)
     */
    private static final int ID_BASE_DEVICENANE_MULTI =
        R.id.FC_ID_BASE_DEVICENAME_MULTILINE;

    /**
     * パネルタイプ
     */
    private InputDevice.PanelType mType = null;

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        LogUtil.in(CLASS_NAME, "onCreate");

        // The Activity contract requires super.onCreate to run before the layout is set and views
        // are looked up.
        super.onCreate(savedInstanceState);

        // Viewの表示設定
        setContentView(R.layout.fc_activity);

        // AppStateを設定
        AppState appState = null;
        // The extra is read as a plain Serializable and checked with instanceof. A missing extra
        // (null) or a value of another type leaves appState null, and hasCreatedButton then falls
        // back to the device's own panel type.
        Serializable serial = getIntent()
                .getSerializableExtra(IpcServiceWrapper.AppState.getKey());
        if (serial instanceof IpcServiceWrapper.AppState) {
            appState = (AppState) serial;
        }

        // InputDeviceからButtonの表示設定
        if (!hasCreatedButton(appState)) {
            // A failed build is only logged and the activity stays open. If the device query
            // failed or returned no device, mType stays null, and every later click or slide is
            // logged and ignored.
            LogUtil.e(CLASS_NAME, "onCreate", "Not create");
        }

        // 全Viewの効果音を無効化
        // Walks every public static field of R.id, which covers all IDs in the app, not just this
        // layout. findViewById returns null for IDs missing from fc_activity, so those are
        // skipped.
        for (Field field : R.id.class.getFields()) {
            try {
                // getInt(null) reads the static field's value, which is the resource ID to look
                // up.
                View view = findViewById(field.getInt(null));
                if (view != null) {
                    // Stops the system click sound for each view that this layout actually
                    // contains.
                    view.setSoundEffectsEnabled(false);
                }
            } catch (Exception e) {
                // A reflection failure on one field is printed, and the loop goes on with the next
                // field.
                e.printStackTrace();
            }
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        // mType is set only by hasCreatedButton, so null here means no panel type was ever chosen.
        if (mType == null) {
            LogUtil.e(CLASS_NAME, "onClick", "PanelType = null");
        } else {
            // getParent returns the hosting Activity only when this one is embedded as a child.
            // Clicks are dispatched only under an IpRemoconMain host; otherwise they are dropped
            // without a log.
            Activity act = getParent();
            if (act instanceof IpRemoconMain) {
                // The clicked view's resource ID, together with mType, tells IpRemoconApp which
                // command to run.
                int id = v.getId();
                ((IpRemoconApp) this.getApplication()).doActionExecByResID(this, id, mType);
            }
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.welrirel.android.ipremocon.common.extensionview.OnMoveEndListener#onMoveEnd(
     * android.view.View)
     */
    @Override
    public void onMoveEnd(View v) {
        // This is reached when the power slide finishes moving, because setPowerSlideInfo
        // registers this activity only while the slide is visible. Unlike onClick, there is no
        // check on the parent activity.
        if (mType == null) {
            LogUtil.e(CLASS_NAME, "onMoveEnd", "PanelType = null");
        } else {
            ((IpRemoconApp) this.getApplication()).doActionExecByResID(this, v.getId(), mType);
        }
    }

    /**
     * Button作成
     *
     * @return true = OK, false = Error
     */
    private boolean hasCreatedButton(final AppState appState) {

        // Stays false on every early exit and becomes true only after a known panel type has been
        // laid out.
        boolean result = false;

        // インスタンスを取得
        IpcServiceWrapper wrapper = IpcServiceWrapper.getInstance();

        // InputDeviceを取得
        InputDevice inputDevice = null;
        try {
            // If the service call throws, the method returns false before mType is touched.
            inputDevice = wrapper.sendCurrentInputDevice();
        } catch (IpRemoconException e) {
            LogUtil.e(CLASS_NAME, "hasCreatedButton", "IpRemoconException");
            return result;
        }

        // With no device, the method logs, returns false and leaves mType unchanged.
        if (inputDevice == null) {
            LogUtil.e(CLASS_NAME, "hasCreatedButton", "InputDevice = NULL");
        } else {
            // A state from the Intent or from notifyAppState takes priority over the panel
            // reported by the device.
            if (appState == null) {
                LogUtil.v(CLASS_NAME, "hasCreatedButton",
                        "appState is null.");
                mType = inputDevice.getPanel();

                // Records which panel type was taken from the device.
                LogUtil.e(CLASS_NAME, "hasCreatedButton", "mType = " + mType);
            } else {
                LogUtil.v(CLASS_NAME, "hasCreatedButton",
                        "appState is not null");
                mType = appState.getPanelType();
            }

            // Every listed case sets all seventeen buttons and all ten base frames. A rebuild from
            // notifyAppState therefore never keeps visibility from an earlier type. GONE removes a
            // view from the layout, while INVISIBLE keeps its space.
            switch (mType) {
            // Recorder layout: the power slide carries the recorder label, the program guide is
            // shown instead of the device menu, and the device name uses the single-line frame.
            case RECORDER:
                // RECORDER用のボタン表示設定
                setPowerSlideInfo(
                        getString(R.string.FC_BUTTON_TITLE_POWER_RECORDER)
                        , View.VISIBLE);
                setButtonInfo(ID_SELECT_DEVICE, View.VISIBLE);
                setButtonInfo(ID_FAMILINK, View.VISIBLE);
                setButtonInfo(ID_PROGRAM, View.VISIBLE);
                setButtonInfo(ID_TVMENU, View.GONE);
                setButtonInfo(ID_RECFILE_LIST, View.VISIBLE);
                setButtonInfo(ID_FAST_BACKWARD, View.VISIBLE);
                setButtonInfo(ID_PLAY, View.VISIBLE);
                setButtonInfo(ID_FAST_FORWARD, View.VISIBLE);
                setButtonInfo(ID_PREVIOUS, View.VISIBLE);
                setButtonInfo(ID_PAUSE, View.VISIBLE);
                setButtonInfo(ID_NEXT, View.VISIBLE);
                setButtonInfo(ID_BACKWARD_10SEC, View.VISIBLE);
                setButtonInfo(ID_STOP, View.VISIBLE);
                setButtonInfo(ID_FORWARD_30SEC, View.VISIBLE);
                setButtonInfo(ID_REC_QUALITY, View.VISIBLE);
                setButtonInfo(ID_RECORDING, View.VISIBLE);
                setButtonInfo(ID_RECSTOP, View.VISIBLE);

                // ボタン周りの設定
                findViewById(ID_BASE_PROGRAM).setVisibility(View.VISIBLE);
                findViewById(ID_BASE_TVMENU).setVisibility(View.GONE);
                findViewById(ID_BASE_RECLIST).setVisibility(View.VISIBLE);
                findViewById(ID_BASE_10SEC).setVisibility(View.VISIBLE);
                findViewById(ID_BASE_30SEC).setVisibility(View.VISIBLE);
                findViewById(ID_BASE_RECQUALITY).setVisibility(View.VISIBLE);
                findViewById(ID_BASE_RECSTART).setVisibility(View.VISIBLE);
                findViewById(ID_BASE_RECSTOP).setVisibility(View.VISIBLE);
                findViewById(ID_BASE_DEVICENANE_SINGLE).setVisibility(
                        View.VISIBLE);
                findViewById(ID_BASE_DEVICENANE_MULTI).setVisibility(
                        View.GONE);
                break;
            // USB HDD layout: the power slide is removed along with its listener, and the device
            // menu replaces the program guide. The record-quality button and frame become
            // INVISIBLE, so they keep their space.
            case USB_HDD:
                // USB_HDD用のボタン表示設定
                setPowerSlideInfo("", View.GONE);
                setButtonInfo(ID_SELECT_DEVICE, View.VISIBLE);
                setButtonInfo(ID_FAMILINK, View.VISIBLE);
                setButtonInfo(ID_PROGRAM, View.GONE);
                setButtonInfo(ID_TVMENU, View.VISIBLE);
                setButtonInfo(ID_RECFILE_LIST, View.VISIBLE);
                setButtonInfo(ID_FAST_BACKWARD, View.VISIBLE);
                setButtonInfo(ID_PLAY, View.VISIBLE);
                setButtonInfo(ID_FAST_FORWARD, View.VISIBLE);
                setButtonInfo(ID_PREVIOUS, View.VISIBLE);
                setButtonInfo(ID_PAUSE, View.VISIBLE);
                setButtonInfo(ID_NEXT, View.VISIBLE);
                setButtonInfo(ID_BACKWARD_10SEC, View.VISIBLE);
                setButtonInfo(ID_STOP, View.VISIBLE);
                setButtonInfo(ID_FORWARD_30SEC, View.VISIBLE);
                setButtonInfo(ID_REC_QUALITY, View.INVISIBLE);
                setButtonInfo(ID_RECORDING, View.VISIBLE);
                setButtonInfo(ID_RECSTOP, View.VISIBLE);

                // ボタン周りの設定
                findViewById(ID_BASE_PROGRAM).setVisibility(View.GONE);
                findViewById(ID_BASE_TVMENU).setVisibility(View.VISIBLE);
                findViewById(ID_BASE_RECLIST).setVisibility(View.VISIBLE);
                findViewById(ID_BASE_10SEC).setVisibility(View.VISIBLE);
                findViewById(ID_BASE_30SEC).setVisibility(View.VISIBLE);
                findViewById(ID_BASE_RECQUALITY).setVisibility(View.INVISIBLE);
                findViewById(ID_BASE_RECSTART).setVisibility(View.VISIBLE);
                findViewById(ID_BASE_RECSTOP).setVisibility(View.VISIBLE);
                findViewById(ID_BASE_DEVICENANE_SINGLE).setVisibility(
                        View.VISIBLE);
                findViewById(ID_BASE_DEVICENANE_MULTI).setVisibility(View.GONE);
                break;
            // Player layout: the power slide carries the player label, and every recording control
            // is INVISIBLE. The recording-list frame is GONE, and the device name moves to the
            // multi-line frame.
            case VOD:
                // VOD用のボタン表示設定
                setPowerSlideInfo(
                        getString(R.string.FC_BUTTON_TITLE_POWER_PLAYER)
                        , View.VISIBLE);
                setButtonInfo(ID_SELECT_DEVICE, View.VISIBLE);
                setButtonInfo(ID_FAMILINK, View.VISIBLE);
                setButtonInfo(ID_PROGRAM, View.INVISIBLE);
                setButtonInfo(ID_TVMENU, View.GONE);
                setButtonInfo(ID_RECFILE_LIST, View.INVISIBLE);
                setButtonInfo(ID_FAST_BACKWARD, View.VISIBLE);
                setButtonInfo(ID_PLAY, View.VISIBLE);
                setButtonInfo(ID_FAST_FORWARD, View.VISIBLE);
                setButtonInfo(ID_PREVIOUS, View.VISIBLE);
                setButtonInfo(ID_PAUSE, View.VISIBLE);
                setButtonInfo(ID_NEXT, View.VISIBLE);
                setButtonInfo(ID_BACKWARD_10SEC, View.VISIBLE);
                setButtonInfo(ID_STOP, View.VISIBLE);
                setButtonInfo(ID_FORWARD_30SEC, View.VISIBLE);
                setButtonInfo(ID_REC_QUALITY, View.INVISIBLE);
                setButtonInfo(ID_RECORDING, View.INVISIBLE);
                setButtonInfo(ID_RECSTOP, View.INVISIBLE);

                // ボタン周りの設定
                findViewById(ID_BASE_PROGRAM).setVisibility(View.INVISIBLE);
                findViewById(ID_BASE_TVMENU).setVisibility(View.INVISIBLE);
                findViewById(ID_BASE_RECLIST).setVisibility(View.GONE);
                findViewById(ID_BASE_10SEC).setVisibility(View.VISIBLE);
                findViewById(ID_BASE_30SEC).setVisibility(View.VISIBLE);
                findViewById(ID_BASE_RECQUALITY).setVisibility(View.INVISIBLE);
                findViewById(ID_BASE_RECSTART).setVisibility(View.INVISIBLE);
                findViewById(ID_BASE_RECSTOP).setVisibility(View.INVISIBLE);
                findViewById(ID_BASE_DEVICENANE_SINGLE).setVisibility(
                        View.GONE);
                findViewById(ID_BASE_DEVICENANE_MULTI).setVisibility(
                        View.VISIBLE);
                break;
            // Handset layout: like the player layout, but the 10-second and 30-second skip buttons
            // and frames are also hidden. The device name uses the single-line frame.
            case K_TAI:
                // ケータイ用のボタン表示設定
                setPowerSlideInfo(getString(R.string.FC_BUTTON_TITLE_POWER_K_TAI)
                        , View.VISIBLE);
                setButtonInfo(ID_SELECT_DEVICE, View.VISIBLE);
                setButtonInfo(ID_FAMILINK, View.VISIBLE);
                setButtonInfo(ID_PROGRAM, View.INVISIBLE);
                setButtonInfo(ID_TVMENU, View.GONE);
                setButtonInfo(ID_RECFILE_LIST, View.INVISIBLE);
                setButtonInfo(ID_FAST_BACKWARD, View.VISIBLE);
                setButtonInfo(ID_PLAY, View.VISIBLE);
                setButtonInfo(ID_FAST_FORWARD, View.VISIBLE);
                setButtonInfo(ID_PREVIOUS, View.VISIBLE);
                setButtonInfo(ID_PAUSE, View.VISIBLE);
                setButtonInfo(ID_NEXT, View.VISIBLE);
                setButtonInfo(ID_BACKWARD_10SEC, View.INVISIBLE);
                setButtonInfo(ID_STOP, View.VISIBLE);
                setButtonInfo(ID_FORWARD_30SEC, View.INVISIBLE);
                setButtonInfo(ID_REC_QUALITY, View.INVISIBLE);
                setButtonInfo(ID_RECORDING, View.INVISIBLE);
                setButtonInfo(ID_RECSTOP, View.INVISIBLE);

                // ボタン周りの設定
                findViewById(ID_BASE_PROGRAM).setVisibility(View.INVISIBLE);
                findViewById(ID_BASE_TVMENU).setVisibility(View.INVISIBLE);
                findViewById(ID_BASE_RECLIST).setVisibility(View.GONE);
                findViewById(ID_BASE_10SEC).setVisibility(View.INVISIBLE);
                findViewById(ID_BASE_30SEC).setVisibility(View.INVISIBLE);
                findViewById(ID_BASE_RECQUALITY).setVisibility(View.INVISIBLE);
                findViewById(ID_BASE_RECSTART).setVisibility(View.INVISIBLE);
                findViewById(ID_BASE_RECSTOP).setVisibility(View.INVISIBLE);
                findViewById(ID_BASE_DEVICENANE_SINGLE).setVisibility(
                        View.VISIBLE);
                findViewById(ID_BASE_DEVICENANE_MULTI).setVisibility(View.GONE);
                break;
            // For any other type, no view is changed and false is returned. mType keeps the
            // unmatched value, so clicks are still dispatched with it.
            default:
                LogUtil.e(CLASS_NAME, "hasCreatedButton", "Not PanelType");
                return result;
            }

            // Both name views receive the device name whichever frame is visible, so a change of
            // panel type only has to toggle the two frames.
            TextView text = (TextView) findViewById(R.id.FC_ID_DEVICE_NAME_SINGLE);
            if (text != null) {
                text.setText(inputDevice.getDeviceName());
            }
            text = (TextView) findViewById(R.id.FC_ID_DEVICE_NAME_MULTI);
            if (text != null) {
                text.setText(inputDevice.getDeviceName());
            }
            result = true;
        }

        return result;
    }

    /**
     * 電源スライドボタン情報設定
     *
     * @param name
     *            機器名
     * @param visibility
     *            表示状態
     */
    private void setPowerSlideInfo(final String name, final int visibility) {
        // The view with ID_POWER must be a SlideImageView in fc_activity for this cast to succeed.
        SlideImageView siv = (SlideImageView) findViewById(ID_POWER);
        // Only a visible slide gets this activity as its move-end listener. Hiding it clears the
        // listener, so a hidden slide cannot trigger onMoveEnd.
        if (visibility == View.VISIBLE) {
            // The label text is written only when the slide is shown, so the empty name passed for
            // the USB HDD type is never applied.
            TextView titlTextView = (TextView) findViewById(R.id.FC_ID_POWER_SLIDE_NAME);
            titlTextView.setText(name);

            siv.setOnMoveEndListener(this);
        } else {
            siv.setOnMoveEndListener(null);
        }
        siv.setVisibility(visibility);
    }

    /**
     * ボタン情報設定
     *
     * @param buttonID
     *            ボタンID
     * @param visibility
     *            表示状態
     */
    private void setButtonInfo(final int buttonID, final int visibility) {
        // Each ID passed in must name a Button in fc_activity; a missing view would make
        // setVisibility throw a NullPointerException.
        Button btn = (Button) findViewById(buttonID);
        btn.setVisibility(visibility);
        // Both INVISIBLE and GONE clear the click listener, so only visible buttons can reach
        // onClick.
        if (visibility == View.VISIBLE) {
            btn.setOnClickListener(this);
        } else {
            btn.setOnClickListener(null);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onCreateDialog(int, android.os.Bundle)
     */
    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {

        LogUtil.in(CLASS_NAME, "onCreateDialog");
        // Every dialog requested by ID is built by CommonDialogUtil, with this activity as its
        // context.
        return CommonDialogUtil.onCreateDialog(this, id, args);
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.welrirel.android.ipremocon.common.activity.CommonActivity#notifyAppState
     * (jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper.AppState)
     */
    @Override
    public void notifyAppState(final AppState state) {
        LogUtil.in(CLASS_NAME, "notifyAppState");

        // NORMAL is left to CommonActivity. Any other state is treated as a panel selector:
        // hasCreatedButton takes its panel type from the state, and its boolean result is ignored
        // here.
        if (state == AppState.NORMAL) {
            // サービスの状態が正常状態の場合は親クラスの処理に委譲
            super.notifyAppState(state);
        } else {
            hasCreatedButton(state);
        }

        LogUtil.out(CLASS_NAME, "notifyAppState");
    }

}
