/*
 * Runs as an activity hosted by a parent ActivityGroup and drives the remote's control panel: a
 * power slider, volume up and down buttons, a TV select button and a device name label. It
 * registers as a listener with the IPC service wrapper in onCreate and removes itself in
 * onDestroy. onStart checks Wi-Fi and the IP link, shows the default device's friendly name, and
 * copies the current power state into the application object, which the power slider,
 * changePowerStatus and notifyPowerState all read and write. Each button sends its action through
 * the application's doActionExecByResID. Volume results come back through onComplete and are drawn
 * in a popup that hides itself three seconds after the last change.
 */
package jp.co.welrirel.android.ipremocon.act;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.app.OnSendExist;
import jp.co.welrirel.android.ipremocon.common.KeyFocusRequestOnChild;
import jp.co.welrirel.android.ipremocon.common.activity.CommonActivity;
import jp.co.welrirel.android.ipremocon.common.check.CheckUtil;
import jp.co.welrirel.android.ipremocon.common.dialog.CommonDialogUtil;
import jp.co.welrirel.android.ipremocon.common.dialog.IpLinkErrorDialog;
import jp.co.welrirel.android.ipremocon.common.dialog.IpRemoconExceptionDialog;
import jp.co.welrirel.android.ipremocon.common.dialog.WiFiOffLineDialog;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.extensionview.OnMoveEndListener;
import jp.co.welrirel.android.ipremocon.common.extensionview.SlideImageView;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.touch.LongPressDetector;
import jp.co.welrirel.android.ipremocon.common.touch.OnLongPressListener;
import jp.co.welrirel.android.ipremocon.common.wrapper.DeviceInfo;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcEvent;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper.AppState;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper.PowerState;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper.UpdateInfo;
import jp.co.welrirel.android.ipremocon.logic.ActionExecFactory;

/**
 * 制御パネル画面の基本パネルです。
 */
public class BaseControlPanel extends Activity implements
        OnMoveEndListener, IpcEvent, View.OnClickListener, OnSendExist {
    /**
     * クラス名.
     */
    private static final String CLASS_NAME = LogUtil.getClassName(BaseControlPanel.class);

    /**
     * Implemented by the parent activity. Tapping the device name calls startDeviceSelect(null) on
     * the parent only if the parent implements this; otherwise the tap does nothing.
     */
    public interface DeviceSelectStarter {
        void startDeviceSelect(Bundle extras);
    }

    /**
     * 音量ボタン用の長押し検知を行う.
     */
    private LongPressDetector volumechange;

    /**
     * Application object cast to IpRemoconApp. It holds the shared power state and runs every
     * button action by resource ID.
     */
    private IpRemoconApp mediator;

    /**
     * Created in onCreate on the UI thread. Used to run power notifications on that thread and to
     * schedule the volume popup's dismissal.
     */
    private Handler handler;

    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_basectrl_panel);

        mediator = (IpRemoconApp) getApplication();
        handler = new Handler();

        IpcServiceWrapper wrapper = mediator.getIpcServiceWrapper();
        // 通知の監視を開始
        try {
            // Paired with removeListener in onDestroy. If registration fails, the error is only
            // printed and no notifications reach this panel.
            wrapper.addListener(this);
        } catch (IpRemoconException e) {
            e.printStackTrace();
        }

        //電源ボタンの処理
        SlideImageView slideview = (SlideImageView) findViewById(R.id.RM_ID_POWER_SLIDEIMGVIEW);
        slideview.setOnMoveEndListener(this);

        // 音量ボタンの長押し検知の設定.
        volumechange = new LongPressDetector(this, new PlusVolumeControl(this),
                findViewById(R.id.RM_ID_VOLUNME_UP));
        volumechange.setNeedLastTapUp(true);

        // One object handles both click and long click on volume down. Only the click path passes
        // itself as the completion callback, so only single clicks redraw the volume popup.
        MinusVolumeControl minusVolListener = new MinusVolumeControl(this);
        findViewById(R.id.RM_ID_VOLUNME_DOWN).setOnClickListener(
                minusVolListener);
        findViewById(R.id.RM_ID_VOLUNME_DOWN).setOnLongClickListener(
                minusVolListener);

        //ＴＶ選択ボタンの処理
        findViewById(R.id.RM_ID_AQUOSCITY).setOnClickListener(this);

        // 機器名表示部分:タッチで機器選択
        findViewById(R.id.RM_ID_EQUIPMENT_NAME).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Activity parent = getParent();
                        if (parent instanceof DeviceSelectStarter) {
                            // 自分自身(BaseControlPanel)じゃなくて親のActivityが機器選択をハンドルする.
                            ((DeviceSelectStarter) parent).startDeviceSelect(null);
                        }
                    }
                });

        // Down, up and TV select IDs go into next and prev stays empty; both lists go to
        // KeyFocusRequestOnChild with the child container ID as both ID arguments.
        ArrayList<Integer> next = new ArrayList<Integer>();
        next.add(R.id.RM_ID_VOLUNME_DOWN);
        next.add(R.id.RM_ID_VOLUNME_UP);
        next.add(R.id.RM_ID_AQUOSCITY);
        ArrayList<Integer> prev = new ArrayList<Integer>();
        new KeyFocusRequestOnChild(this, R.id.RM_CHILDACTIVITY,
                R.id.RM_CHILDACTIVITY, next, prev);

        // 全てのボタンを対象にボタン音無効化対応
        for (Field field : R.id.class.getFields()) {
            try {
                View v = findViewById((Integer) field.get(null));
                if (v != null) {
                    v.setSoundEffectsEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onStart() {
        LogUtil.in(CLASS_NAME, "onStart");
        super.onStart();

        // Without Wi-Fi, the dialog is shown against the parent activity, and the device name and
        // power image are left as they were.
        if (!CheckUtil.isWifiEnable(this)) {
            LogUtil.d(CLASS_NAME, "onStart", "Activity.finish");
            new WiFiOffLineDialog(getParent());
            return;
        }

        // Stays as the label when no device ID matches the default, for example when the device
        // list is empty.
        String devName = getString(R.string.CMN_STR_DEVICE_NOTFOUND);
        IpcServiceWrapper wrapper = mediator.getIpcServiceWrapper();

        try {
            boolean status = wrapper.getIpLinkStatus();
            if (!status) {
                new IpLinkErrorDialog(this);
                LogUtil.out(CLASS_NAME, "onStart");
                return;
            }

            // Linear search by ID; the first match supplies the friendly name.
            long defDevice = wrapper.getDefaultDevice(); 
            List<DeviceInfo> listdev = wrapper.getDeviceList();
            for (DeviceInfo devinfo : listdev) {
                if (devinfo.getId() == defDevice) {
                    devName = devinfo.getFriendlyName();
                    break;
                }
            }

            // The queried state is stored in the application, where onMoveEnd and notifyPowerState
            // compare against it.
            mediator.setPowerstate(wrapper.sendPowerState());

        } catch (IpRemoconException e) {
            // Any service error shows a dialog on the parent and returns before the name and power
            // image are updated.
            new IpRemoconExceptionDialog(getParent(), e, true);
            LogUtil.out(CLASS_NAME, "onStart");
            return;
        }
        //機器名表示
        TextView equipment = (TextView) findViewById(R.id.RM_ID_EQUIPMENT_NAME);
        equipment.setText(devName);

        //電源ボタンの初期化
        ImageView powimg = (ImageView) findViewById(R.id.RM_ID_POWER_SLIDE_IMG);

        // The power image is enabled only for ON; any other state disables it.
        if (mediator.getPowerstate().equals(PowerState.ON)){
            powimg.setEnabled(true);
        }else {
            powimg.setEnabled(false);
        }

        LogUtil.out(CLASS_NAME, "onStart");
    }

    @Override
    public void onDestroy() {
        LogUtil.in(CLASS_NAME, "onDestroy");
        super.onDestroy();

        IpcServiceWrapper wrapper = mediator.getIpcServiceWrapper();
        try {
            // If removal fails, the error dialog is created with this activity even though it is
            // being destroyed.
            wrapper.removeListener(this);
        } catch (IpRemoconException e) {
            new IpRemoconExceptionDialog(this, e, true);
        }

        // 長押し検知駕籠の解放
        volumechange.purge();

        // ポップアップを消す
        dismissPopupWindow.run();

        //非同期処理のインスタンスの破棄
        mediator.getIpcServiceWrapper().disposeAsyncCall();

        LogUtil.out(CLASS_NAME, "onDestroy");
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        LogUtil.in(CLASS_NAME, "onCreateDialog");
        // Dialog creation by ID is handed entirely to CommonDialogUtil.
        return CommonDialogUtil.onCreateDialog(this, id, args);
    }

    /*
     * (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        LogUtil.in(CLASS_NAME, "onClick", "v.getID(0x%x)", v.getId());
        // Only the TV select button is wired to this listener. The action is chosen by the view's
        // resource ID.
        mediator.doActionExecByResID(this, v.getId());
    }

    // 現在の電源状態を反転させるアクションを実行
    public void onMoveEnd(View v) {
        // The requested state is the opposite of the stored one: ON sends OFF, and any other state
        // sends ON. The stored state is not changed here; onComplete flips it once the action
        // reports a null result.
        synchronized (IpRemoconMain.class) {
            PowerState powerState = mediator.getPowerstate();
            PowerState input = PowerState.ON;
            if (powerState.equals(PowerState.ON)) {
                input = PowerState.OFF;
            }
            mediator.doActionExecByResID(this, v.getId(), input, this);
        }
    }

    /**
     * Toggles rather than assigns: ON becomes OFF with the image disabled, and any other state
     * becomes ON with it enabled. invalidate forces the slider image to redraw.
     */
    private void changePowerStatus() {
        ImageView powimg = (ImageView) findViewById(R.id.RM_ID_POWER_SLIDE_IMG);
        if (mediator.getPowerstate().equals(PowerState.ON)){
            mediator.setPowerstate(PowerState.OFF);
            powimg.setEnabled(false);
        } else {
            mediator.setPowerstate(PowerState.ON);
            powimg.setEnabled(true);
        }

        powimg.invalidate();
    }

    public void notifyAppState(AppState appState) {
    }

    public void notifyInputpadOff() {
    }

    public void notifyUpdateInfo(UpdateInfo updateinfo) {
    }

    public void notifyInputTextChange(String strdata) {
    }

    public void notifyCompleteRefreshDeviceList(List<DeviceInfo> deviceInfoList) {
    }

    /**
     * TVを電源ON通知されたら一段下のActivityに通知する
     * @param powerState 電源状態
     */
    public void notifyPowerState(final PowerState powerState) {
        // 通知はUIスレッドに投げしまい処理する。
        handler.post(new Runnable() {
            // Notifications are handed to the handler so that view and state changes run on the UI
            // thread.
            public void run() {
                synchronized (BaseControlPanel.class) {
                    // Repeated notifications of the stored state are ignored. For example, with
                    // stored ON and notified OFF, the state toggles to OFF, the image is disabled,
                    // and no child is notified.
                    if (!mediator.getPowerstate().equals(powerState)) {

                        // The container is looked up in the parent, so the parent must be
                        // non-null, and it is later cast to ActivityGroup.
                        ViewGroup childactivity = (ViewGroup) getParent().findViewById(R.id.RM_CHILDACTIVITY);
                        if (childactivity != null) {
                            //現在のアクティビティを取得して通知処理を行う。
                            // The child window's view context is not the activity, so ask the
                            // group's manager for the activity under the view's tag.
                            Activity act = ((ActivityGroup) getParent()).getLocalActivityManager()
                                    .getActivity((String) childactivity.getChildAt(0).getTag());

                            // The state flips before the check below, so the child activity is
                            // told only about a change to ON.
                            changePowerStatus();

                            if (mediator.getPowerstate().equals(PowerState.ON)) {
                                // ChSelectNum gets its own call; any other child is cast to
                                // CommonActivity.
                                if (act instanceof ChSelectNum) {
                                    ((ChSelectNum) act).notifyPowerOnState();
                                } else {
                                    ((CommonActivity) act).notifyPowerOnState();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Completion of the power action from onMoveEnd. A null result flips the stored state and the
     * image; any non-null result leaves both unchanged.
     */
    public boolean onComplete(Object result) {
        if (result == null) {
            changePowerStatus();
        }
        return false;
    }

    /**
     * A single instance is shared by both volume listeners and onDestroy. It keeps the popup and
     * its position between presses.
     */
    private final DismissPopupWindow dismissPopupWindow = new DismissPopupWindow();

    private final class DismissPopupWindow implements Runnable {
        private PopupWindow wPopup;
        /**
         * Popup position in screen pixels, cached after the first computation.
         */
        private int left = 0;
        private int top = 0;

        /**
         * Milliseconds the popup stays up after the latest volume draw.
         */
        public static final long TIMEOUT = 3000;

        /**
         * Dismisses the popup if one was created. The handler runs this after TIMEOUT, and
         * onDestroy calls it directly.
         */
        public void run() {
            LogUtil.in(CLASS_NAME, "run", "wPopup = %s", wPopup);
            if (wPopup != null) {
                wPopup.dismiss();
            }
        }

        /**
         * The position is the speaker view's on-screen centre minus two dimension offsets. For
         * example, centre (200, 300) with offsets 40 and 120 gives (160, 180). Recomputation
         * happens only while top is 0, so a computed top of 0 is recomputed on the next call.
         */
        private void zahyou(Activity rootActivity) {
            if (top == 0) {
                View view = rootActivity.findViewById(R.id.RM_ID_SPEEKER);
                Rect speekerRect = new Rect();
                view.getGlobalVisibleRect(speekerRect);
                Resources res = rootActivity.getResources();
                left = speekerRect.centerX() -
                        res.getDimensionPixelSize(R.dimen.RM_VOLUME_DISP_BALLOON_POS_X);
                top = speekerRect.centerY() -
                        res.getDimensionPixelSize(R.dimen.RM_VOLUME_DISP_BALLOON_POS_Y);
            }
        }

        void drawPopupWindow(Activity rootActivity, int volume) {
            LogUtil.in(CLASS_NAME, "drawPopupWindow");

            zahyou(rootActivity);

            // 予約済みのポップアップ消去を取り消す
            handler.removeCallbacks(this);

            View content;
            // A popup already showing is reused and only repositioned, using its content's
            // measured size.
            if (wPopup != null && wPopup.isShowing()) {
                LogUtil.d(CLASS_NAME, "drawPopupWindow", "update popup.");
                content = wPopup.getContentView();
                int width = content.getMeasuredWidth();
                int height = content.getMeasuredHeight();
                wPopup.update(left, top, width, height);
            } else {
                LogUtil.d(CLASS_NAME, "drawPopupWindow", "create popup.");
                ViewGroup layout = (ViewGroup) LayoutInflater.from(rootActivity).inflate(
                        R.layout.rm_volumeslider, null);
                // The popup is not touchable, so touches on it don't reach its content.
                wPopup = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                wPopup.setTouchable(false);
                wPopup.showAtLocation(layout, Gravity.NO_GRAVITY, left, top);
                content = wPopup.getContentView();
            }
            SeekBar seek = (SeekBar) content.findViewById(R.id.RM_VOL_SEEKBAR);
            // 音量値をシークバーの範囲内に収める
            int thumbOffset;
            // Clamps the volume into the seek bar's range. With max 100: -5 gives 0, 130 gives
            // 100, and 42 stays 42.
            if(volume < 0){
                thumbOffset = 0;
            }else if(volume >= seek.getMax()){
                thumbOffset = seek.getMax();
            }else{
                thumbOffset = volume;
            }
            seek.setThumbOffset(thumbOffset);
            seek.setProgress(thumbOffset);

            // Splits the clamped value into decimal digits, each shown by image level. 42 gives 0,
            // 4 and 2, so the hundreds digit is hidden. 7 shows only the units digit. 100 shows
            // all three digits.
            int num100 = (thumbOffset / 100);
            int num010 = (thumbOffset % 100) / 10;
            int num001 = (thumbOffset % 10);
            ImageView numImage = (ImageView) content.findViewById(R.id.RM_VOL_NUM_100);
            if (num100 == 0) {
                numImage.setVisibility(View.GONE);
            }
            else {
                numImage.setVisibility(View.VISIBLE);
                numImage.setImageLevel(num100);
            }
            numImage = (ImageView) content.findViewById(R.id.RM_VOL_NUM_010);
            if (num100 == 0 && num010 == 0) {
                numImage.setVisibility(View.GONE);
            }
            else {
                numImage.setVisibility(View.VISIBLE);
                numImage.setImageLevel(num010);
            }
            ImageView numImage1 = (ImageView) content.findViewById(R.id.RM_VOL_NUM_001);
            numImage1.setVisibility(View.VISIBLE);
            numImage1.setImageLevel(num001);
            seek.setProgress(thumbOffset);

            // Schedules run to dismiss the popup after TIMEOUT.
            handler.postDelayed(this, TIMEOUT);
        }
    }

    /**
     * Volumeのプラスボタンの処理.
     */
    private static class PlusVolumeControl implements OnLongPressListener,
            OnSendExist {
        private final BaseControlPanel parent;

        public PlusVolumeControl(BaseControlPanel parent) {
            this.parent = parent;
        }

        /**
         * Returns the panel itself for the long-press detector.
         */
        public Activity checkActivityRepeatable() {
            return parent;
        }

        public void onClick(int resid, int position) {
            LogUtil.in(CLASS_NAME, "onClick", "v.getID(0x%x)", resid);
            doAction(resid, true);
        }

        public boolean onTapUp(int resid) {
            LogUtil.in(CLASS_NAME, "onTapUp", "v.getID(0x%x)", resid);
            return doAction(resid,true);
        }

        public boolean repeateLongPress(int resid,
                int position) {
            LogUtil.in(CLASS_NAME, "repeateLongPress", "v.getID(0x%x)", resid);
            return doAction(resid, false);
        }

        /**
         * singleTap is not used, so taps, clicks and repeated long presses all send the same
         * action. The action runs against the panel's parent activity, with this object as the
         * completion callback.
         */
        private boolean doAction(int resid, boolean singleTap) {
            IpRemoconApp mediator = (IpRemoconApp) parent.getApplication();
            mediator.doActionExecByResID(parent.getParent(), resid, this);
            return true;
        }

        /**
         * A successful result is expected to be the new volume as an Integer; null results and
         * exception results are ignored.
         */
        public boolean onComplete(Object result) {
            if (result != null && !(result instanceof IpRemoconException)) {
                int vol = (Integer) result;
                parent.dismissPopupWindow.drawPopupWindow(parent, vol);

            }
            return false;
        }

    }

    /**
     * Volumeのマイナスボタンの処理.
     */
    private static class MinusVolumeControl implements View.OnClickListener,
            View.OnLongClickListener, OnSendExist {
        private final BaseControlPanel parent;

        public MinusVolumeControl(BaseControlPanel parent) {
            this.parent = parent;
        }

        public void onClick(View v) {
            // Skipped while the panel is finishing, so no action or popup is started then.
            if (!parent.isFinishing()) {
                IpRemoconApp mediator = (IpRemoconApp) parent.getApplication();
                mediator.doActionExecByResID(parent.getParent(), R.id.RM_ID_VOLUNME_DOWN,
                        ActionExecFactory.KeyFlag.CLICK, this);
            }
        }

        /**
         * Sends the LONG_CLICK flag without a callback, so the popup is not updated. Returning
         * true consumes the event.
         */
        public boolean onLongClick(View v) {
            IpRemoconApp mediator = (IpRemoconApp) parent.getApplication();
            mediator.doActionExecByResID(parent.getParent(), R.id.RM_ID_VOLUNME_DOWN,
                    ActionExecFactory.KeyFlag.LONG_CLICK);
            return true;
        }

        /**
         * Same handling as the plus button: a non-null, non-exception result is drawn as the new
         * volume.
         */
        public boolean onComplete(Object result) {
            if (result != null && !(result instanceof IpRemoconException)) {
                int vol = (Integer) result;
                parent.dismissPopupWindow.drawPopupWindow(parent, vol);
            }
            return false;
        }

    }
}
