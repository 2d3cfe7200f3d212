/*
 * Drives the remote app through a Host against the IPC service, choosing the bedroom TV, tapping
 * views by name and comparing the command codes the TV records with the expected ones. Every test
 * calls start first, and start discards whatever choosing the TV sent, so later sent() calls and
 * the split list hold only what the test itself caused. The answering helper gives a service
 * subclass that returns chosen documents for named information requests and logs each command as
 * its two halves. The parsing tests use it to feed crafted channel and input lists.
 */
package jp.co.welrirel.android.ipremocon.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.act.ChSelectNum;
import jp.co.welrirel.android.ipremocon.host.Host;
import jp.co.welrirel.android.upnp.ipcservice.IpcOutputResult;
import jp.co.welrirel.android.upnp.ipcservice.StandInIpcService;
import jp.co.welrirel.android.upnp.ipcservice.StandInTv;

/**
 * Jobs J10 (channel by number), J11 (channel up/down, broadcast type) and J12 (input switch) from
 * the start against the stand-in, then the rules they rest on: the channel lists' parsing with the
 * entries it drops and the 8-character command split, and the input list's fallback when the TV's
 * list is bad.
 */
@RunWith(RobolectricTestRunner.class)
public class J10J11J12ChannelInputTest {

    private Host host;
    private StandInTv tv;
    /**
     * Index into tv.commands() of the first command sent() has not yet returned; it starts at 0
     * and only grows.
     */
    private int seen;
    /** Commands as the app split them, "command|parameter", where the service records them. */
    private final List<String> split = new ArrayList<String>();

    /** Starts with the bedroom TV on and chooses it: the main remote opens on the channel numbers. */
    private void start(StandInIpcService service) {
        // The TV is powered on before the host starts, and the TV is then chosen by tapping its
        // name.
        tv = service.tv(StandInIpcService.BEDROOM_TV);
        tv.setPower(true);
        host = new Host(service);
        host.start();
        tap("TV-B32");
        // This sent() call moves seen past the commands caused by choosing the TV, and clearing
        // split does the same for the recorded halves, so assertions count only what each test
        // does afterwards.
        sent();
        split.clear();
    }

    /**
     * The stand-in, but the TV answers the given requests (e.g. "TDChList") with these documents
     * instead of its own, and each command's two halves are recorded.
     */
    private StandInIpcService answering(final String... requestAndDocument) {
        return new StandInIpcService() {
            @Override
            public int getTvInformation(String request, long device, String id, String pass, IpcOutputResult out) {
                // Pairs are read as a request name at an even index with its document right after.
                // The first match wins, and any other request falls through to the TV's normal
                // answer.
                for (int i = 0; i < requestAndDocument.length; i += 2) {
                    if (requestAndDocument[i].equals(request)) {
                        // Angle brackets are escaped, so "<ChList>" is handed over as
                        // "&lt;ChList&gt;". Returning 0 reports the request as answered.
                        out.setOutputString(requestAndDocument[i + 1].replace("<", "&lt;").replace(">", "&gt;"));
                        return 0;
                    }
                }
                return super.getTvInformation(request, device, id, pass, out);
            }

            @Override
            public int setRemoteControlCommand(String command, String param, long device, String id, String pass,
                    IpcOutputResult out) {
                // The halves are recorded before the base call runs, so CTBD0051 shows up here as
                // "CTBD|0051" whatever the base service then returns.
                split.add(command + "|" + param);
                return super.setRemoteControlCommand(command, param, device, id, pass, out);
            }
        };
    }

    /** The commands the TV received since the last call. */
    private List<String> sent() {
        List<String> all = tv.commands();
        // Copies the slice after seen, so later commands don't change the returned list. For
        // example, with seen 2 and five commands it returns the last three and sets seen to 5.
        List<String> news = new ArrayList<String>(all.subList(seen, all.size()));
        seen = all.size();
        return news;
    }

    private void tap(String target) {
        host.tap(host.view(target));
    }

    private String text(String target) {
        return ((TextView) host.view(target)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The digit a cell's digit image shows, or -1 when it is hidden. */
    private static int digit(View cell, int id) {
        ImageView image = (ImageView) cell.findViewById(id);
        // A hidden image reads -1, and a shown one reads its drawable's level. In the tests,
        // Station 12 reads 1 and 2, and Station 3 reads -1 and 3.
        return image.getVisibility() == View.VISIBLE ? image.getDrawable().getLevel() : -1;
    }

    private static View cell(View inCell) {
        // Climbs parents until the next one up is an AdapterView, so the result is the list or
        // grid's direct child that holds all of the cell's views.
        while (!(inCell.getParent() instanceof AdapterView)) {
            inCell = (View) inCell.getParent();
        }
        return inCell;
    }

    private String tvChannel() {
        // Formats the TV's state as broadcast type and key, for example "TD 3" after tapping
        // Station 3.
        return tv.broadcastType() + " " + tv.channelKey();
    }

    // ----- the jobs -----

    /** Drawn natively: the BS grid's rows and page as the start's phone shows them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j10ChannelByNumberSwitchesTheTvAndKeepsTabAndPage() {
        start(new StandInIpcService());
        // A two-digit station shows both digit images, while a one-digit station hides its tens
        // image.
        View twelve = cell(host.view("Station 12"));
        assertEquals(Arrays.asList(1, 2), Arrays.asList(digit(twelve, R.id.CN_IMAGE_CHANNEL10),
                digit(twelve, R.id.CN_IMAGE_CHANNEL01)));
        View three = cell(host.view("Station 3"));
        assertEquals(Arrays.asList(-1, 3), Arrays.asList(digit(three, R.id.CN_IMAGE_CHANNEL10),
                digit(three, R.id.CN_IMAGE_CHANNEL01)));
        // a finger on the third cell of the first row
        tap("Station 3");
        assertEquals("TD 3", tvChannel());
        tap("CN_ID_TAB_BUTTON");
        // Only two commands arrive: the channel command from tapping Station 3, then the one from
        // the tab button.
        assertEquals(Arrays.asList("CTBD0031", "IRCO0260"), sent());

        // A left fling moves to the BS tab, whose page button first offers the next page. After
        // tapping it, the label turns to the previous page.
        host.fling(host.view("CN_ID_D_GRIDVIEW"), "left");
        assertEquals("Next page", text("CN_ID_B_BUTTON_TEXT"));
        tap("CN_ID_B_BUTTON");
        assertEquals("Previous page", text("CN_ID_B_BUTTON_TEXT"));
        tap("BS 241");
        assertEquals("BS 14", tvChannel());
        host.fling(host.view("CN_ID_B_GRIDVIEW"), "left");
        // The CS cell shows "Ch.200", yet tapping it leaves the TV on key 3, not 200.
        assertEquals("Ch.200", text(cell(host.view("CS 200")), R.id.CN_ID_KEY_CHANNEL));
        tap("CS 200");
        assertEquals("CS 3", tvChannel());

        // away to the inputs and back: the CS tab, and on the BS tab its second page
        tap("RM_SLIDEBAR_ID_INPUTSWITCH");
        tap("RM_SLIDEBAR_ID_CHSELECTNUM");
        // Returning to the number screen reopens on tab "C", the CS tab last used. A right fling
        // then shows BS still on its second page.
        assertEquals("C", host.activity(ChSelectNum.class).getTabHost().getCurrentTabTag());
        host.fling(host.view("CN_ID_C_LISTVIEW"), "right");
        assertEquals("Previous page", text("CN_ID_B_BUTTON_TEXT"));
        assertTrue(host.view("BS 231").isShown() && host.view("BS 341").isShown());
        // Only the two channel taps sent anything. The flings, page turns and screen switches in
        // between sent nothing.
        assertEquals(Arrays.asList("CBSD0241", "CCSD0200"), sent());
    }

    @Test
    public void j11ArrowsStepAndHoldRepeatsTypeButtonsResetTheNumberTab() {
        start(new StandInIpcService());
        tap("RM_SLIDEBAR_ID_CHSELECTUPDOWN");
        tap("CU_ID_IMAGE_UP");
        // held past 1.5 s and 3 s: two repeats
        host.hold(host.view("CU_ID_IMAGE_UP"), 3100);
        tap("CU_ID_IMAGE_DOWN");
        // One tap plus two repeats from the hold give three up commands, followed by one down.
        assertEquals(Arrays.asList("IRCO0111", "IRCO0111", "IRCO0111", "IRCO0112"), sent());
        assertEquals("TD 3", tvChannel());

        // a broadcast type resets the number screen's saved tab to its default, terrestrial
        tap("CU_ID_BUTTON_BS");
        assertEquals("BS 1", tvChannel());
        tap("RM_SLIDEBAR_ID_CHSELECTNUM");
        assertEquals("D", host.activity(ChSelectNum.class).getTabHost().getCurrentTabTag());
        tap("CS");
        tap("CS 200");
        tap("RM_SLIDEBAR_ID_CHSELECTUPDOWN");
        tap("CU_ID_BUTTON_TERRESTRIAL");
        tap("CU_ID_BUTTON_PROGRAM_LIST");
        // The codes follow the taps in order: BS button, CS 200, terrestrial button, program list.
        // Tapping the tab labelled CS adds nothing.
        assertEquals(Arrays.asList("IRCO028A", "CCSD0200", "IRCO0289", "IRCO0260"), sent());
        tap("RM_SLIDEBAR_ID_CHSELECTNUM");
        // CS had been chosen on the number screen, yet after the terrestrial button the saved tab
        // is "D" again.
        assertEquals("D", host.activity(ChSelectNum.class).getTabHost().getCurrentTabTag());
    }

    @Test
    public void j12InputSwitchListsInputsSwitchesTheConnectedOnesAndPages() {
        start(new StandInIpcService());
        tap("RM_SLIDEBAR_ID_INPUTSWITCH");
        // Cells are found by their device name. Game sits on Input 2, and Input 3 shows Not
        // connected with its cell disabled, so tapping it sends nothing.
        View game = cell(host.view("Game"));
        assertEquals("Input 2", text(game, R.id.IS_ID_LABEL));
        View unconnected = cell(host.view("Input 3"));
        assertEquals("Not connected", text(unconnected, R.id.IS_ID_DEVICE));
        assertFalse(unconnected.isEnabled());
        tap("Input 3");
        assertEquals(Collections.emptyList(), sent());
        tap("Game");
        // The command for input 2 is padded to eight characters, with three spaces between "IAVD"
        // and "2".
        assertEquals(Arrays.asList("IAVD   2"), sent());
        assertEquals(2, tv.inputIndex());

        // The list opens on its first page with previous disabled. Next reveals Phone and enables
        // previous, and previous returns to Recorder's page with it disabled again.
        assertFalse(host.view("IS_ID_TEXT_PREV").isEnabled());
        tap("IS_ID_BUTTON_NEXT");
        assertTrue(host.view("Phone").isShown());
        assertTrue(host.view("IS_ID_TEXT_PREV").isEnabled());
        tap("IS_ID_BUTTON_PREV");
        assertTrue(host.view("Recorder").isShown());
        assertFalse(host.view("IS_ID_TEXT_PREV").isEnabled());
    }

    // ----- the rules they rest on -----

    /**
     * Terrestrial entries without a remote number, with an unreadable channel number or a command
     * that is not 8 characters are dropped, and a later entry for the same number replaces the
     * earlier; CS entries are keyed by their place among the valid ones. A command goes out split
     * 4 + 4.
     */
    @Test
    public void channelListsDropBadEntriesAndCommandsGoOutSplit() {
        // Traced through the terrestrial list: key 1 (ch 11) is kept, the entry without RcNumber
        // is dropped, ch "x" is dropped, the 7-character CTBD041 is dropped, and key 1 (ch 51)
        // replaces the first. The CS list drops the 7-character CCSD161 entry.
        start(answering("TDChList", "<ChList>"
                + "<Ch><RcNumber>1</RcNumber><ChNumber>11</ChNumber><Name>One</Name><Command>CTBD0011</Command></Ch>"
                + "<Ch><ChNumber>21</ChNumber><Name>No number</Name><Command>CTBD0021</Command></Ch>"
                + "<Ch><RcNumber>3</RcNumber><ChNumber>x</ChNumber><Name>Bad ch</Name><Command>CTBD0031</Command></Ch>"
                + "<Ch><RcNumber>4</RcNumber><ChNumber>41</ChNumber><Name>Short</Name><Command>CTBD041</Command></Ch>"
                + "<Ch><RcNumber>1</RcNumber><ChNumber>51</ChNumber><Name>Five</Name><Command>CTBD0051</Command></Ch>"
                + "</ChList>",
                "CSChList", "<ChList>"
                + "<Ch><ChNumber>55</ChNumber><Name>Alpha</Name><Command>CCSD0055</Command></Ch>"
                + "<Ch><ChNumber>161</ChNumber><Name>Short</Name><Command>CCSD161</Command></Ch>"
                + "<Ch><ChNumber>200</ChNumber><Name>Bravo</Name><Command>CCSD0200</Command></Ch>"
                + "</ChList>"));
        ViewGroup grid = (ViewGroup) host.view("CN_ID_D_GRIDVIEW");
        List<String> names = new ArrayList<String>();
        // The first four grid cells are read by position. Only the first has a name, Five, and the
        // other three are empty.
        for (int i = 0; i < 4; i++) {
            names.add(text(grid.getChildAt(i), R.id.CN_ID_KEY_PROGRAM));
        }
        assertEquals(Arrays.asList("Five", "", "", ""), names);
        // Tapping the fourth, empty cell adds nothing to split. Only Five's command follows.
        host.tap(grid.getChildAt(3));
        tap("Five");

        // Two left flings pass the BS grid and reach the CS list, which has two rows, Alpha and
        // Bravo.
        host.fling(grid, "left");
        host.fling(host.view("CN_ID_B_GRIDVIEW"), "left");
        assertEquals(2, ((AdapterView<?>) host.view("CN_ID_C_LISTVIEW")).getCount());
        tap("Bravo");
        // Each command reaches the service split into 4 + 4 characters, for example CTBD0051 as
        // "CTBD" and "0051".
        assertEquals(Arrays.asList("CTBD|0051", "CCSD|0200"), split);
        assertEquals("CS 3", tvChannel());
    }

    /** A TV input list that does not parse gives the TV and eight inputs switched by input keys. */
    @Test
    public void inputListFallsBackWhenTheTvListIsBad() {
        // The second input's command, "IAVD  1", is seven characters long. With this list the
        // screen shows nine rows instead of the document's two.
        start(answering("InputList", "<InputList>"
                + "<Input><Number>0</Number><Label>TV</Label><Name>TV</Name><Switch>yes</Switch><Skip>no</Skip>"
                + "<Command>ITVD   0</Command></Input>"
                + "<Input><Number>1</Number><Label>Input 1</Label><Name>Recorder</Name><Switch>yes</Switch>"
                + "<Skip>no</Skip><Command>IAVD  1</Command></Input>"
                + "</InputList>"));
        // The TV is moved to input 2 first, so the later tap on the TV row has a real change to
        // make, which inputIndex 0 confirms.
        tv.switchInput(2);
        tap("RM_SLIDEBAR_ID_INPUTSWITCH");
        AdapterView<?> list = (AdapterView<?>) host.view("IS_ID_LIST_VIEW");
        assertEquals(9, list.getCount());
        assertEquals("TV", text(list.getChildAt(0), R.id.IS_ID_DEVICE));
        host.tap(list.getChildAt(1));
        host.tap(list.getChildAt(0));
        // Row 1 of the nine goes out as a key code, IRCO0132, and row 0 as "ITVD" with "   0".
        assertEquals(Arrays.asList("IRCO|0132", "ITVD|   0"), split);
        assertEquals(0, tv.inputIndex());
    }
}
