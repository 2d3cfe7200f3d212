/*
 * Shows BS channels 1 to 24 as a grid inside the number tab host. Each cell shows the channel
 * number as two digit images and the station name from the IPC service, and a tap asks the
 * application to switch to that channel. As the grid scrolls to its top or bottom, a page button's
 * label switches between next page and previous page. The label state is saved as a boolean on
 * pause and at power-on, and setCannelListInfo reads it back to scroll to channel 13 after
 * rebuilding the grid. The grid is rebuilt on every start and whenever the service reports a
 * channel-list update.
 */
package jp.co.welrirel.android.ipremocon.act;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
  * 選局＞番号選択＞BSデジタル画面.
  * BSデジタル選局（番号）を扱う.
  *
  */

public class ChSelectNumBS extends CommonActivity implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    /**
     * このアクティビティのクラス名.
     */
    private static final String CLASS_NAME = LogUtil.getClassName(ChSelectNumBS.class);

    /**
     * 画面表示時の処理.
     * @param savedInstanceState 保存データ
     */
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.in(CLASS_NAME, "onCreate");

        // 画面設定
        setContentView(R.layout.cn_activity_bs);

        // AdapterView に Listener を設定します
        // GridView を設定します
        final AbsListView bsGridView = (AbsListView) findViewById(R.id.CN_ID_B_GRIDVIEW);
        bsGridView.setOnItemClickListener(this);
        // 過剰スクロールを無効化
        bsGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        bsGridView.setOnScrollListener(this);

        // 次／前ページボタンの表示と、リスナの登録
        final TextView pageButtonText = (TextView) findViewById(R.id.CN_ID_B_BUTTON_TEXT);
        final Button pagebtn = (Button) findViewById(R.id.CN_ID_B_BUTTON);
        pageButtonText.setText(getString(R.string.CN_BUTTON_NEXT_PAGE));
        // This activity is the click listener, so the button is handled by the inherited click
        // handling.
        pagebtn.setOnClickListener(this);

        // 押下サウンド無効化
        final Field[] fields = R.id.class.getFields();
        // Same click-sound removal as the tab host: every R.id found in this layout is silenced,
        // and ids that are not found or fail are skipped.
        for (final Field f : fields) {
            try {
                final View v = findViewById((Integer) f.get(null));
                if (v != null) {
                    v.setSoundEffectsEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
    * 画面再表示し処理.
     */
    @Override
    public void onStart() {

        LogUtil.in(CLASS_NAME, "onStart");
        super.onStart();

        // Rebuilding on every start makes the station names follow the service's current list.
        setCannelListInfo();

        LogUtil.out(CLASS_NAME, "onStart");
    }

    @Override
    public void onPause() {

        super.onPause();

        // Stores true when the label is not next page, meaning the grid was last scrolled to its
        // bottom; setCannelListInfo reads this value to restore the scroll position.
        if (((TextView) findViewById(R.id.CN_ID_B_BUTTON_TEXT))
                .getText().equals(getString(R.string.CN_BUTTON_NEXT_PAGE))) {
            SettingPreference.setBooleanPreference(this, SettingPreference.PreferenceKey.CN_BS_PAGE, false);
        } else {
            SettingPreference.setBooleanPreference(this, SettingPreference.PreferenceKey.CN_BS_PAGE, true);
        }
    }

    /**
     * チャンネルがタップされた場合の処理.
     * @param parent タップされたAdapterView
     * @param v タップされたView
     * @param position タップされた位置（チャンネル番号 - 1）
     * @param id タップされた項目のID
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // position is zero-based, so the channel number is position + 1; tapping the fifth cell
        // (position 4) selects BS 5. The action runs with the parent tab host as its activity and
        // the grid's id as the action id.
        final ChannelSwitchActionExecImpl.ChannelSwitchActionData input
                = new ChannelSwitchActionExecImpl.ChannelSwitchActionData(IpcServiceWrapper.BroadcastType.BS, (position + 1));

        ((IpRemoconApp) getApplication()).doActionExecByResID(getParent(), parent.getId(), input);
    }

    /**
     * 実行元アクティビティを返します。
     * @return ChSelectNum
     */
    @Override
    protected Activity getActivity() {
        // The tab host ChSelectNum is the parent, so actions and dialogs run against the host
        // rather than this child.
        return getParent();
    }

    /**
     * スクロールし位置に応じてボタン文字列を変更.
     * 先頭の場合は"次ページ"、末尾の場合は"前ページ"
     */
    @Override
    public void onScroll(final AbsListView view,
            final int firstVisibleItem,
            final int visibleItemCount,
            final int totalItemCount) {

        // At the top the label becomes next page. It becomes previous page once the last item is
        // visible: with 24 items, first 12 and 12 visible, 12 + 12 = 24. Between the two the label
        // stays as it is, and it is only set when it differs.
        if (firstVisibleItem == 0) {
            // 上部
            final TextView pagebtnText = (TextView) findViewById(R.id.CN_ID_B_BUTTON_TEXT);
            if (!getString(R.string.CN_BUTTON_NEXT_PAGE).equals(pagebtnText.getText())) {
                pagebtnText.setText(getString(R.string.CN_BUTTON_NEXT_PAGE));
            }
        } else if ((totalItemCount == firstVisibleItem + visibleItemCount)) {
            // 下部
            final TextView pagebtnText = (TextView) findViewById(R.id.CN_ID_B_BUTTON_TEXT);
            if (!getString(R.string.CN_BUTTON_PREV_PAGE).equals(pagebtnText.getText())) {
                pagebtnText.setText(getString(R.string.CN_BUTTON_PREV_PAGE));
            }
        }
    }

    /**
     * スクロールが変化したときの処理.なにもしない
     */
    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
    }

    /**
     * チャンネル情報の取得.
     */
    @Override
    public void notifyUpdateInfo(final IpcServiceWrapper.UpdateInfo info) {
        // チャンネル情報更新通知時
        if (info == IpcServiceWrapper.UpdateInfo.CHANNEL_LIST) {
            ((ChSelectNum) getParent()).getHandler().post(
                    new Runnable() {
                        // The refresh is posted to the parent's handler so the adapter is rebuilt
                        // on that handler's thread. This assumes the parent is a ChSelectNum that
                        // has run onCreate. As on power-on, the page shown is stored first, so the
                        // rebuilt list keeps it.
                        @Override
                        public void run() {
                            notifyPowerOnState();
                        }
                    });
        }
    }

    /**
     * 取得したチャンネル情報をセットする.
     */
    private void setCannelListInfo() {
        LogUtil.vin(CLASS_NAME, "setCannelListInfo");

        // A class-wide lock, so two rebuilds never run at the same time, even from different
        // instances.
        synchronized (ChSelectNumBS.class) {
            final IpcServiceWrapper wrapper
                    = ((IpRemoconApp) getApplication()).getIpcServiceWrapper();
            HashMap<Integer, ChannelInfo> chmap;
            try {
                // The map is keyed by channel number; if the call fails, an empty map is used so
                // all 24 cells still appear, with blank names.
                chmap = wrapper.sendChannelInfoList(IpcServiceWrapper.BroadcastType.BS);
            } catch (IpRemoconException e) {
                // 取得できない場合は空のマップを使用
                chmap = new HashMap<Integer, ChannelInfo>();
                LogUtil.v(CLASS_NAME, "setCannelListInfo", "Can't get channel data.");
            }

            // BSパネル
            final List<Map<String, Object>> adapterBSData = new ArrayList<Map<String, Object>>();
            // The number of cells is fixed at 24 whatever the service returns; channels missing
            // from the map keep an empty name.
            for (int i = 1; i <= 24; i++) {
                String stationName = "";
                final Map<String, Object> tmp = new HashMap<String, Object>();

                tmp.put(ChSelectNum.AdapterKey.KEY_CHANNEL.value(),
                        String.format("%d", i));

                final ChannelInfo chinfo = chmap.get(i);
                if (chinfo != null) {
                    stationName = chinfo.getStationName();
                }
                tmp.put(ChSelectNum.AdapterKey.KEY_PROGRAM.value(), stationName);

                // 番号表示用
                final int num10 = i / 10;
                final int num01 = i % 10;
                tmp.put(ChSelectNum.AdapterKey.KEY_CHANNEL_IMAGE01.value(), num01);
                tmp.put(ChSelectNum.AdapterKey.KEY_CHANNEL_IMAGE10.value(), num10);

                adapterBSData.add(tmp);
            }

            // from and to come from the same enum order, so each key fills the view whose id it
            // was made from.
            final SimpleAdapter adapterBS = new SimpleAdapter(this,
                    adapterBSData,
                    R.layout.cn_gridview,
                    ChSelectNum.AdapterKey.strings(),
                    ChSelectNum.AdapterKey.keys());

            // 1桁のチャンネル番号の時、10の位表示を抑制
            adapterBS.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    // The tens image is hidden when its value is 0 (channels 1 to 9); otherwise it
                    // is shown with the digit as its level. The ones image always gets its digit.
                    // Returning false for other views lets SimpleAdapter bind the number and name
                    // text by its default rules.
                    switch(view.getId()) {
                        case R.id.CN_IMAGE_CHANNEL10:
                            if ("0".equals(textRepresentation)) {
                                view.setVisibility(View.GONE);
                            } else {
                                view.setVisibility(View.VISIBLE);
                                ((ImageView) view).setImageLevel((Integer) data);
                            }
                            return true;
                        case R.id.CN_IMAGE_CHANNEL01:
                            ((ImageView) view).setImageLevel((Integer) data);
                            return true;
                    }
                    return false;
                }
            });

            final AbsListView bsListView
                    = (AbsListView) findViewById(R.id.CN_ID_B_GRIDVIEW);

            // Index 12 is channel 13, the first cell after the first twelve. The selection is
            // posted, so it is made after the new adapter below has reset the grid and the grid
            // has its place in the window.
            if (SettingPreference.getBooleanPreferense(
                    this, SettingPreference.PreferenceKey.CN_BS_PAGE)) {
                bsListView.post(new Runnable() {
                    @Override
                    public void run() {
                        bsListView.setSelection(12);
                    }
                });
            }
            // The new adapter resets the grid to its top; the selection posted above runs after
            // this and moves to channel 13 when the bottom page was saved.
            bsListView.setAdapter(adapterBS);
        }

        LogUtil.vout(CLASS_NAME, "setCannelListInfo");
    }

    @Override
    protected Dialog onCreateDialog(int dialogId, Bundle bundle) {
        LogUtil.in(CLASS_NAME, "onCreateDialog");
        // ダイアログ生成・復帰
        return CommonDialogUtil.onCreateDialog(this, dialogId, bundle);
    }
    /**
     * 電源ON時に呼び出されるハンドラ
     */
    public void notifyPowerOnState() {

        // Saves the current page state the same way onPause does before rebuilding, so the rebuilt
        // grid reopens on the same page.
        if (getString(R.string.CN_BUTTON_NEXT_PAGE).equals(
                ((TextView) findViewById(R.id.CN_ID_B_BUTTON_TEXT)).getText())) {
            SettingPreference.setBooleanPreference(this, SettingPreference.PreferenceKey.CN_BS_PAGE, false);
        } else {
            SettingPreference.setBooleanPreference(this, SettingPreference.PreferenceKey.CN_BS_PAGE, true);
        }
        setCannelListInfo();
    }
}
