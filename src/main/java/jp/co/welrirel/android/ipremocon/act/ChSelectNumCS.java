/*
 * Shows the CS channels as a list and turns a tapped row into a CS channel switch. The list is
 * rebuilt from the service wrapper's CS channel map when the activity starts, when power-on is
 * reported, and when a CHANNEL_LIST update arrives; update rebuilds are posted to the parent
 * ChSelectNum's Handler. A click builds a ChannelSwitchActionData and passes it, with the parent
 * activity and the list view's id, to the application's doActionExecByResID. The activity runs
 * inside a parent activity, which getActivity returns and which the update path casts to
 * ChSelectNum.
 */
package jp.co.welrirel.android.ipremocon.act;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.activity.CommonActivity;
import jp.co.welrirel.android.ipremocon.common.dialog.CommonDialogUtil;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.ChannelInfo;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;
import jp.co.welrirel.android.ipremocon.logic.ChannelSwitchActionExecImpl;

/**
 * チャンネル選択(テン数字:CS)画面のActivityクラスです。
 *
 */
public class ChSelectNumCS extends CommonActivity implements AdapterView.OnItemClickListener {

    /** Log 用クラス名. */
    private static final String CLASS_NAME = LogUtil.getClassName(ChSelectNumCS.class);


    /*
     * (非 Javadoc)
     * @see jp.co.welrirel.android.ipremocon.common.activity.CommonActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.in(CLASS_NAME, "onCreate");

        // コンテンツを画面に表示させます。
        setContentView(R.layout.cn_activity_cs);

        // listview にのみタッチを補足させる
        AbsListView listview = (AbsListView) findViewById(R.id.CN_ID_C_LISTVIEW);
        // Only the list view gets this click listener, so row taps are the only clicks this
        // activity handles itself.
        listview.setOnItemClickListener(this);

        // サウンドをなくす
        for (Field field : R.id.class.getFields()) {
            // Each public field of R.id holds a view id; field.get(null) reads the static value,
            // which is cast to Integer and unboxed. Ids missing from this layout give null and are
            // skipped, and any exception is printed before the loop moves to the next field.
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

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        // The list is rebuilt each time the activity becomes visible, so channel data changed
        // while it was hidden is shown.
        setCannelListInfo();
    }

    /*
     * (非 Javadoc)
     * @see jp.co.welrirel.android.ipremocon.common.activity.CommonActivity#getActivity()
     */
    @Override
    protected Activity getActivity() {
        // The activity is hosted by a parent, and the shared base class gets that parent rather
        // than this activity.
        return getParent();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // チャンネル指定情報を取得します。
        ChannelSwitchActionExecImpl.ChannelSwitchActionData input;
        // The row position starts at zero and is sent as position + 1, so the first row (position
        // 0) requests channel 1.
        input = new ChannelSwitchActionExecImpl.ChannelSwitchActionData(IpcServiceWrapper.BroadcastType.CS, (position + 1));
        IpRemoconApp mediator = (IpRemoconApp) getApplication();
        // The list view's id, not the row, selects the action; the row only supplies the channel
        // number inside input.
        mediator.doActionExecByResID(getParent(), parent.getId(), input);
    }

    /*
     * (非 Javadoc)
     * @see
     * jp.co.welrirel.android.ipremocon.common.activity.CommonActivity#notifyUpdateInfo(jp.co.welrirel.
     * android.ipremocon.common.wrapper.IpcServiceWrapper.UpdateInfo)
     */
    @Override
    public void notifyUpdateInfo(final IpcServiceWrapper.UpdateInfo info) {
        // ChSelectNum のハンドラにpostさせます。
        if (info == IpcServiceWrapper.UpdateInfo.CHANNEL_LIST) {
            ((ChSelectNum) getParent()).getHandler().post(new Runnable() {
                // Only CHANNEL_LIST updates cause a rebuild; the Runnable runs on the thread that
                // owns the parent's Handler.
                @Override
                public void run() {
                    setCannelListInfo();
                }
            });
        }
    }

    /**
     * チャンネル番号情報を表示します.
     */
    private void setCannelListInfo() {
        // The lock is the class object, so rebuilds started from onStart, power-on and posted
        // updates run one at a time, including across instances.
        synchronized (ChSelectNumCS.class) {
            // サービスラッパーを取得します
            IpRemoconApp mediator = (IpRemoconApp) getApplication();
            IpcServiceWrapper wrapper = mediator.getIpcServiceWrapper();

            // 放送種別からチャンネル情報リストを取得します。
            HashMap<Integer, ChannelInfo> chmap;
            try {
                // A failed request falls back to an empty map, so the list is cleared instead of
                // the error propagating.
                chmap = wrapper.sendChannelInfoList(IpcServiceWrapper.BroadcastType.CS);
            } catch (IpRemoconException e) {
                chmap = new HashMap<Integer, ChannelInfo>();
            }

            // 取得したチャンネル情報リストをマップに設定します。
            ArrayList<HashMap<String, String>> adapterCSData = new ArrayList<HashMap<String, String>>();
            // One row is added per map entry, in HashMap iteration order, with no sorting by
            // channel number.
            for (Map.Entry<Integer, ChannelInfo> work : chmap.entrySet()) {
                HashMap<String, String> tmp = new HashMap<String, String>();
                // The channel is formatted with "Ch.%d", so channel 101 becomes "Ch.101".
                tmp.put(ChSelectNum.AdapterKey.KEY_CHANNEL.value(), String.format("Ch.%d", work.getValue().getChannel()));
                tmp.put(ChSelectNum.AdapterKey.KEY_PROGRAM.value(), work.getValue().getStationName());
                adapterCSData.add(tmp);
            }

            // リストにリストの情報を設定します。
            SimpleAdapter adapterCS = new SimpleAdapter(

                    // コンテキスト
                    this,

                    // リストに表示させる項目
                    adapterCSData,

                    // 項目のレイアウト
                    R.layout.cn_list_layout,

                    // 項目のキー
                    ChSelectNum.AdapterKey.strings(),

                    // 項目と結びつけるView (キー順)
                    ChSelectNum.AdapterKey.keys());

            // リスト項目に対して、アダプタを設定します。
            AbsListView listview = (AbsListView) findViewById(R.id.CN_ID_C_LISTVIEW);
            // A new adapter replaces the old one on every call.
            listview.setAdapter(adapterCS);
        }

    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        LogUtil.in(CLASS_NAME, "onCreateDialog");

        // Dialogs for this screen are built with this activity as their context.
        return CommonDialogUtil.onCreateDialog(this, id, args);
    }

    /*
     * (非 Javadoc)
     * @see
     * jp.co.welrirel.android.ipremocon.common.activity.CommonActivity#notifyPowerOnState()
     */
    @Override
    public void notifyPowerOnState() {
        // A power-on notice refreshes the list, because the channel map may have become available.
        setCannelListInfo();
    }

}
