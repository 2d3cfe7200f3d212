/*
 * Exercises the main remote and its base panel: the power slide, the volume keys and popup, the
 * direct key, the slide bar's child screens and events from the TV. The service is subclassed so
 * that a test can set volumeReply and force the TV's answer to the volume query while the TV still
 * records each command and changes its state. chooseTheBedroomTv opens the main remote on a
 * powered TV before each test, and leave closes the host afterwards. commandsSince, with a count
 * taken before an action, isolates the commands that action sent.
 */
package jp.co.welrirel.android.ipremocon.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.SeekBar;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.act.ChSelectNum;
import jp.co.welrirel.android.ipremocon.act.ChSelectUpDown;
import jp.co.welrirel.android.ipremocon.act.CursorMode;
import jp.co.welrirel.android.ipremocon.act.DeviceSelect;
import jp.co.welrirel.android.ipremocon.act.EasyNavi;
import jp.co.welrirel.android.ipremocon.act.FamilinkControl;
import jp.co.welrirel.android.ipremocon.act.InputSwitch;
import jp.co.welrirel.android.ipremocon.act.KeywordSearch;
import jp.co.welrirel.android.ipremocon.host.Host;
import jp.co.welrirel.android.ipremocon.logic.ActionExecFactory.KeyFlag;
import jp.co.welrirel.android.upnp.ipcservice.IpcOutputResult;
import jp.co.welrirel.android.upnp.ipcservice.StandInIpcService;
import jp.co.welrirel.android.upnp.ipcservice.StandInTv;

/** Jobs J6-J9 and J18 on the main remote and its base panel, from the start, with the stand-in TV. */
@RunWith(RobolectricTestRunner.class)
public class J6J9J18MainRemoteTest {

    /** When set, the TV's reply to the volume query ("VOLM????"). */
    private String volumeReply;
    /**
     * super runs first, so the command is recorded and the TV's state changes even when the reply
     * is replaced; only the VOLM command's output is overwritten, and the return code stays
     * super's.
     */
    private final StandInIpcService service = new StandInIpcService() {
        @Override
        public int setRemoteControlCommand(String command, String param, long deviceId, String id,
                String passcode, IpcOutputResult result) {
            int code = super.setRemoteControlCommand(command, param, deviceId, id, passcode, result);
            if (volumeReply != null && "VOLM".equals(command)) {
                result.setOutputString(volumeReply);
            }
            return code;
        }
    };
    private final StandInTv tv = service.tv(StandInIpcService.BEDROOM_TV);
    private Host host;

    @Before
    public void chooseTheBedroomTv() {
        tv.setPower(true);
        host = new Host(service);
        host.start();
        host.tap(host.view("TV-B32"));
    }

    @After
    public void leave() {
        host.close();
    }

    private void tap(int id) {
        host.tap(host.view(id));
    }

    /**
     * host.view throws IllegalArgumentException when nothing matches, and this turns that into
     * false.
     */
    private boolean shown(String target) {
        try {
            return host.view(target) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private int shownVolume() {
        return ((SeekBar) host.view(R.id.RM_VOL_SEEKBAR)).getProgress();
    }

    /**
     * Returns the commands sent after the first count; the count must be read before the action
     * under test.
     */
    private List<String> commandsSince(int count) {
        return tv.commands().subList(count, tv.commands().size());
    }

    /** Drawn natively, so that texts have their phone's widths. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j6PowerSlideAndTheTvsOwnPowerChangeMoveThePowerImage() {
        View image = host.view(R.id.RM_ID_POWER_SLIDE_IMG);
        assertTrue(image.isEnabled());
        int sent = tv.commands().size();
        host.tap(image);
        // A plain tap on the image sends nothing; only a slide switches power.
        assertEquals(0, commandsSince(sent).size());

        // Each slide switches the TV's power, and the image's enabled state follows it.
        host.slide(host.view(R.id.RM_ID_POWER_SLIDEIMGVIEW));
        assertFalse(tv.isPowerOn());
        assertFalse(image.isEnabled());
        host.slide(host.view(R.id.RM_ID_POWER_SLIDEIMGVIEW));
        assertTrue(tv.isPowerOn());
        assertTrue(image.isEnabled());

        // the TV's own remote: the image follows, and power on tells the child screen (it reloads its grid)
        tv.setPower(false);
        host.settle();
        assertFalse(image.isEnabled());
        // The grid's adapter is kept before power comes back on; a different adapter afterwards
        // shows that the child screen reloaded its grid.
        Adapter grid = ((AbsListView) host.view(R.id.CN_ID_D_GRIDVIEW)).getAdapter();
        tv.setPower(true);
        host.settle();
        assertTrue(image.isEnabled());
        assertNotSame(grid, ((AbsListView) host.view(R.id.CN_ID_D_GRIDVIEW)).getAdapter());

        // a TV off the network: the image keeps its state and the error shows
        service.setOnNetwork(StandInIpcService.BEDROOM_TV, false);
        // The command fails, so the image stays enabled and the error text is shown.
        host.slide(host.view(R.id.RM_ID_POWER_SLIDEIMGVIEW));
        assertTrue(image.isEnabled());
        assertTrue(shown("The TV did not accept the command."));
    }

    @Test
    public void j7VolumeKeysChangeTheVolumeThePopupShowsItAndHoldingMinusMutes() {
        tap(R.id.RM_ID_VOLUNME_UP);
        // The TV starts at 20, so one tap up gives 21, both on the TV and in the popup's seek bar.
        assertEquals(21, tv.volume());
        assertEquals(21, shownVolume());
        // the balloon shows whole on the screen, below the volume keys
        View balloon = host.view(R.id.RM_VOL_SEEKBAR).getRootView();
        View plus = host.view(R.id.RM_ID_VOLUNME_UP);
        int[] at = new int[2], keys = new int[2];
        balloon.getLocationOnScreen(at);
        plus.getLocationOnScreen(keys);
        // The balloon's left and right edges lie within the screen width, and its top is at or
        // below the bottom of the plus key.
        assertTrue(at[0] >= 0 && at[0] + balloon.getWidth() <= balloon.getResources().getDisplayMetrics().widthPixels);
        assertTrue(at[1] >= keys[1] + plus.getHeight());
        tap(R.id.RM_ID_VOLUNME_DOWN);
        assertEquals(20, tv.volume());
        assertEquals(20, shownVolume());

        // Holding plus for 1200 ms repeats the key, so the volume ends above 21, which is more
        // than the single tap before.
        host.hold(host.view(R.id.RM_ID_VOLUNME_UP), 1200);
        assertTrue(tv.volume() > 21);
        assertEquals(tv.volume(), shownVolume());

        int volume = tv.volume();
        // Holding minus for 800 ms mutes instead of lowering, so the volume stays where it was.
        host.hold(host.view(R.id.RM_ID_VOLUNME_DOWN), 800);
        assertTrue(tv.isMuted());
        assertEquals(volume, tv.volume());
    }

    @Test
    public void j8DirectInternetKeyReachesTheTv() {
        int sent = tv.commands().size();
        tap(R.id.RM_ID_AQUOSCITY);
        assertEquals(Arrays.asList("IRCO0293"), commandsSince(sent));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void j9SlideBarSwitchesTheLowerScreenAndLinkNeedsALinkInput() {
        // Each row pairs a slide-bar button with the child activity it should open; after each tap
        // that button is also marked selected.
        Object[][] children = { { R.id.RM_SLIDEBAR_ID_CURSOR, CursorMode.class },
                { R.id.RM_SLIDEBAR_ID_EASYNAVI, EasyNavi.class },
                { R.id.RM_SLIDEBAR_ID_CHSELECTUPDOWN, ChSelectUpDown.class },
                { R.id.RM_SLIDEBAR_ID_KEYWORDSEARCH, KeywordSearch.class },
                { R.id.RM_SLIDEBAR_ID_INPUTSWITCH, InputSwitch.class },
                { R.id.RM_SLIDEBAR_ID_CHSELECTNUM, ChSelectNum.class } };
        for (Object[] child : children) {
            tap((Integer) child[0]);
            assertNotNull(host.activity((Class<? extends Activity>) child[1]));
            assertTrue(host.view((Integer) child[0]).isSelected());
        }

        // the TV shows its own tuner, which has no link panel
        tap(R.id.RM_SLIDEBAR_ID_LINKCTRL);
        assertTrue(shown(host.app.getString(R.string.RM_PUPUP_ERR_NOT_USE)));
        host.tap(host.view("OK"));
        assertNotNull(host.activity(ChSelectNum.class));

        // After the TV switches to input 1, the link button opens FamilinkControl.
        tv.switchInput(1);
        host.settle();
        tap(R.id.RM_SLIDEBAR_ID_INPUTSWITCH);
        tap(R.id.RM_SLIDEBAR_ID_LINKCTRL);
        assertNotNull(host.activity(FamilinkControl.class));

        // Tapping the equipment name leaves the remote for the device list.
        tap(R.id.RM_ID_EQUIPMENT_NAME);
        assertTrue(host.screen() instanceof DeviceSelect);
    }

    @Test
    public void j18TvEventsReachTheOpenScreen() {
        // The reported app state "Cross" opens the cursor panel.
        tv.reportAppState("Cross");
        host.settle();
        assertNotNull(host.activity(CursorMode.class));

        // a link input: the TV reports its link app, and the link screen shows that app's panel
        tv.switchInput(4);
        host.settle();
        assertNotNull(host.activity(FamilinkControl.class));
        assertTrue(host.view(R.id.FC_ID_TVMENU).isShown());
        // Switching from input 4 to input 1 while the link screen is open swaps its panel from
        // FC_ID_TVMENU to FC_ID_PROGRAM.
        tv.switchInput(1);
        host.settle();
        assertTrue(host.view(R.id.FC_ID_PROGRAM).isShown());

        tap(R.id.RM_SLIDEBAR_ID_CHSELECTNUM);
        // A channel event puts the new station's name on the number panel, which is open at that
        // time.
        tv.setChannel("TD", 3, 31, "New station");
        host.settle();
        assertTrue(shown("New station"));

        // the wrapper reads the input list again on this event; the input screen, opened after it,
        // lists the new device (an open input screen does not reload on it)
        tv.setInputDevice(3, "Camera", "");
        host.settle();
        tap(R.id.RM_SLIDEBAR_ID_INPUTSWITCH);
        assertTrue(shown("Camera"));
    }

    @Test
    public void whileTheTvIsOffOnlyPowerIsSent() {
        // This slide turns the TV off, and the count is taken only after it, so the power command
        // itself is not counted.
        host.slide(host.view(R.id.RM_ID_POWER_SLIDEIMGVIEW));
        int sent = tv.commands().size();
        tap(R.id.RM_ID_VOLUNME_UP);
        tap(R.id.RM_ID_VOLUNME_DOWN);
        tap(R.id.RM_ID_AQUOSCITY);
        assertEquals(0, commandsSince(sent).size());

        host.slide(host.view(R.id.RM_ID_POWER_SLIDEIMGVIEW));
        // The volume and direct keys sent nothing while the TV was off; the only command that
        // follows is the power on.
        assertEquals(Arrays.asList("POWR1   "), commandsSince(sent));
    }

    @Test
    public void twoActionsRunAtOnceAndAThirdWaitsForNoneButARepeatStop() {
        Activity main = host.screen();
        int sent = tv.commands().size();
        // The actions are started directly, without touch events. Volume up and the finish key's
        // TAP_DOWN are the two running; the direct key, third, sends nothing (IRCO0293 is
        // missing), while the TAP_UP that stops the repeat still goes out.
        host.app.doActionExecByResID(main, R.id.RM_ID_VOLUNME_UP);
        host.app.doActionExecByResID(main, R.id.CM_BUTTOM_FINISH, KeyFlag.TAP_DOWN);
        host.app.doActionExecByResID(main, R.id.RM_ID_AQUOSCITY);
        host.app.doActionExecByResID(main, R.id.CM_BUTTOM_FINISH, KeyFlag.TAP_UP);
        host.settle();

        assertEquals(Arrays.asList("IRCO0114", "VOLM????", "STRT01F5", "STOP01F5"), commandsSince(sent));
    }

    @Test
    public void volumeRepliesFrom0To100ShowAndOthersDoNot() {
        // 100 is the top of the range: the seek bar shows 100 with its label, and the popup is
        // gone after 3 s.
        volumeReply = "100";
        tap(R.id.RM_ID_VOLUNME_UP);
        assertEquals(100, shownVolume());
        assertTrue(host.view(R.id.RM_VOL_NUM_100).isShown());
        host.waitFor(3000);
        assertFalse(shown("RM_VOL_SEEKBAR"));

        // out of range: the command error dialog, no popup
        volumeReply = "101";
        tap(R.id.RM_ID_VOLUNME_UP);
        assertFalse(shown("RM_VOL_SEEKBAR"));
        assertTrue(shown(host.app.getString(R.string.IPC_COMMAND_ERROR)));
        host.tap(host.view("OK"));

        // the TV answers ERR: no popup and no dialog, though the key itself reached the TV
        volumeReply = "ERR";
        int volume = tv.volume();
        tap(R.id.RM_ID_VOLUNME_UP);
        assertEquals(volume + 1, tv.volume());
        assertFalse(shown("RM_VOL_SEEKBAR"));
        assertFalse(shown(host.app.getString(R.string.IPC_COMMAND_ERROR)));
    }
}
