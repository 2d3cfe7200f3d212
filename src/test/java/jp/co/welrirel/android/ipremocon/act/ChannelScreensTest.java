package jp.co.welrirel.android.ipremocon.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.wrapper.InputDevice;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcConnection;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/** The channel and input screens open inside the main remote on the wrapper's test values. */
@RunWith(RobolectricTestRunner.class)
public class ChannelScreensTest {

    private IpRemoconApp app;
    private IpRemoconMain main;

    @Before
    public void openMainRemote() throws Exception {
        app = (IpRemoconApp) RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Actions run their background task at once, in step with the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        IpcServiceWrapper.setSendingCommands(false, app);
        IpcServiceWrapper.getInstance().bind(app, new IpcConnection() {
            public void onIpcConnected(boolean first) { }
            public void onIpcDisconnected() { }
        });
        idle();
        main = Robolectric.buildActivity(IpRemoconMain.class).setup().get();
        idle();
    }

    @After
    public void restoreLiveMode() {
        IpcServiceWrapper.setSendingCommands(true, app);
    }

    @Test
    public void channelNumberTabsShowTheChannels() {
        ChSelectNum tabs = (ChSelectNum) child();
        TabHost host = tabs.getTabHost();

        assertEquals("Terrestrial", text(host.getTabWidget().getChildTabViewAt(0), R.id.CM_TAB_TITLE_ID));
        host.getTabWidget().getChildTabViewAt(0).performClick();
        idle();
        AbsListView grid = (AbsListView) tabs.getLocalActivityManager().getActivity("D")
                .findViewById(R.id.CN_ID_D_GRIDVIEW);
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals("テスト放送局1", text(grid.getChildAt(0), R.id.CN_ID_KEY_PROGRAM));
        View twelve = grid.getAdapter().getView(11, null, grid);
        assertEquals("テスト放送局12", text(twelve, R.id.CN_ID_KEY_PROGRAM));
        assertEquals(1, level(twelve, R.id.CN_IMAGE_CHANNEL10));
        assertEquals(2, level(twelve, R.id.CN_IMAGE_CHANNEL01));
        ListAdapter before = grid.getAdapter();
        tabs.notifyPowerOnState();
        assertNotSame(before, grid.getAdapter());

        host.getTabWidget().getChildTabViewAt(1).performClick();
        idle();
        Activity bs = tabs.getLocalActivityManager().getActivity("B");
        TextView page = (TextView) bs.findViewById(R.id.CN_ID_B_BUTTON_TEXT);
        assertEquals(app.getString(R.string.CN_BUTTON_NEXT_PAGE), page.getText().toString());
        bs.findViewById(R.id.CN_ID_B_BUTTON).performClick();
        // The grid scrolls at the next layout pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(((AbsListView) bs.findViewById(R.id.CN_ID_B_GRIDVIEW)).getFirstVisiblePosition() > 0);
        assertEquals(app.getString(R.string.CN_BUTTON_PREV_PAGE), page.getText().toString());

        host.getTabWidget().getChildTabViewAt(2).performClick();
        idle();
        AbsListView list = (AbsListView) tabs.getLocalActivityManager().getActivity("C")
                .findViewById(R.id.CN_ID_C_LISTVIEW);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("Ch.10", text(list.getChildAt(0), R.id.CN_ID_KEY_CHANNEL));
        assertEquals("テスト放送局1", text(list.getChildAt(0), R.id.CN_ID_KEY_PROGRAM));
    }

    @Test
    public void upDownAndInputScreensOpenFromTheSlideBar() throws Exception {
        main.findViewById(R.id.RM_SLIDEBAR_ID_CHSELECTUPDOWN).performClick();
        idle();
        Activity updown = child();
        assertTrue(updown instanceof ChSelectUpDown);
        assertEquals("Channel up", text(updown.getWindow().getDecorView(), R.id.CU_ID_IMAGE_UP));

        IpcServiceWrapper.getInstance().setTestValueInputDeviceInsertAt(2, "9", "9", "Player", "BD",
                InputDevice.PanelType.OTHER, false, false);
        main.findViewById(R.id.RM_SLIDEBAR_ID_INPUTSWITCH).performClick();
        idle();
        Activity input = child();
        AbsListView list = (AbsListView) input.findViewById(R.id.IS_ID_LIST_VIEW);
        assertEquals(10, list.getAdapter().getCount());
        TextView device = (TextView) list.getChildAt(2).findViewById(R.id.IS_ID_DEVICE);
        assertEquals(app.getString(R.string.IS_LIST_UNCONNECT), device.getText().toString());
        assertFalse(device.isEnabled());
        assertTrue(device.getCurrentTextColor() != ((TextView) list.getChildAt(1)
                .findViewById(R.id.IS_ID_DEVICE)).getCurrentTextColor());
        assertFalse(input.findViewById(R.id.IS_ID_TEXT_PREV).isEnabled());
    }

    private Activity child() {
        return main.getLocalActivityManager().getActivity(String.valueOf(R.id.RM_CHILDACTIVITY));
    }

    private static int level(View parent, int id) {
        return ((ImageView) parent.findViewById(id)).getDrawable().getLevel();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
