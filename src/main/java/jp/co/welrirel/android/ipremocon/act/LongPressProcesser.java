/*
 * Long-press handling for one button inside a button panel of the CursorMode screen. The
 * LongPressDetector base class watches the button, and the nested listener turns each event it
 * reports into an application action for the button's resource id. The listener's onClick sends a
 * CLICK action, repeateLongPress sends TAP_DOWN and onTapUp sends TAP_UP. The input for the first
 * two is a 1-based position when one is given, otherwise the screen's input data for that id.
 */
package jp.co.welrirel.android.ipremocon.act;

import android.app.Activity;
import android.view.ViewGroup;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.touch.LongPressDetector;
import jp.co.welrirel.android.ipremocon.common.touch.OnLongPressListener;
import jp.co.welrirel.android.ipremocon.logic.ActionExecFactory;

/**
 * 長押しをしたときのクラス
 */
class LongPressProcesser extends LongPressDetector{

    /** ボタンパネルID*/
    final private int targetViewGroupId;

    /**
     * コンストラクタ
     * @param body アクティビティのインスタンス
     * @param targetViewGroup ボタンのパネル
     * @param targetViewGroupId ボタンパネルID
     * @param targetId ボタンを表すID
     */
    public LongPressProcesser(CursorMode body, ViewGroup targetViewGroup, int targetViewGroupId, int targetId) {
        // The watched view is looked up inside the given panel, not the whole activity; 800 is
        // passed to the detector unchanged.
        super(body, new LongPressImpl(body), targetViewGroup.findViewById(targetId), 800);
        super.setNeedLastTapUp(true);
        // Only the panel id is kept, so checkPressed finds the panel again from the activity on
        // each check.
        this.targetViewGroupId = targetViewGroupId;
    }

    /* (非 Javadoc)
     * @see jp.co.welrirel.android.ipremocon.common.touch.LongPressDetector#checkPressed(android.app.Activity)
     */
    @Override
    protected boolean checkPressed(Activity parent) {
        // Resolves the panel, then the button by the detector's targetViewId, on every check, and
        // returns the button's current pressed state.
        return parent.findViewById(targetViewGroupId).findViewById(targetViewId).isPressed();
    }

    /**
     * 長押しイベントの処理
     */
    private static class LongPressImpl
    implements OnLongPressListener {

        /** クラス名*/
        private static final String CLASS_NAME
        = LogUtil.getClassName(LongPressImpl.class);

        /** アクティビティクラスインスタンス*/
        private final CursorMode body;

        /**
         * コンストラクタ
         * @param body アクティビティのインスタンス
         */
        public LongPressImpl(CursorMode body) {
            this.body = body;
        }

        /* (非 Javadoc)
         * @see jp.co.welrirel.android.ipremocon.common.touch.OnLongPressListener#checkActivityRepeatable()
         */
        @Override
        public Activity checkActivityRepeatable() {
            // Always reports the CursorMode activity the listener was built with.
            return body;
        }

        /* (非 Javadoc)
         * @see jp.co.welrirel.android.ipremocon.common.touch.OnLongPressListener#onClick(int, int)
         */
        @Override
        public void onClick(int resid, int position) {
            LogUtil.in(CLASS_NAME, "onClick",  "resid[0x%x]", resid);
            Object inputData = this.body.getInputData(resid);
            // -1 means no position, so the screen's input data is sent; otherwise the 0-based
            // position becomes 1-based, e.g. position 2 sends 3.
            Object actionData = (position != -1 ? position + 1 : inputData);
            ((IpRemoconApp)this.body.getApplication()).doActionExecByResID(
                    this.body, resid, actionData,
                    ActionExecFactory.KeyFlag.CLICK);
        }

        /* (非 Javadoc)
         * @see jp.co.welrirel.android.ipremocon.common.touch.OnLongPressListener#onTapUp(int)
         */
        @Override
        public boolean onTapUp(int resid) {
            LogUtil.in(CLASS_NAME, "onTapUp",  "resid[0x%x]", resid);
            Object input = this.body.getInputData(resid);
            ((IpRemoconApp)this.body.getApplication()).doActionExecByResID(
                    this.body, resid, input, ActionExecFactory.KeyFlag.TAP_UP);
            // The tap-up always sends the input data, never a position, and returns true after
            // dispatching.
            return true;
        }

        /* (非 Javadoc)
         * @see jp.co.welrirel.android.ipremocon.common.touch.OnLongPressListener#repeateLongPress(int, int)
         */
        @Override
        public boolean repeateLongPress(int resid, int position) {
            LogUtil.in(CLASS_NAME, "repeateLongPress",  "resid[0x%x]", resid);
            Object inputData = this.body.getInputData(resid);
            // Same position rule as onClick (e.g. -1 sends input data, 0 sends 1), but flagged
            // TAP_DOWN for each repeat.
            Object actionData = (position != -1 ? position + 1 : inputData);
            ((IpRemoconApp)this.body.getApplication()).doActionExecByResID(
                    this.body, resid, actionData,
                    ActionExecFactory.KeyFlag.TAP_DOWN);
            return true;
        }

    }

}
