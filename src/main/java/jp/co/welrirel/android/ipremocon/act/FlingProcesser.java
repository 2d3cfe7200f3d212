/*
 * Turns flick gestures and slide completions on a CursorMode activity into actions run by
 * IpRemoconApp. onFling keeps a control's resource ID only when the flick goes in the direction
 * that control expects, and replaces it with 0 otherwise. onMoveEnd passes the view's ID through
 * unchanged. Both paths end in doEvent, which asks the CursorMode for input data and dispatches
 * the ID.
 */
package jp.co.welrirel.android.ipremocon.act;

import android.view.MotionEvent;
import android.view.View;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.extensionview.OnMoveEndListener;
import jp.co.welrirel.android.ipremocon.common.touch.NEWS;
import jp.co.welrirel.android.ipremocon.common.touch.OnFlingListener;

/**
 * フリック処理
 */
class FlingProcesser implements OnFlingListener, OnMoveEndListener {
    /**
     * The activity whose input data and application are used for every dispatch.
     */
    private final CursorMode body;

    /**
     * コンストラクタ
     *
     * @param body
     *            呼び出し元となるActivity
     */
    public FlingProcesser(final CursorMode body) {
        this.body = body;
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.welrirel.android.ipremocon.common.touch.OnFlingListener#onFling(int,
     * jp.co.welrirel.android.ipremocon.common.touch.NEWS,
     * android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onFling(int resID, NEWS news, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // IDs not listed in the switch pass through for a flick in any direction.
        int realResId = resID;
        switch (resID) {
        case R.id.CM_BUTTON_DDATA:
            // For example, flicking the data button left or up turns the ID into 0. Only a
            // rightward flick keeps it.
            if (news != NEWS.Right) {
                realResId = 0;
            }
            break;

        case R.id.CM_BUTTOM_FINISH:
        case R.id.CM_BUTTOM_BACK:
            if (news != NEWS.Down) {
                realResId = 0;
            }
            break;

        case R.id.CM_COLORBUTTON_RED:
        case R.id.CM_COLORBUTTON_GREEN:
        case R.id.CM_COLORBUTTON_YELLOW:
        case R.id.CM_COLORBUTTON_BLUE:
            if (news != NEWS.Up) {
                realResId = 0;
            }
            break;
        }
        // A rejected flick is still dispatched, with ID 0.
        doEvent(realResId);
        // Always returns false, whichever way the flick was handled.
        return false;
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.welrirel.android.ipremocon.common.touch.OnFlingListener#onDoubleTap(
     * android.view.MotionEvent)
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // NOP
        return false;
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
        doEvent(v.getId());
    }

    private void doEvent(int resID) {
        // Input data is looked up per resource ID, including the 0 that a rejected flick produces.
        Object input = body.getInputData(resID);
        ((IpRemoconApp) body.getApplication()).doActionExecByResID(body, resID, input);
    }
}
