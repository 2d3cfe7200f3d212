/*
 * Runs the cursor, easy-navi and link screens through a Host and checks the exact codes the
 * bedroom TV records. The @Before method starts the host, chooses the TV, powers it on, settles,
 * then calls sent() once so each test starts with an empty list. sent() keeps seen in step with
 * tv.commands(). Held keys are checked as a run of STRT codes closed by one STOP, and link panels
 * by tapping every shown key in LINK_KEYS order. The later tests pin the flick direction, how a
 * repeat ends, and how the link operations follow the panel type.
 */
package jp.co.welrirel.android.ipremocon.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrirel.android.ipremocon.act.CursorMode;
import jp.co.welrirel.android.ipremocon.act.FamilinkControl;
import jp.co.welrirel.android.ipremocon.act.KeywordSearch;
import jp.co.welrirel.android.ipremocon.act.SettingPreference;
import jp.co.welrirel.android.ipremocon.common.touch.NEWS;
import jp.co.welrirel.android.ipremocon.host.Host;
import jp.co.welrirel.android.upnp.ipcservice.StandInIpcService;
import jp.co.welrirel.android.upnp.ipcservice.StandInTv;

/**
 * Jobs J13 (cursor mode), J14 (easy navi) and J16 (link control) from the start against the
 * stand-in, then the rules they rest on: the flick direction, a held key's repeat and stop, and
 * the link operation chosen by the panel type.
 */
@RunWith(RobolectricTestRunner.class)
public class J13J14J16CursorNaviLinkTest {

    /** The link screen's keys in a fixed order. */
    private static final String[] LINK_KEYS = { "FC_ID_SELECT_DEVICE", "FC_ID_FAMILINK", "FC_ID_PROGRAM",
            "FC_ID_TVMENU", "FC_ID_RECFILE_LIST", "FC_ID_FAST_BACKWARD", "FC_ID_PLAY", "FC_ID_FAST_FORWARD",
            "FC_ID_PREVIOUS", "FC_ID_PAUSE", "FC_ID_NEXT", "FC_ID_BACKWARD_10SEC", "FC_ID_STOP",
            "FC_ID_FORWARD_30SEC", "FC_ID_REC_QUALITY", "FC_ID_RECORDING", "FC_ID_RECSTOP" };
    /** What every link panel sends for select device, link menu, rewind .. next. */
    private static final List<String> LINK_COMMON = Arrays.asList("IRCO0B16", "IRCO0B12");
    /**
     * Six codes every link panel in these tests sends. In each joined expectation they come right
     * after LINK_COMMON and any panel-specific codes.
     */
    private static final List<String> PLAYING = Arrays.asList("IRCO0FA4", "IRCO0FA7", "IRCO0FA8", "IRCO0FB1",
            "IRCO0FA5", "IRCO0FB2");

    private Host host;
    private StandInTv tv;
    /**
     * Index into tv.commands() of the first command sent() has not yet returned.
     */
    private int seen;

    @Before
    public void chooseTheBedroomTv() {
        StandInIpcService service = new StandInIpcService();
        tv = service.tv(StandInIpcService.BEDROOM_TV);
        host = new Host(service);
        host.start();
        host.tap(host.view("TV-B32"));
        // Power comes on after the TV is chosen. settle() lets the app finish reacting before
        // sent() discards this setup's commands.
        tv.setPower(true);
        host.settle();
        sent();
    }

    /** The commands the TV received since the last call. */
    private List<String> sent() {
        List<String> all = tv.commands();
        List<String> news = new ArrayList<String>(all.subList(seen, all.size()));
        seen = all.size();
        return news;
    }

    private void tap(String target) {
        host.tap(host.view(target));
    }

    private static List<String> join(List<?>... parts) {
        // Flattens the lists in argument order, so join([a, b], [c]) gives [a, b, c]. Every
        // element is cast to String.
        List<String> all = new ArrayList<String>();
        for (List<?> part : parts) {
            for (Object o : part) {
                all.add((String) o);
            }
        }
        return all;
    }

    /** A held key: its start-repeat at least twice, nothing else, and its stop last. */
    private void assertRepeatedThenStopped(String code, List<String> held) {
        // Three or more entries mean at least two STRT repeats plus the STOP. The whole list
        // serves as the failure message.
        assertTrue(held.toString(), held.size() >= 3);
        for (String c : held.subList(0, held.size() - 1)) {
            assertEquals(held.toString(), "STRT" + code, c);
        }
        assertEquals("STOP" + code, held.get(held.size() - 1));
    }

    // ----- the jobs -----

    @Test
    public void j13CursorModeSendsEachKeyRepeatsHeldOnesAndKeepsItsTab() {
        tap("RM_SLIDEBAR_ID_CURSOR");
        for (String key : new String[] { "CM_CURSORBUTTON_UP", "CM_CURSORBUTTON_DOWN", "CM_CURSORBUTTON_LEFT",
                "CM_CURSORBUTTON_RIGHT", "CM_CURSORBUTTON_DICIDE", "CM_BUTTOM_BACK", "CM_BUTTOM_FINISH",
                "CM_BUTTON_DDATA", "CM_COLORBUTTON_BLUE", "CM_COLORBUTTON_RED", "CM_COLORBUTTON_GREEN",
                "CM_COLORBUTTON_YELLOW" }) {
            tap(key);
        }
        // Twelve taps give twelve codes in tap order. For example, CM_CURSORBUTTON_UP sends
        // IRCO0157 and CM_CURSORBUTTON_DICIDE sends IRCO0152.
        assertEquals(Arrays.asList("IRCO0157", "IRCO0120", "IRCO01D7", "IRCO01D8", "IRCO0152", "IRCO01E4",
                "IRCO01F5", "IRCO025E", "IRCO0280", "IRCO0281", "IRCO0282", "IRCO0283"), sent());
        // Holding red for 1700 ms turns its single code 0281 into STRT repeats closed by a STOP.
        host.hold(host.view("CM_COLORBUTTON_RED"), 1700);
        assertRepeatedThenStopped("0281", sent());

        tap("Flick");
        for (String key : new String[] { "CM_BUTTOM_BACK", "CM_BUTTON_DDATA", "CM_BUTTOM_FINISH",
                "CM_COLORBUTTON_BLUE", "CM_COLORBUTTON_RED", "CM_COLORBUTTON_GREEN", "CM_COLORBUTTON_YELLOW" }) {
            host.slide(host.view(key));
        }
        // In Flick mode the same keys answer slides, each still sending its one code.
        assertEquals(Arrays.asList("IRCO01E4", "IRCO025E", "IRCO01F5", "IRCO0280", "IRCO0281", "IRCO0282",
                "IRCO0283"), sent());
        // Dragging 100 upward over 1000 ms repeats 0157, the CM_CURSORBUTTON_UP code, and a double
        // tap sends 0152, the CM_CURSORBUTTON_DICIDE code.
        host.drag(host.view("CM_GESTURE_IMAGE"), 0, -100, 1000);
        assertRepeatedThenStopped("0157", sent());
        host.doubleTap(host.view("CM_GESTURE_IMAGE"));
        assertEquals(Arrays.asList("IRCO0152"), sent());

        tap("Numbers");
        for (int n = 1; n <= 12; n++) {
            tap(Integer.toString(n));
            // sent() is not called inside the loop, so after key n the TV must hold n commands
            // past seen. The wait lets each one arrive before the next tap.
            awaitCommands(n);
        }
        assertEquals(Arrays.asList("IRCO024E", "IRCO024F", "IRCO0250", "IRCO0251", "IRCO0252", "IRCO0253",
                "IRCO0254", "IRCO0255", "IRCO0256", "IRCO0257", "IRCO0258", "IRCO0259"), sent());
        tap("RM_SLIDEBAR_ID_EASYNAVI");
        tap("RM_SLIDEBAR_ID_CURSOR");
        TabHost tabs = (TabHost) host.activity(CursorMode.class).findViewById(android.R.id.tabhost);
        // Leaving for easy navi and coming back reopens the cursor screen on its number tab.
        assertEquals(CursorMode.TAB_NUMBER, tabs.getCurrentTab());
    }

    /**
     * Number keys go out through the wrapper's own sending thread, which drops a key queued behind
     * another: the user waits for each to reach the TV.
     */
    private void awaitCommands(int n) {
        // Yields for at most five seconds until n commands past seen exist. On timeout it returns
        // quietly and leaves the following assertEquals to show the shortfall.
        for (long end = System.currentTimeMillis() + 5000; tv.commands().size() < seen + n
                && System.currentTimeMillis() < end;) {
            Thread.yield();
        }
    }

    @Test
    public void j14EasyNaviItemsSendTheirCommandsAndKeywordSearchOpens() {
        tap("RM_SLIDEBAR_ID_EASYNAVI");
        ExpandableListView menu = (ExpandableListView) host.view("EN_LIST");
        tap("EN_BUTTON_NEXT");
        // Next scrolls the menu so its first visible row moves past 0, and previous brings it back
        // to the top.
        assertTrue(menu.getFirstVisiblePosition() > 0);
        tap("EN_BUTTON_PREV");
        assertEquals(0, menu.getFirstVisiblePosition());

        for (String item : new String[] { "Use the internet", "Programme information", "Use the link panel",
                "Enjoy 3D pictures", "Set a timer", "Read the manual", "Digital TV features", "Data broadcast",
                "Switch video", "Switch audio", "Switch subtitles", "Digital TV features", "TV settings",
                "Home menu", "Tools", "Watch programmes", "What's on other channels", "Programme guide" }) {
            // Eighteen items give thirteen codes, so some taps only open a group or a page.
            // "Digital TV features" is reached twice. Afterwards group 7 is open and group 6 is
            // closed.
            reach(item);
        }
        assertFalse(menu.isGroupExpanded(6));
        assertTrue(menu.isGroupExpanded(7));
        // One item opens a web page rather than sending a key, and it is seen through the TV's
        // last URL.
        assertEquals("http://tv-portal.example/", tv.lastUrl());
        assertEquals(Arrays.asList("IRCO0299", "IRCO0B12", "IRCO02B3", "DM_TMSET", "IRCO02B4", "IRCO025E",
                "IRCO0266", "IRCO0118", "IRCO0267", "IRCO02BB", "IRCO02BC", "IRCO0275", "IRCO0260"), sent());

        reach("Keyword search");
        assertNotNull(host.activity(KeywordSearch.class));
        assertTrue(host.view("KS_ID_EDIT").isShown());

        tap("RM_SLIDEBAR_ID_EASYNAVI");
        // the menu comes back as it was left, its first group open
        assertTrue(((ExpandableListView) host.view("EN_LIST")).isGroupExpanded(0));
        reach("Watch a connected device");
        assertEquals(Arrays.asList("IRCO0113"), sent());
        // the TV switched to its recorder input and reports the link app: the link screen opens
        assertNotNull(host.activity(FamilinkControl.class));
    }

    /** Taps a menu item, paging the menu down from its top until the item is shown. */
    private void reach(String item) {
        // Pages back to the top first, so every search starts from the same place.
        while (host.view("EN_BUTTON_PREV").isEnabled()) {
            tap("EN_BUTTON_PREV");
        }
        for (int page = 0;; page++) {
            try {
                tap(item);
                return;
            } catch (IllegalArgumentException notShown) {
                if (page > 5) {
                    throw notShown;
                }
                // An item that isn't shown makes the tap throw, so the menu pages down and tries
                // again. After seven failed tries the exception is rethrown.
                tap("EN_BUTTON_NEXT");
            }
        }
    }

    @Test
    public void j16LinkControlWorksTheRecorderOnTheCurrentInput() {
        // Switching the TV to input 1 and settling is enough to bring up the link screen for
        // Recorder.
        tv.switchInput(1);
        host.settle();

        assertNotNull(host.activity(FamilinkControl.class));
        assertEquals("Recorder", ((TextView) host.view("FC_ID_DEVICE_NAME_SINGLE")).getText().toString());
        assertEquals("Recorder power: slide right", ((TextView) host.view("FC_ID_POWER_SLIDE_NAME")).getText().toString());
        // Sixteen of the seventeen keys send: LINK_COMMON, two panel codes, PLAYING, three more
        // codes and three KEY_ codes. One key is not shown on this panel.
        assertEquals(join(LINK_COMMON, Arrays.asList("KEY_FEPG", "IRCO0FAD"), PLAYING,
                Arrays.asList("IRCO0FAF", "IRCO0FA6", "IRCO0FB0", "KEY_FRPQ", "KEY_FREC", "KEY_FRSP")), tapLinkKeys());
        host.slide(host.view("FC_ID_POWER_SLIDEIMGVIEW"));
        assertEquals(Arrays.asList("IRCO0B00"), sent());
    }

    /** Taps every shown link key in LINK_KEYS' order; the commands they sent. */
    private List<String> tapLinkKeys() {
        for (String key : LINK_KEYS) {
            // Looks each key up by resource id through idOf rather than by label, and taps only
            // the shown ones, so a panel's hidden keys add nothing.
            View v = host.activity(FamilinkControl.class).findViewById(idOf(key));
            if (v.isShown()) {
                host.tap(v);
            }
        }
        return sent();
    }

    private static int idOf(String name) {
        try {
            // Reads the static int field of R.id with that name. A missing name becomes an
            // IllegalArgumentException that carries the name.
            return jp.co.welrirel.android.ipremocon.R.id.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    // ----- the rules they rest on -----

    @Test
    public void flickDirectionFollowsTheLongerMoveWithinTheDemoSettings() {
        // The longer axis wins, so (-30, 29) is Left. A tie such as (-20, 20) goes to the vertical
        // axis and gives Down.
        assertEquals(NEWS.Right, NEWS.getEvent4way(30, -10));
        assertEquals(NEWS.Left, NEWS.getEvent4way(-30, 29));
        assertEquals(NEWS.Up, NEWS.getEvent4way(5, -30));
        assertEquals(NEWS.Down, NEWS.getEvent4way(-20, 20));

        tap("RM_SLIDEBAR_ID_CURSOR");
        tap("Flick");
        View pad = host.view("CM_GESTURE_IMAGE");
        // On the pad, (12, 8) sends nothing. (100, 30), (-100, 10) and (40, 100) send the
        // CM_CURSORBUTTON_RIGHT, LEFT and DOWN codes, each as a STRT followed by a STOP.
        host.drag(pad, 12, 8);
        host.drag(pad, 100, 30);
        host.drag(pad, -100, 10);
        host.drag(pad, 40, 100);
        assertEquals(Arrays.asList("STRT01D8", "STOP01D8", "STRT01D7", "STOP01D7", "STRT0120", "STOP0120"), sent());

        // demo settings: a move within FlickInterval has no direction (read when the screen opens)
        SettingPreference.setStringPreference(host.app, SettingPreference.PreferenceKey.CM_FLICK_INTERVAL, "50");
        // The cursor screen is left and reopened so the new value of 50 is read. A 45-pixel drag
        // then sends nothing.
        tap("RM_SLIDEBAR_ID_EASYNAVI");
        tap("RM_SLIDEBAR_ID_CURSOR");
        host.drag(host.view("CM_GESTURE_IMAGE"), 45, 0);
        assertEquals(Arrays.asList(), sent());
    }

    @Test
    public void heldNumberKeyRepeatsUntilReleasedAndAPressBetweenKeysSendsNothing() {
        tap("RM_SLIDEBAR_ID_CURSOR");
        tap("Numbers");
        // A 2000 ms hold on 5 gives repeats of 0252 ended by its STOP. Waiting another 2000 ms
        // then shows no late repeat.
        host.hold(host.view("5"), 2000);
        assertRepeatedThenStopped("0252", sent());
        host.waitFor(2000);
        assertEquals(Arrays.asList(), sent());

        // between the first and the second key of the top row
        View grid = host.view("CM_ID_NUMBER_GRIDVIEW");
        View one = host.view("1");
        // Climbs from the label to the grid's direct child, the cell for 1.
        while (!(one.getParent() == grid)) {
            one = (View) one.getParent();
        }
        long t = SystemClock.uptimeMillis();
        // The touch lands one pixel right of that cell at its vertical middle, before key 2. It is
        // a 50 ms press dispatched to the grid itself, and settle() lets any pending send happen
        // before checking that none came.
        float x = one.getRight() + 1, y = one.getTop() + one.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
        assertEquals(Arrays.asList(), sent());
    }

    @Test
    public void linkOperationsFollowThePanelTypeTheAppStateBeforeTheInput() {
        tv.switchInput(4);
        host.settle();
        // Input 4 shows USB drive on the single-line name with no power slide.
        assertEquals("USB drive", ((TextView) host.view("FC_ID_DEVICE_NAME_SINGLE")).getText().toString());
        assertFalse(host.activity(FamilinkControl.class).findViewById(idOf("FC_ID_POWER_SLIDEIMGVIEW")).isShown());
        // Its keys send the same codes as the recorder panel, except IRCO0FB6 replaces KEY_FEPG
        // and KEY_FRPQ is absent.
        assertEquals(join(LINK_COMMON, Arrays.asList("IRCO0FB6", "IRCO0FAD"), PLAYING,
                Arrays.asList("IRCO0FAF", "IRCO0FA6", "IRCO0FB0", "KEY_FREC", "KEY_FRSP")), tapLinkKeys());

        tv.switchInput(5);
        host.settle();
        // Input 5's Video player name shows on the multi-line label, and only eleven keys send.
        assertEquals("Video player", ((TextView) host.view("FC_ID_DEVICE_NAME_MULTI")).getText().toString());
        assertEquals(join(LINK_COMMON, PLAYING, Arrays.asList("IRCO0FAF", "IRCO0FA6", "IRCO0FB0")), tapLinkKeys());
        host.slide(host.view("FC_ID_POWER_SLIDEIMGVIEW"));
        assertEquals(Arrays.asList("IRCO0B00"), sent());

        // on the recorder input, the TV reports the mobile link app: its panel wins
        tv.switchInput(1);
        tv.reportAppState("Familink4");
        host.settle();
        // With Familink4 reported, the recorder input gives nine codes, LINK_COMMON, PLAYING and
        // IRCO0FA6, instead of the sixteen seen in j16.
        assertEquals(join(LINK_COMMON, PLAYING, Arrays.asList("IRCO0FA6")), tapLinkKeys());
        host.slide(host.view("FC_ID_POWER_SLIDEIMGVIEW"));
        assertEquals(Arrays.asList("IRCO0B00"), sent());
    }
}
