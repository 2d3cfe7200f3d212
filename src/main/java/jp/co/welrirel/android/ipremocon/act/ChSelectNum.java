/*
 * Hosts the channel-by-number screen as three tabs (terrestrial, BS, CS), each running its own
 * child activity, and moves between them by tap or by fling. onCreate adds the tabs under the tags
 * "D", "B" and "C" and attaches tab-change, hierarchy-change and fling listeners to the shared tab
 * content. Whenever a child's content view is added, its grid or list is tagged with its tab
 * letter and registered with the fling detector. onTabChanged reads that tag from the view still
 * on screen to learn the previous tab, then picks a left or right slide by comparing TAGS indexes.
 * The selected tab index is saved to preferences in onPause and restored in onStart.
 */
package jp.co.welrirel.android.ipremocon.act;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.ViewAnimator;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.activity.CommonActivity;
import jp.co.welrirel.android.ipremocon.common.dialog.CommonDialogUtil;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.touch.FlingDetector;
import jp.co.welrirel.android.ipremocon.common.touch.NEWS;
import jp.co.welrirel.android.ipremocon.common.touch.OnFlingListener;

/**
 * チャンネル選択（番号）.
 *
 */
public class ChSelectNum extends TabActivity implements View.OnClickListener, TabHost.OnTabChangeListener,
        OnFlingListener, ViewGroup.OnHierarchyChangeListener {

    /**
     * このアクティビティのクラス名.
     */
    private static final String CLASS_NAME = LogUtil.getClassName(ChSelectNum.class);

    /**
     * タグ ID のベースとなる文字列 - 地上デジタル.
     */
    private static final String tagD = "D";

    /**
     * タグ ID のベースとなる文字列 - BS 放送.
     */
    private static final String tagB = "B";

    /**
     * タグ ID のベースとなる文字列 - CS 放送.
     */
    private static final String tagC = "C";

    /**
     * タブの IDと、GridView 等の TAGに対応する文字列を設定するマップです.
     */
    private static final Map<String, Integer> TAGS;

    static {
        // LinkedHashMap keeps insertion order, and the values 0, 1, 2 follow the order in which
        // onCreate adds the tabs; onTabChanged compares these values to choose the slide
        // direction.
        final Map<String, Integer> tmp = new LinkedHashMap<String, Integer>();
        tmp.put(tagD, 0);
        tmp.put(tagB, 1);
        tmp.put(tagC, 2);
        TAGS = tmp;
    }

    /**
     * OnFlingアクションの検出.
     */
    private FlingDetector flingdetector;

    /**
     * Adapter Key.
     */
    public enum AdapterKey {

        /**
         * Each constant pairs a SimpleAdapter map key, which is the view id written as a decimal
         * string, with the id of the view it fills in the cell layout.
         */
        KEY_CHANNEL(R.id.CN_ID_KEY_CHANNEL),

        KEY_CHANNEL_IMAGE01(R.id.CN_IMAGE_CHANNEL01),

        KEY_CHANNEL_IMAGE10(R.id.CN_IMAGE_CHANNEL10),

        KEY_PROGRAM(R.id.CN_ID_KEY_PROGRAM);

        private final int key;

        private AdapterKey(final int key) {
            this.key = key;
        }

        public int key() {
            return this.key;
        }

        /**
         * Gives the id as a string; the child screens use this string as the key in each row map.
         */
        public String value() {
            return String.valueOf(this.key);
        }

        /**
         * Builds the ids in declaration order, the same order strings() uses, so SimpleAdapter's
         * from[i] and to[i] refer to the same constant.
         */
        public static int[] keys() {

            final AdapterKey[] values = AdapterKey.values();
            final int[] result = new int[values.length];
            for (int i = 0 ; i < values.length ; i++) {
                result[i] = values[i].key;
            }

            return result;
        }

        public static String[] strings() {

            final AdapterKey[] values = AdapterKey.values();
            final String[] result = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                result[i] = values[i].value();
            }

            return result;
        }
    }

    /**
     * 画面表示時の処理.
     * @param savedInstanceState  保存データ
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        LogUtil.in(CLASS_NAME, "onCreate");
        super.onCreate(savedInstanceState);

        // 画面設定
        setContentView(R.layout.cn_activity_tab);
        // Created here, so getHandler returns null until onCreate has run; child screens post
        // their channel-list refresh to it.
        mHandler = new Handler();

        // TabHost を取得
        final TabHost tabHost = getTabHost();

        // 地上波のタブ
        LogUtil.v(CLASS_NAME, "onCreate", "Tab setting.");
        Intent intent = new Intent(this, ChSelectNumD.class); // インテントを作成

        TabTitle title;
        title = new TabTitle(this, getString(R.string.CMN_STR_TERRESTRIAL));
        title.setSoundEffectsEnabled(false);
        // Each tab tag is also a TAGS key and matches the tag that onChildViewAdded puts on that
        // tab's grid or list, which is how onTabChanged links a view back to its tab.
        tabHost.addTab(tabHost.newTabSpec(tagD)
                .setIndicator(title) // タブに表示する文字列を設定
                .setContent(intent)); // タブ内に表示するViewを設定

        // BSデジタルのタブ
        intent = new Intent(this, ChSelectNumBS.class); // インテントを作成
        title = new TabTitle(this, getString(R.string.CMN_STR_BS));
        title.setSoundEffectsEnabled(false);
        tabHost.addTab(tabHost.newTabSpec(tagB)
                .setIndicator(title) // タブに表示する文字列を設定
                .setContent(intent)); // タブ内に表示するViewを設定

        // CSデジタルのタブ
        intent = new Intent(this, ChSelectNumCS.class); // インテントを作成
        title = new TabTitle(this, getString(R.string.CMN_STR_CS));
        title.setSoundEffectsEnabled(false);
        tabHost.addTab(tabHost.newTabSpec(tagC)
                .setIndicator(title) // タブに表示する文字列を設定
                .setContent(intent)); // タブ内に表示するViewを設定

        // Listener を設定します
        LogUtil.v(CLASS_NAME, "onCreate", "Listener setting.");

        // 最下の Tab に対する Listener を設定します
        tabHost.setOnTabChangedListener(this);
        // Clicks on this button go to onClick, which passes the view id to the application to run
        // the matching action.
        findViewById(R.id.CN_ID_TAB_BUTTON).setOnClickListener(this);
        ((ViewAnimator) findViewById(android.R.id.tabcontent)).setOnHierarchyChangeListener(this);

        // The detector watches the tab content and calls onFling on this activity for every view
        // registered through addFlingView.
        flingdetector = new FlingDetector(this, this, findViewById(android.R.id.tabcontent));
        // The current tab's view was added before the hierarchy listener was attached, so it is
        // passed to onChildViewAdded here to get tagged and registered like views added later.
        onChildViewAdded(findViewById(android.R.id.tabcontent), tabHost.getCurrentView());

        // 押下サウンド無効化
        final Field[] fields = R.id.class.getFields();
        // Reads every public field of R.id, looks each id up in this layout and turns off click
        // sounds on those found; ids absent from this layout give null and are skipped, and a
        // failing field is printed without stopping the loop.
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

        LogUtil.out(CLASS_NAME, "onCreate");
    }

    /**
    * 画面再表示し処理.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // タブや表示に関する設定
        final TabHost tabHost = getTabHost();
        // Reopens the tab whose index onPause saved.
        final int tabpos = SettingPreference.getIntPreference(
                this, SettingPreference.PreferenceKey.CN_TAB_POSTION);
        tabHost.setCurrentTab(tabpos);
    }

    public void notifyPowerOnState() {
        // This assumes the current tab's content belongs to a CommonActivity child. The tab's view
        // context is not the activity, so ask this group's manager for the tab's activity.
        Activity act = getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
        ((CommonActivity) act).notifyPowerOnState();
    }

    /**
     * Called when the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // タブやグリッド表示に関する設定
        final TabHost tabHost = getTabHost();
        // Stores the current tab index so the next onStart selects the same tab.
        SettingPreference.setIntPreference(
            this, SettingPreference.PreferenceKey.CN_TAB_POSTION, tabHost.getCurrentTab());
    }

    /**
     * ボタンクリック時の処理.
     * @param v  クリック対象のボタン
     */
    @Override
    public void onClick(final View v) {
        ((IpRemoconApp) getApplication()).doActionExecByResID(this, v.getId());
    }

    /**
     * タブが変更されたときの処理.
     * @param tabId  セットされたタブ
     */
    @Override
    public void onTabChanged(final String tabId) {

        LogUtil.vin(CLASS_NAME, "onTabChanged", "TabId=%s", tabId);

        // Starts as the new tab id, so if no tagged view is found below, both indexes are equal
        // and no new animation is set.
        String prevTabId = tabId;

        final ViewAnimator tabContent = (ViewAnimator) findViewById(android.R.id.tabcontent);
        // 表示しているViewから対象Viewを取得し、TABだけで指定できるタグを取得
        View tabview = tabContent.getCurrentView();
        for (int resid : Arrays.asList(
                R.id.CN_ID_D_GRIDVIEW,
                R.id.CN_ID_B_GRIDVIEW,
                R.id.CN_ID_C_LISTVIEW)) {
            View target = tabview.findViewById(resid);
            if (target != null) {
                prevTabId = (String) target.getTag();
                break;
            }
        }

        // Animations are chosen only while the window is active.
        if (getWindow().isActive()) {
            // Equal indexes keep the animations already set. Moving to a higher index slides left
            // (for example "D"=0 to "B"=1); moving to a lower one slides right.
            if (TAGS.get(prevTabId) != TAGS.get(tabId)) {
                if (TAGS.get(prevTabId) < TAGS.get(tabId)) {
                    tabContent.setInAnimation(this, R.anim.translate_left_enter);
                    tabContent.setOutAnimation(this, R.anim.translate_left_exit);
                }
                else {
                    tabContent.setInAnimation(this, R.anim.translate_right_enter);
                    tabContent.setOutAnimation(this, R.anim.translate_right_exit);
                }
            }
        }

        LogUtil.v(CLASS_NAME, "onTabChanged", "%s / %s"
                , tabContent.getDisplayedChild(), tabContent.getChildCount());

        // The host's current view is already the new tab's view; the loop finds its position among
        // the content children and displays it, which plays the animations chosen above.
        tabview = getTabHost().getCurrentView();
        final int size = tabContent.getChildCount();
        for (int i = 0; i < size; ++i) {
            final View view = tabContent.getChildAt(i);
            LogUtil.v(CLASS_NAME, "onTabChanged",
                    "    %s", view);
            if (tabview.equals(view)) {
                // Makes the child still on screen visible before the switch, so its exit animation
                // runs on a visible view.
                tabContent.getCurrentView().setVisibility(View.VISIBLE);
                tabContent.setDisplayedChild(i);
                break;
            }
        }

        LogUtil.vout(CLASS_NAME, "onTabChanged",
                "_nowTabid = %s", prevTabId);
    }

    /**
     * タッチ（筐体）イベントをフック.
     * @param me  MotionEvent
     * @return タッチイベント処理（true:イベント処理済み／false:未処理）
     */
    @Override
    public boolean onTouchEvent(final MotionEvent me) {
        LogUtil.in(CLASS_NAME, "onTouchEvent",
                "Action[%d] (%f, %f) Time[%d]",
                me.getAction(),
                me.getRawX(),
                me.getRawY(),
                me.getEventTime());

        // Every touch goes to the fling detector first, and the framework handler receives only
        // touches the detector leaves unhandled.
        final boolean result = flingdetector.onTouchEvent(me);

        if (!result) {
            super.onTouchEvent(me);
        }
        // Returns true whatever the detector decided, so touch events reaching this method are
        // always reported as handled.
        return true;
    }

    /**
     * タブコンテンツに子Viewが追加された.
     */
    @Override
    public void onChildViewAdded(final View parent, final View child) {
        LogUtil.in(CLASS_NAME, "onChildViewAdded", "childView=%s", child);
        // Each id is searched for in the added view; ids that are not found are skipped.
        for (int resid : Arrays.asList(
                R.id.CN_ID_D_GRIDVIEW,
                R.id.CN_ID_B_GRIDVIEW,
                R.id.CN_ID_C_LISTVIEW)) {
            // 各Viewが含まれていれば設定、含まれていなければスキップ
            View target = child.findViewById(resid);
            if (target != null) {
                switch (resid) {
                case R.id.CN_ID_D_GRIDVIEW:
                    target.setTag(tagD);
                    break;
                case R.id.CN_ID_B_GRIDVIEW:
                    target.setTag(tagB);
                    break;
                case R.id.CN_ID_C_LISTVIEW:
                    target.setTag(tagC);
                    break;
                default:
                    break;
                }
                // Registering the view lets a fling on that grid or list reach onFling.
                flingdetector.addFlingView(this, target);
            }
        }
    }

    /**
     * タブコンテンツから子Viewが削除された.
     */
    @Override
    public void onChildViewRemoved(final View parent, final View child) {
    }

    /**
     * 筐体による左右スクロールを実装.
     * @param resid 指定画面のView ID
     * @param news 左右方向
     * @return 左右スクロールした場合はtrue、しなかった場合はfalse
     */
    @Override
    public boolean onFling(final int resid, final NEWS news, final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        // A Right fling selects the previous tab and a Left fling the next (on tab 1, Left selects
        // tab 2); Up and Down are left unhandled. At the first or last tab the index becomes -1 or
        // 3, and TabHost ignores indexes outside 0..count-1.
        LogUtil.in(CLASS_NAME, "doFling", "news=%s", news);
        final TabHost tabHost = getTabHost();

        boolean result;
        switch (news) {
        case Up:
            result = false;
            break;
        case Right:
            tabHost.setCurrentTab(tabHost.getCurrentTab() - 1);
            result = true;
            break;
        case Down:
            result = false;
            break;
        case Left:
            tabHost.setCurrentTab(tabHost.getCurrentTab() + 1);
            result = true;
            break;
        default:
            result = false;
            break;
        }

        return result;
    }

    /**
     * ダブルタップ時のイベント
     * @return ダブルタップ処理（true:処理済み／false:未処理）
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Double taps are never handled here.
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int dialogId, Bundle bundle) {
        LogUtil.in(CLASS_NAME, "onCreateDialog");
        // ダイアログ生成・復帰
        return CommonDialogUtil.onCreateDialog(this, dialogId, bundle);

    }

    /**
     * 更新通知用ハンドラを返す
     * @return Handler
     */
    public Handler getHandler() {
        // Null until onCreate has created the handler.
        return mHandler;
    }

    /**
     * 更新通知用ハンドラ.
     */
    private Handler mHandler;
}
