/*
 * Handles a tap on the BS button of the channel screen by scrolling the BS grid on the UI thread.
 * The button's label decides the direction: if it reads the next-page text, the grid jumps to its
 * last item; otherwise, it jumps to the first. The remaining lifecycle hooks do nothing, and the
 * action reports itself as not powering off.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;
import android.os.Handler;
import android.widget.GridView;
import android.widget.TextView;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * 番組表のB選局BSグリッド（・BSテキスト）をタップ/選択した場合の実行クラス.<br>
 */
public class ChangeBSPageActionExecImpl extends ActionExec {
    /** クラス名. */
    private static final String CLASSNAME = LogUtil.getClassName(ChangeBSPageActionExecImpl.class);

    /**
     * コンストラクタ.<br>
     */
    public ChangeBSPageActionExecImpl() {

    }

    /**
     * No precondition is checked, so execution proceeds whenever it is called.
     */
    @Override
    public void check(final IpRemoconApp mediator, final Activity rootActivity) throws IpRemoconException {
        // not used.
    }

    @Override
    public void execute(final IpRemoconApp mediator, final Activity rootActivity) throws IpRemoconException {

        // BSグリッドのページ切替はUIスレッドで行う
        Handler handler = new Handler(mediator.getMainLooper());

        // The lock covers only posting the task. The Runnable runs later on the main thread,
        // outside this lock.
        synchronized (ChangeBSPageActionExecImpl.class) {

            LogUtil.in(CLASSNAME, "execute", "ChangeBSPage");

            // Views may be touched only on the thread that owns them, so the work is posted to the
            // main looper, and execute returns before the grid actually moves.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    GridView grid =
                            (GridView) rootActivity.findViewById(R.id.CN_ID_B_GRIDVIEW);
                    TextView textView =
                            (TextView) rootActivity.findViewById(R.id.CN_ID_B_BUTTON_TEXT);
                    // The button's label shows which page comes next. For a grid of 20 items whose
                    // label equals the next-page string, setSelection(19) jumps to the end; for
                    // any other label, setSelection(0) returns to the top.
                    if (textView.getText().equals(rootActivity.getString(R.string.CN_BUTTON_NEXT_PAGE))) {
                        grid.setSelection(grid.getCount() - 1);
                    } else {
                        grid.setSelection(0);
                    }
                }
            });
        }
    }

    /**
     * This action keeps no data, so the passed object is ignored.
     */
    @Override
    public void newDataStore(final Object data) {
    }

    /**
     * No follow-up step runs after execute.
     */
    @Override
    public void followup() {

    }

    /**
     * Returns false on every call, so this action is never treated as a power-off action.
     */
    @Override
    public Boolean isPowerOffAction() {
        return false;
    }
}
