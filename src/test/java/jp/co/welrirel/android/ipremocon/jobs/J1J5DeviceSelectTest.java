/*
 * Runs the device selection jobs end to end: starting with a default TV, searching, choosing with
 * and without a login, renaming and removing. Two TVs exist on the StandInIpcService: TV-B32,
 * which needs no login, and "Living room", which takes the passcode 1234 for user "user". Most
 * tests search at start and use the list rows, read back through DataBaseIF, to check what is
 * stored. Going off the network is set per TV, so a test can make one row unreachable while the
 * other still answers.
 */
package jp.co.welrirel.android.ipremocon.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.act.DeviceSelect;
import jp.co.welrirel.android.ipremocon.act.IpRemoconMain;
import jp.co.welrirel.android.ipremocon.host.Host;
import jp.co.welrirel.android.ipremocon.io.sqlite.DataBaseIF;
import jp.co.welrirel.android.ipremocon.io.sqlite.DataConteiner;
import jp.co.welrirel.android.ipremocon.io.sqlite.DbExceptions;
import jp.co.welrirel.android.ipremocon.io.sqlite.IpRemoconDbHelper;
import jp.co.welrirel.android.upnp.ipcservice.StandInIpcService;
import jp.co.welrirel.android.upnp.ipcservice.StandInTv;

/** Jobs J1-J5: start and connect, find, choose, rename and remove TVs, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class J1J5DeviceSelectTest {

    private final StandInIpcService service = new StandInIpcService();
    private final StandInTv bedroom = service.tv(StandInIpcService.BEDROOM_TV);
    private final StandInTv livingRoom = service.tv(StandInIpcService.LIVING_ROOM_TV);
    private final Host host = new Host(service);

    @Test
    public void j1StartWithADefaultTvOpensTheMainRemote() throws Exception {
        // With a default device stored, the start skips the list and connects directly.
        service.setDefaultDevice(StandInIpcService.BEDROOM_TV, "", "");
        host.start();

        assertTrue(host.screen() instanceof IpRemoconMain);
        assertTrue(service.isEnableIpc());
        assertTrue(service.getIpLinkStatus());
        // The first command that reaches the bedroom TV comes from the start itself, before any
        // user input.
        assertEquals("POWR????", bedroom.commands().get(0));
    }

    @Test
    public void j2SearchListsTheTvsFoundAndKeepsThemInSqlite() throws Exception {
        host.start();
        host.tap(host.view(R.id.DS_ID_BUTTON_SEARCH));

        ListView list = (ListView) host.view(R.id.DS_ID_LIST_DEVICE);
        // One list row per TV found.
        assertEquals(2, list.getChildCount());
        assertTrue(host.view("Living room").isShown());
        DataBaseIF db = new DataBaseIF(new IpRemoconDbHelper(host.app));
        DataConteiner stored = db.getIpRemoconInfo(0);
        // The rows are stored in the order the search found them, with the bedroom TV first.
        assertArrayEquals(new String[] { "1002", "1001" }, stored.getDeviceId());
        assertArrayEquals(new String[] { "TV-B32", "Living room" }, stored.getFriendlyName());

        // A save that fails (the same TV twice) keeps the TVs stored before.
        DataConteiner twice = new DataConteiner();
        twice.setDeviceId(new String[] { "1003", "1003" });
        try {
            db.setIpRemoconInfo(twice, 0);
            fail();
        } catch (DbExceptions expected) {
        }
        assertArrayEquals(new String[] { "1002", "1001" }, db.getIpRemoconInfo(0).getDeviceId());
    }

    @Test
    public void j2StoredTvThatIsNotFoundShowsGreyedAndNoTvShowsTheNotConnectedPane() {
        host.start();
        host.tap(host.view("TV-B32"));
        // Living room goes off the network after its row was stored, so reopening the list shows
        // the row with its parent disabled, and tapping it leaves the user on DeviceSelect.
        service.setOnNetwork(StandInIpcService.LIVING_ROOM_TV, false);
        host.menu(host.app.getString(R.string.RM_MENU_TITLE_AQUOS_SELECTION));

        assertTrue(host.screen() instanceof DeviceSelect);
        TextView stored = (TextView) host.view("Living room");
        assertFalse(((android.view.View) stored.getParent()).isEnabled());
        host.tap(stored);
        assertTrue(host.screen() instanceof DeviceSelect);

        service.setOnNetwork(StandInIpcService.BEDROOM_TV, false);
        host.tap(host.view(R.id.DS_ID_BUTTON_SEARCH));
        // With no TV answering, the flipper shows child 2, the not-connected pane, which has its
        // own search button.
        assertEquals(2, ((ViewFlipper) host.view(R.id.DS_ID_VIEWFLIPPER)).getDisplayedChild());
        assertTrue(host.view(R.id.DS_ID_UN_BUTTON_SEARCH).isShown());
    }

    @Test
    public void j3ChoosingATvMakesItTheDefaultAndOpensTheMainRemote() {
        host.start();
        host.tap(host.view("TV-B32"));

        assertEquals(StandInIpcService.BEDROOM_TV, service.defaultTv());
        assertTrue(host.screen() instanceof IpRemoconMain);
        // The toast is the TV's name followed by the DS_TOAST_DEVICESELECTED text.
        assertEquals("TV-B32" + host.app.getString(R.string.DS_TOAST_DEVICESELECTED), host.toast());
    }

    @Test
    public void j3ATvWithALoginTakesOnlyTheRightPasscode() {
        host.start();
        host.tap(host.view("Living room"));
        // A TV with a login opens the login screen, headed with its name, rather than opening the
        // remote.
        assertEquals("Living room", ((TextView) host.view(R.id.DS_ID_AUT_DEVICENAME)).getText().toString());

        host.type(host.view(R.id.DS_ID_AUT_EDIT_LOGINID), "user");
        host.type(host.view(R.id.DS_ID_AUT_EDIT_PASSWORD), "9999");
        host.tap(host.view(R.id.DS_ID_AUT_BUTTON_LOGIN));
        assertTrue(host.describe().contains(host.app.getString(R.string.DS_DIALOG_AUTHENTICATION_NG)));
        // A wrong passcode shows the failure dialog and sets no default, so defaultTv stays 0.
        assertEquals(0, service.defaultTv());

        // The OK tap dismisses the dialog; the login ID typed before is still there, so only the
        // password is typed again.
        host.tap(host.view(host.app.getString(R.string.DIALOG_BUTTON_OK)));
        host.type(host.view(R.id.DS_ID_AUT_EDIT_PASSWORD), "1234");
        host.tap(host.view(R.id.DS_ID_AUT_BUTTON_LOGIN));
        assertEquals(StandInIpcService.LIVING_ROOM_TV, service.defaultTv());
        assertTrue(host.screen() instanceof IpRemoconMain);
    }

    @Test
    public void j4RenameSendsTheNameAndAnEmptyNameRestoresTheTvsOwn() {
        host.start();
        host.longPress(host.view("TV-B32"));
        host.tap(host.view(host.app.getString(R.string.DS_CONTEXT_CHANGENAME)));
        host.type(host.view(R.id.DS_EDIT_NEWNAME), "Bedroom");
        host.tap(host.view(R.id.DS_EDIT_BTN_CHANGE));
        // Renaming asks for confirmation, and only after Yes is the name sent to the TV and shown
        // in the list.
        host.tap(host.view(host.app.getString(R.string.DIALOG_BUTTON_YES)));
        assertEquals("Bedroom", bedroom.name());
        assertTrue(host.view("Bedroom").isShown());

        host.longPress(host.view("Bedroom"));
        host.tap(host.view(host.app.getString(R.string.DS_CONTEXT_CHANGENAME)));
        // An empty name does not clear the name: it brings up the DS_DIALOG_DEVICENAME_DEFAULT
        // dialog, and Yes restores the TV's own name.
        host.type(host.view(R.id.DS_EDIT_NEWNAME), "");
        host.tap(host.view(R.id.DS_EDIT_BTN_CHANGE));
        assertTrue(host.describe().contains(host.app.getString(R.string.DS_DIALOG_DEVICENAME_DEFAULT)));
        host.tap(host.view(host.app.getString(R.string.DIALOG_BUTTON_YES)));
        assertEquals("TV-B32", bedroom.name());
    }

    @Test
    public void j4RestoreOwnNameAsksTheTvForItsName() {
        host.start();
        host.longPress(host.view("Living room"));
        host.tap(host.view(host.app.getString(R.string.DS_CONTEXT_SETDEFAULTNAME)));
        // Restoring Living room's own name goes through the same login as choosing it.
        host.type(host.view(R.id.DS_ID_AUT_EDIT_LOGINID), "user");
        host.type(host.view(R.id.DS_ID_AUT_EDIT_PASSWORD), "1234");
        host.tap(host.view(R.id.DS_ID_AUT_BUTTON_LOGIN));

        assertEquals(livingRoom.ownName(), livingRoom.name());
        assertTrue(host.view(livingRoom.ownName()).isShown());
    }

    @Test
    public void j5RemoveDropsTheRowAndTheDefaultTvAsksFirst() throws Exception {
        host.start();
        host.longPress(host.view("Living room"));
        // Removing a TV that is not the default asks nothing: the row leaves the list, and in the
        // database the row is kept with its delete flag set to "true".
        host.tap(host.view(host.app.getString(R.string.DS_CONTEXT_DELETE)));
        assertEquals(1, ((ListView) host.view(R.id.DS_ID_LIST_DEVICE)).getChildCount());
        DataConteiner stored = new DataBaseIF(new IpRemoconDbHelper(host.app)).getIpRemoconInfo(0);
        assertEquals("true", stored.getDeleteFlag()[java.util.Arrays.asList(stored.getDeviceId()).indexOf("1001")]);

        // Choosing TV-B32 makes it the default, so removing it asks with
        // DS_DIALOG_DELETE_DEFAULTDEVICE first; after Yes no TV is left and the not-connected pane
        // shows.
        host.tap(host.view("TV-B32"));
        host.menu(host.app.getString(R.string.RM_MENU_TITLE_AQUOS_SELECTION));
        host.longPress(host.view("TV-B32"));
        host.tap(host.view(host.app.getString(R.string.DS_CONTEXT_DELETE)));
        assertTrue(host.describe().contains(host.app.getString(R.string.DS_DIALOG_DELETE_DEFAULTDEVICE)));
        host.tap(host.view(host.app.getString(R.string.DIALOG_BUTTON_YES)));
        assertTrue(host.view(R.id.DS_ID_UN_BUTTON_SEARCH).isShown());
    }
}
