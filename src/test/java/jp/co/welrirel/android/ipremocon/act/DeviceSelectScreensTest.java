package jp.co.welrirel.android.ipremocon.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import jp.co.welrirel.android.ipremocon.IpRemocon;
import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.app.IpcServiceBindListener;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/** DeviceSelect, its panes and dialogs open with their resources (test values). */
@RunWith(RobolectricTestRunner.class)
public class DeviceSelectScreensTest {

    private IpRemoconApp app;
    private final IpcServiceWrapper wrapper = IpcServiceWrapper.getInstance();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private boolean ipLinkStatus;

    @Before
    public void bindWithTestValues() throws Exception {
        app = (IpRemoconApp) RuntimeEnvironment.getApplication();
        setWifi(true);
        IpcServiceWrapper.setSendingCommands(false, app);
        app.getIpcServiceBinder().bindService(new IpcServiceBindListener() {
            public void onConnected(boolean connect) { }
            public void onDisconnected() { }
        });
        idle();
        ipLinkStatus = wrapper.getIpLinkStatus();
        wrapper.setIpLinkStatus(true);
    }

    @After
    public void restoreLiveMode() throws Exception {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        IpcServiceWrapper.setSendingCommands(false, app);
        wrapper.setIpLinkStatus(ipLinkStatus);
        wrapper.setTestValueCheckCertification(true);
        wrapper.unbind(app);
        IpcServiceWrapper.setSendingCommands(true, app);
    }

    @Test
    public void deviceSelectOpensLoginAndRenamePanesFromTheContextMenu() {
        DeviceSelect ds = open(DeviceSelect.class, new Intent(app, DeviceSelect.class));
        ViewFlipper flipper = ds.findViewById(R.id.DS_ID_VIEWFLIPPER);
        ListView list = ds.findViewById(R.id.DS_ID_LIST_DEVICE);
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals("TestDevice",
                ((TextView) list.getChildAt(0).findViewById(R.id.DS_ID_LAY_TEXTVIEW)).getText().toString());

        // As onDeviceListLongItemClick does; nothing registers the menu yet.
        ds.registerForContextMenu(list);
        wrapper.setTestValueCheckCertification(false);
        chooseFromContextMenu(list, "Rename");
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals("TestDevice", ((TextView) ds.findViewById(R.id.DS_ID_AUT_DEVICENAME)).getText().toString());
        ds.onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());

        wrapper.setTestValueCheckCertification(true);
        chooseFromContextMenu(list, "Rename");
        assertEquals(3, flipper.getDisplayedChild());
        ((EditText) ds.findViewById(R.id.DS_EDIT_NEWNAME)).setText("Living room");
        ds.findViewById(R.id.DS_EDIT_BTN_CHANGE).performClick();
        idle();
        assertEquals(ds.getString(R.string.DS_DIALOG_DEVICENAME_CHANGE), latestDialogMessage());
    }

    @Test
    public void deviceSelectShowsTheNotConnectedPaneWhenNoTvAnswers() {
        wrapper.setTestValueDeviceInfo(new ArrayList<>());
        DeviceSelect ds = open(DeviceSelect.class, new Intent(app, DeviceSelect.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, ((ViewFlipper) ds.findViewById(R.id.DS_ID_VIEWFLIPPER)).getDisplayedChild());
        assertTrue(ds.findViewById(R.id.DS_ID_UN_BUTTON_SEARCH).isShown());
    }

    @Test
    public void startWithoutWifiShowsTheWifiOffDialog() {
        setWifi(false);
        Activity start = open(IpRemocon.class, new Intent(Intent.ACTION_MAIN));
        idle();
        assertEquals(start.getString(R.string.DS_DIALOG_REMOCONSTART_WIFIOFF), latestDialogMessage());
    }

    private void chooseFromContextMenu(ListView list, String title) {
        list.showContextMenuForChild(list.getChildAt(0));
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        int pos = 0;
        while (!title.equals(((MenuItem) items.getItem(pos)).getTitle().toString())) {
            pos++;
        }
        shadowOf(menu).clickOnItem(pos);
        idle();
    }

    private static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        idle();
        return c.get();
    }

    private void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
