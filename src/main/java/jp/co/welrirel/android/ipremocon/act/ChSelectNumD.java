/*
 * Shows a fixed grid of terrestrial channel slots 1 to 12 and turns a tapped cell into a
 * terrestrial channel switch. Each rebuild asks the service wrapper for the terrestrial channel
 * map and fills every slot with its number, its station name (empty if the map has no entry) and
 * two digit values drawn as image levels. A ViewBinder draws the digit images and hides the tens
 * image for one-digit channels. Rebuilds happen on start, on power-on, and on CHANNEL_LIST updates
 * posted to the parent ChSelectNum's Handler. A click sends ChannelSwitchActionData with the
 * grid's id to the application's doActionExecByResID.
 */
package jp.co.welrirel.android.ipremocon.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
 * チャンネル選択のActivityクラスです.
 *
 */
public class ChSelectNumD extends CommonActivity implements AdapterView.OnItemClickListener {

    /** Log 用クラス名. */
    private static final String CLASS_NAME = LogUtil.getClassName(ChSelectNumD.class);

    /*
     * (非 Javadoc)
     * @see jp.co.welrirel.android.ipremocon.common.activity.CommonActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.in(CLASS_NAME, "onCreate");

        setContentView(R.layout.cn_activity_d);
        AbsListView grid = (AbsListView) findViewById(R.id.CN_ID_D_GRIDVIEW);
        // The grid is the only view given this click listener.
        grid.setOnItemClickListener(this);

        // サウンドをなくす
        for (Field field : R.id.class.getFields()) {
            try {
                // Each R.id field's static value is read as a boxed Integer view id. Ids not in
                // this layout return null, and any exception is printed before the next field is
                // tried.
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
    protected Activity getActivity() {
        // The base class is given the hosting parent activity, not this one.
        return getParent();
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {

        // The lifecycle log entry is written before the base onStart runs and the exit entry after
        // the grid is rebuilt.
        LogUtil.vin(CLASS_NAME, "onStart");

        super.onStart();

        // The grid is rebuilt every time the activity starts.
        setCannelListInfo();

        LogUtil.vout(CLASS_NAME, "onStart");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // チャンネル指定情報を取得します。
        ChannelSwitchActionExecImpl.ChannelSwitchActionData input = new ChannelSwitchActionExecImpl.ChannelSwitchActionData(IpcServiceWrapper.BroadcastType.TERRESTRIAL,
                (position + 1));
        // Cell i-1 always shows channel i, so position + 1 is the channel of the tapped cell;
        // position 11 gives 12.
        IpRemoconApp mediator = (IpRemoconApp) getApplication();
        // The grid's own id picks the action, and the parent activity is passed on as the calling
        // activity.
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
                // Only CHANNEL_LIST updates trigger a rebuild, and it runs on the thread of the
                // parent's Handler.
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
    @SuppressLint("UseValueOf")
    private void setCannelListInfo() {

        // Locking on the class object keeps rebuilds from start, power-on and posted updates from
        // running at the same time.
        synchronized (ChSelectNumD.class) {

            // サービスラッパーを取得します
            IpRemoconApp mediator = (IpRemoconApp) getApplication();
            IpcServiceWrapper wrapper = mediator.getIpcServiceWrapper();

            // 放送種別からチャンネル情報リストを取得します。
            HashMap<Integer, ChannelInfo> chmap;
            try {
                // An IpRemoconException leaves an empty map, so all twelve cells still appear,
                // with empty station names.
                chmap = wrapper.sendChannelInfoList(IpcServiceWrapper.BroadcastType.TERRESTRIAL);
            } catch (IpRemoconException e) {
                chmap = new HashMap<Integer, ChannelInfo>();
            }

            // 取得したチャンネル情報リストをマップに設定します。
            List<Map<String, Object>> adapterDigitalTVData = new ArrayList<Map<String, Object>>();
            // Exactly twelve cells are built whatever the map holds; map keys outside 1 to 12 are
            // never read.
            for (int i = 1; i <= 12; i++) {

                String stationName = "";
                Map<String, Object> tmp = new HashMap<String, Object>();
                tmp.put(ChSelectNum.AdapterKey.KEY_CHANNEL.value(), String.format("%d", i));
                // The map is keyed by channel number, so slot i looks up key i directly.
                ChannelInfo chinfo = chmap.get(i);
                if (chinfo != null) {
                    stationName = chinfo.getStationName();
                }
                tmp.put(ChSelectNum.AdapterKey.KEY_PROGRAM.value(), stationName);
                // The channel is split into decimal digits: 12 gives tens 1 and units 2, and 7
                // gives tens 0 and units 7.
                int num10 = i / 10;
                int num01 = i % 10;
                tmp.put(ChSelectNum.AdapterKey.KEY_CHANNEL_IMAGE01.value(), new Integer(num01));
                tmp.put(ChSelectNum.AdapterKey.KEY_CHANNEL_IMAGE10.value(), new Integer(num10));
                adapterDigitalTVData.add(tmp);
            }

            // リストにリストの情報を設定します。
            SimpleAdapter adapterDigitalTV = new SimpleAdapter(

                    // コンテキスト
                    this,

                    // リストに表示させる項目
                    adapterDigitalTVData,

                    // 項目のレイアウト
                    R.layout.cn_gridview,

                    // 項目のキー
                    ChSelectNum.AdapterKey.strings(),

                    // 項目と結びつけるView (キー順)
                    ChSelectNum.AdapterKey.keys());

            // 画像(01の位)をバインド、10位は0のときにGONEにする
            adapterDigitalTV.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {

                    // Returning true tells SimpleAdapter the view has been bound; false hands it
                    // back to the default binding.
                    boolean ret = true;
                    switch (view.getId()) {
                    case R.id.CN_IMAGE_CHANNEL01:
                        ((ImageView) view).setImageLevel(((Integer) data).intValue());
                        break;
                    case R.id.CN_IMAGE_CHANNEL10:
                        // SimpleAdapter passes the data's string form, so a tens value of 0
                        // arrives as "0" and the image is hidden for channels 1 to 9.
                        if ("0".equals(textRepresentation)) {
                            view.setVisibility(View.GONE);
                        } else {
                            // The image is made visible again because grid cells can be reused
                            // after being hidden for a one-digit channel.
                            view.setVisibility(View.VISIBLE);
                            ((ImageView) view).setImageLevel(((Integer) data).intValue());
                        }
                        break;
                    default:
                        // Other views, such as the channel and station text, fall back to
                        // SimpleAdapter's default binding.
                        ret = false;
                        break;
                    }
                    return ret;
                }
            });

            // リスト項目に対して、アダプタを設定します。
            AbsListView grid = (AbsListView) findViewById(R.id.CN_ID_D_GRIDVIEW);
            grid.setAdapter(adapterDigitalTV);
            // The adapter is told its data changed right after it is attached.
            adapterDigitalTV.notifyDataSetChanged();
        }
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onCreateDialog(int, android.os.Bundle)
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        LogUtil.in(CLASS_NAME, "onCreateDialog");

        // Dialogs are built with getIpRemoconMain() as their context, not with this activity.
        return CommonDialogUtil.onCreateDialog(getIpRemoconMain(), id, args);
    }

    /*
     * (非 Javadoc)
     * @see
     * jp.co.welrirel.android.ipremocon.common.activity.CommonActivity#notifyPowerOnState()
     */
    @Override
    public void notifyPowerOnState() {
        // Power-on triggers a rebuild so the station names are fetched again.
        setCannelListInfo();
    }
}
