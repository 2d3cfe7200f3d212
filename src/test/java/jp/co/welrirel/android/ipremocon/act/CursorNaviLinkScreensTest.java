package jp.co.welrirel.android.ipremocon.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcConnection;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;
import jp.co.welrirel.android.ipremocon.logic.ActionExecFactory;
import jp.co.welrirel.android.ipremocon.logic.EasyNaviActionExecImpl;

/**
 * Cursor mode, easy navi and link control open from the main remote's slide bar, on the wrapper's
 * test values.
 */
@RunWith(RobolectricTestRunner.class)
public class CursorNaviLinkScreensTest {

    private IpRemoconApp app;
    private IpRemoconMain main;

    @Before
    public void setUp() throws Exception {
        app = (IpRemoconApp) RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        IpcServiceWrapper.setSendingCommands(false, app);
        IpcServiceWrapper.getInstance().bind(app, new IpcConnection() {
            public void onIpcConnected(boolean first) {
            }

            public void onIpcDisconnected() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        main = Robolectric.buildActivity(IpRemoconMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        IpcServiceWrapper.setSendingCommands(true, app);
    }

    private Activity open(int slideBarButton) {
        main.findViewById(slideBarButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void cursorModeHasItsThreeTabs() {
        CursorMode cursor = (CursorMode) open(R.id.RM_SLIDEBAR_ID_CURSOR);

        TabHost tabs = (TabHost) cursor.findViewById(android.R.id.tabhost);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        int[] panes = { R.id.CM_B_ID, R.id.CM_F_ID, R.id.CM_N_ID };
        int[] titles = { R.string.CM_TAB_MODE_TITLE_BUTTON, R.string.CM_TAB_MODE_TITLE_FLING,
                R.string.CM_TAB_MODE_TITLE_NUMBER };
        for (int i = 0; i < panes.length; i++) {
            View title = tabs.getTabWidget().getChildTabViewAt(i);
            assertEquals(cursor.getString(titles[i]),
                    ((TextView) title.findViewById(R.id.CM_TAB_TITLE_ID)).getText().toString());
            tabs.setCurrentTab(i);
            assertEquals(panes[i], tabs.getCurrentView().getId());
            assertTrue(tabs.getCurrentView().isShown());
        }
        assertEquals(12, ((AbsListView) cursor.findViewById(R.id.CM_ID_NUMBER_GRIDVIEW)).getCount());
    }

    @Test
    public void easyNaviMenuExpandsAndEachItemHasItsCommand() {
        EasyNavi navi = (EasyNavi) open(R.id.RM_SLIDEBAR_ID_EASYNAVI);

        ExpandableListView list = (ExpandableListView) navi.findViewById(R.id.EN_LIST);
        ExpandableListAdapter menu = list.getExpandableListAdapter();
        assertEquals(9, menu.getGroupCount());
        int items = 0;
        for (int g = 0; g < menu.getGroupCount(); g++) {
            list.expandGroup(g);
            int children = menu.getChildrenCount(g);
            assertTrue(children == 0 || list.isGroupExpanded(g));
            for (int c = 0; c < Math.max(children, 1); c++) {
                // EasyNavi keeps under "KEY" the resource id it hands to the factory for a tap
                Object item = children == 0 ? menu.getGroup(g) : menu.getChild(g, c);
                int resid = (Integer) ((Map<?, ?>) item).get("KEY");
                assertTrue(ActionExecFactory.getActionExecByResID(resid) instanceof EasyNaviActionExecImpl);
                items++;
            }
        }
        assertEquals(16, items);
    }

    @Test
    public void linkControlOpensForALinkInput() {
        IpcServiceWrapper.getInstance().setTestValueCurrentInputDevice("1", "Recorder", 1, "Familink1", false,
                true, "HDMI");

        FamilinkControl link = (FamilinkControl) open(R.id.RM_SLIDEBAR_ID_LINKCTRL);

        assertEquals(link.getString(R.string.FC_BUTTON_TITLE_POWER_RECORDER),
                ((TextView) link.findViewById(R.id.FC_ID_POWER_SLIDE_NAME)).getText().toString());
        assertEquals("Recorder", ((TextView) link.findViewById(R.id.FC_ID_DEVICE_NAME_SINGLE)).getText().toString());
        assertEquals(View.VISIBLE, link.findViewById(R.id.FC_ID_RECORDING).getVisibility());
        assertEquals(View.GONE, link.findViewById(R.id.FC_ID_TVMENU).getVisibility());
    }
}
