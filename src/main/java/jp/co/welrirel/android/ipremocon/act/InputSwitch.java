/*
 * Lists the input devices reported by the IPC service, marks each row enabled or disabled, and
 * passes a tap on an enabled row to the application's action dispatcher along with its position.
 * The list is rebuilt on every start and on each power-on notification through
 * setInputSwitchListInfo. That method gets row maps from getListData and wraps them in the adapter
 * built by createListAdapter. Each row map keeps the InputDevice under LIST_INFO, plus two display
 * strings keyed by the string form of their target view IDs, so the adapter binds them directly.
 * Next/previous paging is delegated to a ListViewPageUpDown bound to the same list view.
 */
package jp.co.welrirel.android.ipremocon.act;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.ListViewPageUpDown;
import jp.co.welrirel.android.ipremocon.common.activity.CommonActivity;
import jp.co.welrirel.android.ipremocon.common.dialog.CommonDialogUtil;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.InputDevice;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 *	入力切替画面クラス.
 */
public class InputSwitch extends CommonActivity {

    /**	自身のクラス名. */
    private static final String CLASS_NAME = LogUtil.getClassName(InputSwitch.class);

    // リスト項目のID
    /**	[ID]機種. */
    private static final int ID_DEVICE = R.id.IS_ID_DEVICE;
    /**	[ID]表示ラベル. */
    private static final int ID_LABEL = R.id.IS_ID_LABEL;

    /**	リスト定義-データ. */
    private static final String LIST_INFO = "InputDevice";
    /**	リスト定義-機種. */
    private static final String LIST_DEVICE = String.valueOf(ID_DEVICE);
    /**	リスト定義-表示ラベル. */
    private static final String LIST_LABEL = String.valueOf(ID_LABEL);

    /**	メインハンドラ. */
    private Handler handler;

	/** ページ移動サポートクラス. */
	private ListViewPageUpDown PAGECTRL;

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.is_activity);

        // Created on the thread running onCreate, so the handler is tied to that thread's looper;
        // getHandler exposes it to other code.
        this.handler = new Handler();

        // リストビュー設定
        AbsListView listView = (AbsListView)findViewById(R.id.IS_ID_LIST_VIEW);

        // リストクリックイベント
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            	// Rows that getView marked disabled stop here, so a tap on a device whose enabled
            	// state is false goes no further.
            	if ( !(view.isEnabled()) ) {
            		LogUtil.e(CLASS_NAME, "onItemClick", "Enable = FALSE");
            		return;
            	}
                // Only the presence of the stored InputDevice is checked; the dispatcher gets the
                // clicked view's ID and the row position, not the device.
                InputDevice device = (InputDevice)((Map<String, Object>)adapter.getItemAtPosition(position)).get(LIST_INFO);
                if (null == device) {
                    LogUtil.e(CLASS_NAME, "onItemClick", "InputDevice = NULL");
                } else {
                    ((IpRemoconApp)getApplication()).doActionExecByResID(InputSwitch.this, view.getId(), position);
                }
            }
        });

        // The next/previous buttons page through the list view, and setTargetTextView links the
        // two label views to that paging control.
        PAGECTRL = new ListViewPageUpDown(this,
                  (Button)findViewById(R.id.IS_ID_BUTTON_NEXT)
                , (Button)findViewById(R.id.IS_ID_BUTTON_PREV)
                , listView);
        PAGECTRL.setTargetTextView(
                  (TextView)findViewById(R.id.IS_ID_TEXT_PREV)
                , (TextView)findViewById(R.id.IS_ID_TEXT_NEXT));

        // 全Viewの効果音を無効にする
        for ( Field field : R.id.class.getFields() ) {
            // Every public static field of R.id is read as a view ID and looked up in this layout;
            // IDs not in the layout give null and are skipped, and a failed reflective read is
            // only printed so the loop moves on.
            try {
                View v = findViewById(field.getInt(null));
                if ( null != v ) {
                    v.setSoundEffectsEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onStart() {
        super.onStart();
        // Rebuilding on each start makes the list reflect the service's device list whenever the
        // screen comes back.
        setInputSwitchListInfo();
    }

    @Override
    public void notifyPowerOnState() {
        // A power-on notice triggers the same full rebuild, so rows show the device states
        // reported after power-on.
        setInputSwitchListInfo();
    }

    /**
     * InputSwitchList設定.
     */
    private void setInputSwitchListInfo() {
        // Locking on the class object serializes rebuilds across all instances, so a rebuild from
        // onStart and one from notifyPowerOnState cannot interleave the fetch and setAdapter.
        synchronized (InputSwitch.class) {	//[Warning対策] 非同期アクセスへの対応
            List<? extends Map<String, ?>> listData = getListData();
            ListAdapter adapter = createListAdapter(listData);

            // リストビュー設定.
            AbsListView listView = (AbsListView)findViewById(R.id.IS_ID_LIST_VIEW);
            // The new adapter replaces the previous one outright; an empty list from a failed
            // fetch leaves the view with no rows.
            listView.setAdapter(adapter);
        }
    }

    /**
     * ListAdapter作成.
     * @param listData	ListViewに表示するListData
     * @return	ListAdapter
     */
    private ListAdapter createListAdapter(final List<? extends Map<String, ?>> listData) {
        // アダプタ作成
        SimpleAdapter adapter = new SimpleAdapter(
                                    InputSwitch.this,                       // コンテキスト
                                    listData,                               // 表示するデータ.
                                    R.layout.is_list_child_item,    		// 表示レイアウト
                                    new String[]{LIST_LABEL, LIST_DEVICE},  // データ内のキー名
                                    new int[]{ID_LABEL, ID_DEVICE}) {                               // レイアウトのID配列
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView binds the label and device strings; the enabled flag is then
                // applied to both text views and the row itself so they render alike.
                View view = super.getView(position, convertView, parent);
                boolean enable = isEnabled(position);
                view.findViewById(ID_DEVICE).setEnabled(enable);
                view.findViewById(ID_LABEL).setEnabled(enable);
                view.setEnabled(enable);
                return view;
            }
            @Override
            public boolean isEnabled(int position) {
                // A null enabled state counts as enabled, so only an explicit false disables a
                // row: null gives true, FALSE gives false.
                InputDevice input = (InputDevice) ((Map<String, Object>)getItem(position)).get(LIST_INFO);
                return (input.isEnabled() == null) ? true : input.isEnabled();
            }
        };
        return adapter;
    }

    /**
     * ListData取得.
     * @return	ListData
     */
    private List<? extends Map<String, ?>> getListData() {
        // Returned empty as-is when the service call fails.
        List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
        List<InputDevice> devices;

        try {
            IpcServiceWrapper wrapper = IpcServiceWrapper.getInstance();
            devices = wrapper.sendInputDeviceList();
        } catch (IpRemoconException e) {
            LogUtil.e(CLASS_NAME, "getListData", "IpRemoconException");
            return listData;
        }

        String noconnect = this.getString(R.string.IS_LIST_UNCONNECT);
        String connect = this.getString(R.string.IS_LIST_CONNECT);

        for (InputDevice dev : devices) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(LIST_INFO, dev);
            map.put(LIST_LABEL, dev.getLabel());
            // Device column: an enabled device shows its device name, or the connected string when
            // that name is empty; an explicitly disabled one shows the unconnected string; one
            // with no enabled state shows its name unchanged.
            if ( dev.isEnabled() == Boolean.TRUE ) {
                if ("".equals(dev.getDeviceName())) {
                    map.put(LIST_DEVICE, connect);
                } else {
                    map.put(LIST_DEVICE, dev.getDeviceName());
                }
            } else {
                if ( dev.isEnabled() == Boolean.FALSE ) {
                    // uses  - non connect.
                    map.put(LIST_DEVICE, noconnect);
                } else {
                    map.put(LIST_DEVICE, dev.getDeviceName());
                }
            }
            LogUtil.d(CLASS_NAME, "getListData", "%s", dev);
            listData.add(map);
        }
        return listData;
    }

    /** {@inheritDoc} */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        LogUtil.in(CLASS_NAME, "onCreateDialog");

        // Dialog creation goes to the shared dialog factory with this activity as its context.
        return CommonDialogUtil.onCreateDialog(this, id, args);
    }

	/** InputSwitch Handler. */
	@SuppressWarnings("javadoc")
	public Handler getHandler() { return this.handler; }

}
