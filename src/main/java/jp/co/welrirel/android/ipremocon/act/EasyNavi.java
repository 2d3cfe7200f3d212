/*
 * Builds a two-level tap menu from resource arrays and hands each tapped entry's string resource
 * ID to the application's action dispatcher. Parent titles, icons and optional child arrays are
 * read by matching index, and each item's ID is found by looking up its displayed title in a
 * text-to-ID map. An adapter subclass keeps an arrow state in each group's data map, flips it on
 * expand and collapse with sound and vibration, and draws the icon and arrow itself. Expanded
 * flags are written to the instance state, but on creation they are read from a Bundle inside the
 * launching intent's extras.
 */
package jp.co.welrirel.android.ipremocon.act;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.ListViewPageUpDown;
import jp.co.welrirel.android.ipremocon.common.activity.CommonActivity;
import jp.co.welrirel.android.ipremocon.common.dialog.CommonDialogUtil;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * EasyNavi表示画面
 *
 */
public class EasyNavi extends CommonActivity implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {

    /**
     * Tag passed to every LogUtil call in this class.
     */
    private static final String CLASS_NAME = LogUtil.getClassName(EasyNavi.class);

    /** アイテムのリソースＩＤのキー */
    private static final String KEY = "KEY";
    /** アイテムのタイトルのキー */
    private static final String KEY_TITLE = String.valueOf(R.id.EN_ID_TITLE);
    /** 親アイテムのアイコンのキー */
    private static final String KEY_ICON = String.valueOf(R.id.EN_ID_ICON);
    /** 親アイテムの表示矢印のキー */
    private static final String INDICATOR = String.valueOf(R.id.EN_ID_UPDOWN);

    /** 親リストの展開フラグ：onSaveInstanceState()の生存データに使用 */
    private static final String IS_EXPANDED_LIST = "isExpandedList";

    /**
     * 0:表示矢印無し
     */
    private static final int NONE = 0;
    /**
     * 1:表示矢印あり（上）
     */
    private static final int UP = 1;
    /**
     * 2:表示矢印あり（下）
     */
    private static final int DOWN = 2;

    /**
     * Collapsed and expanded groups share one layout, so the arrow image set in getGroupView is
     * the only visual difference.
     */
    private static final int collapsedGroupLayout = R.layout.en_list_parent_item;
    private static final int expandedGroupLayout = R.layout.en_list_parent_item;

    private static final int childLayout = R.layout.en_list_child_item;

    /**
     * The base adapter binds only the title text, for groups and children alike; the icon and
     * arrow are never bound by it.
     */
    private static final String[] groupFrom = { KEY_TITLE };
    private static final int[] groupTo = { R.id.EN_ID_TITLE };

    private static final String[] childFrom = { KEY_TITLE };
    private static final int[] childTo = { R.id.EN_ID_TITLE };

    /**
     * リスト自動送り制御
     */
    private ListViewPageUpDown PAGECTRL = null;


    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Logs entry with the saved state and the intent extras, before any setup runs.
        LogUtil.in(CLASS_NAME, "onCreate", "Bundle = %s", savedInstanceState);
        LogUtil.v(CLASS_NAME, "onCreate", "Extras = %s", getIntent().getExtras());
        super.onCreate(savedInstanceState);

        /* EasyNavi画面表示 */
        setContentView(R.layout.en_activity);

        // The three arrays are parallel: entry i of each gives parent i's title, icon and child
        // array, so they must list parents in the same order.
        Resources res = getResources();
        TypedArray childReses = res.obtainTypedArray(R.array.EN_LIST_CHILD_ITEMS);
        TypedArray iconReses = res.obtainTypedArray(R.array.EN_LIST_PARENT_ICONS);
        String[] parentReses = res.getStringArray(R.array.EN_LIST_PARENT_ITEMS);

        List<Map<String, Object>> groupData = new ArrayList<Map<String, Object>>();
        List<List<Map<String, Object>>> childData = new ArrayList<List<Map<String, Object>>>();

        // Maps each title's current display text to its string resource ID; an item is linked to
        // its action only through this exact text match.
        Map<String, Integer> keyData = getKeymMap();

        int size = parentReses.length;
        for (int parentIndex = 0; parentIndex < size; parentIndex++) {
            String parentName = parentReses[parentIndex];
            // デバッグログ
            LogUtil.d(CLASS_NAME, "onCreate", "[%02d] ParentName[%s]", parentIndex, parentName);
            /* 親Grop アイテム設定 */
            Map<String,Object> tmp = new HashMap<String,Object>();
            // The map is added before it is filled; it is the same object, so later puts still
            // reach groupData.
            groupData.add(tmp);

            // 親アイテムのタイトルを設定
            tmp.put(KEY_TITLE, parentName);
            // 親アイテムのアイコンを設定
            tmp.put(KEY_ICON, iconReses.getResourceId(parentIndex, R.drawable.icon));
            // 親リソースＩＤを設定
            tmp.put(KEY, keyData.get(parentName));

            // Every group starts with no arrow, and only groups that get children below are
            // switched to DOWN; the adapter's expand and collapse handlers check for a value above
            // NONE, so childless groups give no arrow change, sound or vibration.
            tmp.put(INDICATOR, NONE);

            List<Map<String,Object>> childList = new ArrayList<Map<String,Object>>();
            // An entry that does not resolve to a resource ID yields -1, so that parent keeps NONE
            // and gets an empty child list.
            int childResId = childReses.getResourceId(parentIndex, -1);
            if (childResId != -1) {
                // 表示矢印あり（下）設定
                tmp.put(INDICATOR, DOWN);
                // 子アイテムを取得
                TypedArray children = res.obtainTypedArray(childResId);
                // Each child string is used twice, once as the shown title and once as the lookup
                // key into keyData.
                for (int childIndex = 0; childIndex < children.length() ; childIndex++) {
                    /* 子 アイテム設定 */
                    Map<String,Object> tmpc = new HashMap<String,Object>();
                    // 子アイテムのタイトルを設定
                    tmpc.put(KEY_TITLE, children.getString(childIndex));
                    // 子アイテムのリソースＩＤを設定
                    tmpc.put(KEY, keyData.get(children.getString(childIndex)));

                    childList.add(tmpc);
                }
                // The nested TypedArray is released as soon as its strings are read; it must not
                // be touched after this.
                children.recycle();
            }
            // One list is added per parent, empty or not, so child lists stay aligned with
            // groupData by position.
            childData.add(childList);
        }
        // Both outer TypedArrays are released only after the loop, since the loop reads them by
        // index for every parent.
        childReses.recycle();
        iconReses.recycle();

        // アプリケーションのコンテキストを取得
        Context context = getApplicationContext();
        // The anonymous subclass reads and writes the group maps held in groupData, which act as
        // the shared state for the arrow.
        ExpandableListAdapter adapter = new SimpleExpandableListAdapter(
                context,
                groupData,
                collapsedGroupLayout, expandedGroupLayout, groupFrom, groupTo,
                childData, childLayout, childFrom, childTo){
            // On collapse, a group with children is set to DOWN and the list is redrawn so
            // getGroupView shows the down arrow, then the app plays its sound and vibration.
            @Override
            public void onGroupCollapsed(int groupPosition) {
                super.onGroupCollapsed(groupPosition);
                // getGroup returns the map stored in groupData, so this put changes what later
                // getGroupView calls read.
                Map<String, Object> data = (Map<String, Object>)getGroup(groupPosition);
                if (((Integer) data.get(INDICATOR)).intValue() > NONE) {
                    data.put(INDICATOR, DOWN);
                    notifyDataSetChanged();
                    ((IpRemoconApp) getApplication()).playSound(getActivity());
                    ((IpRemoconApp) getApplication()).playVibrator(getActivity());
                }
            }
            // On expand, a group with children is set to UP, mirroring the collapse handler.
            @Override
            public void onGroupExpanded(int groupPosition) {
                super.onGroupExpanded(groupPosition);
                Map<String, Object> data = (Map<String, Object>)getGroup(groupPosition);
                if (((Integer) data.get(INDICATOR)).intValue() > NONE) {
                    data.put(INDICATOR, UP);
                    notifyDataSetChanged();
                    ((IpRemoconApp) getApplication()).playSound(getActivity());
                    ((IpRemoconApp) getApplication()).playVibrator(getActivity());
                }
            }
            // The base class builds the row and binds the title; the icon and arrow are then set
            // from the group's map on every call, so reused row views never keep another group's
            // images.
            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
                Map<String, Object> work = (Map<String, Object>)getGroup(groupPosition);

                ImageView imgIcon = (ImageView) view.findViewById(R.id.EN_ID_ICON);
                imgIcon.setImageResource(((Integer)work.get(KEY_ICON)).intValue());

                ImageView imgIndicater = (ImageView) view.findViewById(R.id.EN_ID_UPDOWN);
                // Example: a parent with children starts at DOWN and shows the down arrow; after
                // expanding it is UP and shows the up arrow; a childless parent stays NONE and the
                // arrow view is GONE.
                switch (((Integer)work.get(INDICATOR)).intValue()) {
                case UP:
                    imgIndicater.setImageResource(R.drawable.en_up);
                    imgIndicater.setVisibility(View.VISIBLE);
                    break;
                case DOWN:
                    imgIndicater.setImageResource(R.drawable.en_down);
                    imgIndicater.setVisibility(View.VISIBLE);
                    break;
                case NONE:
                default:
                    imgIndicater.setVisibility(View.GONE);
                    break;
                }
                return view;
            }
        };
        // The adapter is set here, before saved groups are expanded by resumeRetainData, which
        // needs it in place.
        ExpandableListView list  = (ExpandableListView) findViewById(R.id.EN_LIST);
        list.setAdapter(adapter);
        list.setOnChildClickListener(this);
        list.setOnGroupClickListener(this);

        /* データ復帰 */
        resumeRetainData();

        /* スクロール制御設定 */
        PAGECTRL = new ListViewPageUpDown( this,
                (Button)findViewById(R.id.EN_BUTTON_NEXT),
                (Button)findViewById(R.id.EN_BUTTON_PREV),
                (ListView)findViewById(R.id.EN_LIST));
        // Passes the two text views to the page controller, which is built on the same list and
        // the next and previous buttons.
        PAGECTRL.setTargetTextView( (TextView)findViewById(R.id.EN_ID_TEXT_PREV),
                (TextView)findViewById(R.id.EN_ID_TEXT_NEXT) );

        // Reads every ID constant in R.id by reflection as a static int; IDs not present in this
        // layout give null and are skipped, and any failure is printed and the loop goes on, so
        // default click sounds end up off for every view found here.
        Field []fields = R.id.class.getFields();
        for(Field f : fields){
            try {
                View v = findViewById(f.getInt(null));
                if (v != null) {
                    v.setSoundEffectsEnabled(false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /* (非 Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves one Boolean per group in group order, true if expanded; the list is put into
        // outState first and filled afterwards, and with no groups it stays empty.
        super.onSaveInstanceState(outState);
        
        /* 変数生成 */
        LinkedList<Boolean> isExpandedList = new LinkedList<Boolean>();
        /* 格納 */
        outState.putSerializable(IS_EXPANDED_LIST, isExpandedList);
        
        /* 親リスト取得 */
        ExpandableListView list = (ExpandableListView) this.findViewById(R.id.EN_LIST);
        /* Adapter取得 */
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        /* Group数取得 */
        int size = adapter.getGroupCount();
        /* Group数ループ */
        for (int groupId = 0; groupId < size; groupId++) {
            /* 展開状態格納 */
            isExpandedList.add(Boolean.valueOf(list.isGroupExpanded(groupId)));
        }
    }

    /**
     * データを復帰する
     */
    private void resumeRetainData() {
        // Restores state from the intent extras, not from onCreate's Bundle; nothing happens if
        // the extras are absent or the value under the RM_CHILDACTIVITY key is not a Bundle.
        if (getIntent().getExtras() != null ) {
            Object retainData = getIntent().getExtras().get(String.valueOf(R.id.RM_CHILDACTIVITY));
            if ( retainData instanceof Bundle ) {

                /* 変数生成 */
                @SuppressWarnings("unchecked")
                LinkedList<Boolean> savedList = (LinkedList<Boolean>) ((Bundle) retainData).get(IS_EXPANDED_LIST);
                // The saved flags are copied into a fresh list before use.
                LinkedList<Boolean> isExpandedList = new LinkedList<Boolean>();
                isExpandedList.addAll(savedList);
                LogUtil.v(CLASS_NAME, "resumeRetainData", "isExpandedList = %s", isExpandedList);
                
                /* 親リスト取得 */
                ExpandableListView list = (ExpandableListView) findViewById(R.id.EN_LIST);
                LogUtil.v(CLASS_NAME, "run", "isExpandedList = %s", isExpandedList);
                /* 復元 */
                int size = isExpandedList.size();
                // Entry i of the saved list refers to group i, and only true entries are expanded;
                // for example, [false, true, false] expands just the second group and leaves the
                // rest collapsed.
                for (int parentIndex = 0; parentIndex < size; parentIndex++) {
                    
                    if (isExpandedList.get(parentIndex)) {
                        /* 展開 */
                        list.expandGroup(parentIndex);
                    }
                }
            }
        }
    }
    
    /**
     * Takes the string resource ID stored with the tapped child and passes it to the app both as
     * an int and as the boxed object; returning false lets the list carry on with its default
     * handling.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        ExpandableListAdapter adapter = parent.getExpandableListAdapter();
        Integer resid = (Integer) ((Map<String, Object>) adapter.getChild(groupPosition, childPosition)).get(KEY);

        ((IpRemoconApp) getApplication()).doActionExecByResID(EasyNavi.this, resid.intValue(), resid);
        return false;
    }

    /**
     * The group's action runs first, and returning false lets the list still expand or collapse
     * the group, which in turn triggers the adapter's arrow update and feedback.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        ExpandableListAdapter adapter = parent.getExpandableListAdapter();
        Integer resid = (Integer) ((Map<String, Object>) adapter.getGroup(groupPosition)).get(KEY);

        ((IpRemoconApp) getApplication()).doActionExecByResID(EasyNavi.this, resid.intValue(), resid);
        return false;
    }

    /**
     * Keys are the titles as shown in the current language, so the resource arrays must hold
     * exactly these strings; if two titles shared the same text, the later put would win.
     */
    private Map<String, Integer> getKeymMap() {
        Map<String, Integer> tmp = new HashMap<String, Integer>();
        tmp.put(getString(R.string.EN_LIST_PARENT_ITEMS_TITLE_CHANNEL), Integer.valueOf(R.string.EN_LIST_PARENT_ITEMS_TITLE_CHANNEL));
        tmp.put(getString(R.string.EN_LIST_PARENT_ITEMS_TITLE_USE_INTERNET), Integer.valueOf(R.string.EN_LIST_PARENT_ITEMS_TITLE_USE_INTERNET));
        tmp.put(getString(R.string.EN_LIST_PARENT_ITEMS_TITLE_SHOW_INFOMATION), Integer.valueOf(R.string.EN_LIST_PARENT_ITEMS_TITLE_SHOW_INFOMATION));
        tmp.put(getString(R.string.EN_LIST_PARENT_ITEMS_TITLE_USE_FAMILINK), Integer.valueOf(R.string.EN_LIST_PARENT_ITEMS_TITLE_USE_FAMILINK));
        tmp.put(getString(R.string.EN_LIST_PARENT_ITEMS_TITLE_ENJOY_3D), Integer.valueOf(R.string.EN_LIST_PARENT_ITEMS_TITLE_ENJOY_3D));
        tmp.put(getString(R.string.EN_LIST_PARENT_ITEMS_TITLE_SETTING_TIMER), Integer.valueOf(R.string.EN_LIST_PARENT_ITEMS_TITLE_SETTING_TIMER));
        tmp.put(getString(R.string.EN_LIST_PARENT_ITEMS_TITLE_SHOW_INSTRUCTION_MANUAL), Integer.valueOf(R.string.EN_LIST_PARENT_ITEMS_TITLE_SHOW_INSTRUCTION_MANUAL));
        tmp.put(getString(R.string.EN_LIST_PARENT_ITEMS_TITLE_SETTING_TV), Integer.valueOf(R.string.EN_LIST_PARENT_ITEMS_TITLE_SETTING_TV));
        tmp.put(getString(R.string.EN_LIST_PARENT_ITEMS_TITLE_DIGITALTV_FEATURES), Integer.valueOf(R.string.EN_LIST_PARENT_ITEMS_TITLE_DIGITALTV_FEATURES));

        tmp.put(getString(R.string.EN_LIST_CHILD_ITEMS_TITLE_DIFFERENT_CH), Integer.valueOf(R.string.EN_LIST_CHILD_ITEMS_TITLE_DIFFERENT_CH));
        tmp.put(getString(R.string.EN_LIST_CHILD_ITEMS_TITLE_EXTERNAL_DEVICE), Integer.valueOf(R.string.EN_LIST_CHILD_ITEMS_TITLE_EXTERNAL_DEVICE));
        tmp.put(getString(R.string.EN_LIST_CHILD_ITEMS_TITLE_USE_PROGRAM), Integer.valueOf(R.string.EN_LIST_CHILD_ITEMS_TITLE_USE_PROGRAM));
        tmp.put(getString(R.string.EN_LIST_CHILD_ITEMS_TITLE_SEARCH_KEYWORD), Integer.valueOf(R.string.EN_LIST_CHILD_ITEMS_TITLE_SEARCH_KEYWORD));
        tmp.put(getString(R.string.EN_LIST_CHILD_ITEMS_TITLE_USE_HOMEMENU), Integer.valueOf(R.string.EN_LIST_CHILD_ITEMS_TITLE_USE_HOMEMENU));
        tmp.put(getString(R.string.EN_LIST_CHILD_ITEMS_TITLE_USE_TOOL), Integer.valueOf(R.string.EN_LIST_CHILD_ITEMS_TITLE_USE_TOOL));
        tmp.put(getString(R.string.EN_LIST_CHILD_ITEMS_TITLE_SHOW_TV), Integer.valueOf(R.string.EN_LIST_CHILD_ITEMS_TITLE_SHOW_TV));
        tmp.put(getString(R.string.EN_LIST_CHILD_ITEMS_TITLE_CHANGE_VISION), Integer.valueOf(R.string.EN_LIST_CHILD_ITEMS_TITLE_CHANGE_VISION));
        tmp.put(getString(R.string.EN_LIST_CHILD_ITEMS_TITLE_CHANGE_AUDIO), Integer.valueOf(R.string.EN_LIST_CHILD_ITEMS_TITLE_CHANGE_AUDIO));
        tmp.put(getString(R.string.EN_LIST_CHILD_ITEMS_TITLE_CHANGE_CAPTUR), Integer.valueOf(R.string.EN_LIST_CHILD_ITEMS_TITLE_CHANGE_CAPTUR));

        return tmp;
    }

    /**
     * Every dialog request is delegated, with its id and arguments, to the shared dialog helper.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        LogUtil.in(CLASS_NAME, "onCreateDialog");
        return CommonDialogUtil.onCreateDialog(this, id, args);
    }
}
