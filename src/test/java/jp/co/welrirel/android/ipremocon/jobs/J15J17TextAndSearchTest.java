/*
 * Drives the character input screen and the keyword search panel through Host as a user would,
 * then checks what reaches the StandInTv and what the phone shows. Before each test,
 * chooseTheBedroomTv powers the TV on, starts the app and taps the TV-B32 row, so every test
 * begins on the main remote. The character input test moves text both ways: keyboard and voice
 * input land in the TV's pad, and pad text set on the TV lands in the field. The search test sends
 * one word to four targets and covers trimming, blank and too-long words, and voice results.
 */
package jp.co.welrirel.android.ipremocon.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.speech.RecognizerIntent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.act.BaseControlPanel;
import jp.co.welrirel.android.ipremocon.act.CharacterInput;
import jp.co.welrirel.android.ipremocon.act.CharacterInputMain;
import jp.co.welrirel.android.ipremocon.act.IpRemoconMain;
import jp.co.welrirel.android.ipremocon.host.Host;
import jp.co.welrirel.android.upnp.ipcservice.StandInIpcService;
import jp.co.welrirel.android.upnp.ipcservice.StandInTv;

/** J15 keyword search and J17 text input, from the start against the stand-in TV. */
@RunWith(RobolectricTestRunner.class)
public class J15J17TextAndSearchTest {

    /**
     * Each test instance gets its own service, and tv comes from that same service, so commands
     * the app sends through the service are the ones tv records.
     */
    private final StandInIpcService service = new StandInIpcService();
    private final StandInTv tv = service.tv(StandInIpcService.BEDROOM_TV);
    private Host host;

    @Before
    public void chooseTheBedroomTv() {
        // Power goes on before the host starts, so the app meets a TV that is already on.
        tv.setPower(true);
        host = new Host(service);
        host.start();
        host.tap(host.view("TV-B32"));
    }

    /** The character input field (made in code, without an id). */
    private EditText field() {
        // The field has no id, so it is found as the first child of the CI_ID_FRAME_EDIT frame;
        // adding a view ahead of it in that frame would break every lookup here.
        return (EditText) ((ViewGroup) host.view(R.id.CI_ID_FRAME_EDIT)).getChildAt(0);
    }

    private String text(int id) {
        return ((EditText) host.view(id)).getText().toString();
    }

    @Test
    public void j17TextTypedOnThePhoneReachesTheTvsInputPad() {
        // The test never navigates to the input screen itself: opening the pad from the TV with an
        // 8-byte limit and the text "ab" is what brings up CharacterInputMain over the base panel.
        tv.openInputPad("all", 8, false, "ab");
        host.settle();
        assertTrue(host.screen() instanceof CharacterInputMain);
        assertNotNull(host.activity(BaseControlPanel.class));
        assertNotNull(host.activity(CharacterInput.class));
        assertEquals("ab", field().getText().toString());

        // a keyboard commits through the field's input connection
        InputConnection keyboard = field().onCreateInputConnection(new EditorInfo());
        // Committing "c" after the field's "ab" makes "abc", and that text reaches the pad only
        // after settle runs the pending work.
        keyboard.commitText("c", 1);
        host.settle();
        assertEquals("abc", tv.padText());
        // 10 bytes for a limit of 8: cut and told
        host.type(field(), "\u3042\u3044\u3046\u3048\u304a");
        // Five hiragana at two bytes each make 10 bytes; the first four make exactly 8, so the pad
        // and the field both keep four characters.
        assertEquals("\u3042\u3044\u3046\u3048", tv.padText());
        assertEquals("\u3042\u3044\u3046\u3048", field().getText().toString());
        assertEquals("The text is too long.", host.toast());

        // This is the opposite direction: text set on the TV side is written back into the phone's
        // field.
        tv.setPadText("xyz");
        host.settle();
        assertEquals("xyz", field().getText().toString());

        host.tap(host.view(R.id.COMMON_ID_VOICE_RECOGNITION));
        // The voice result replaces the field's text rather than appending to it, and it is also
        // sent to the pad.
        host.voice("hello");
        assertEquals("hello", field().getText().toString());
        assertEquals("hello", tv.padText());

        // The completion key sends its command, closes the pad and returns to the main remote.
        host.tap(host.view(R.id.CI_ID_TEXT_COMPLETION));
        assertTrue(tv.commands().contains("IRCO0283"));
        assertFalse(tv.isPadOpen());
        assertTrue(host.screen() instanceof IpRemoconMain);

        // debug builds open the same screen from the menu
        host.app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Once FLAG_DEBUGGABLE is set on the application info, the menu offers "Character input",
        // which opens the same screen without the TV opening a pad first.
        host.menu("Character input");
        assertTrue(host.screen() instanceof CharacterInputMain);
        assertNotNull(host.activity(CharacterInput.class));
    }

    @Test
    public void j15KeywordSearchSendsTheWordToEachTarget() {
        host.tap(host.view(R.id.RM_SLIDEBAR_ID_KEYWORDSEARCH));
        // The word is typed with surrounding spaces: every search sends it trimmed, while the edit
        // keeps it as typed.
        host.type(host.view(R.id.KS_ID_EDIT), " news ");
        // Each row pairs a view name with the label the TV should record as the search target for
        // that button.
        String[][] targets = { { "KS_ID_SEARCH_INTERNET", "Web" }, { "KS_ID_SEARCH_PROGRAM", "EPG" },
                { "KS_ID_SEARCH_REC", "RecList" }, { "KS_ID_SEARCH_VOD", "VOD" } };
        for (String[] target : targets) {
            host.tap(host.view(target[0]));
            assertEquals("news", tv.lastSearchText());
            assertEquals(target[1], tv.lastSearchTarget());
        }
        // Switching to another panel and back still shows the untrimmed text, so the edit's
        // content outlives the panel switch.
        host.tap(host.view(R.id.RM_SLIDEBAR_ID_CHSELECTUPDOWN));
        host.tap(host.view(R.id.RM_SLIDEBAR_ID_KEYWORDSEARCH));
        assertEquals(" news ", text(R.id.KS_ID_EDIT));

        // Two spaces trim to nothing, so the search stops with a toast.
        host.type(host.view(R.id.KS_ID_EDIT), "  ");
        host.tap(host.view(R.id.KS_ID_SEARCH_VOD));
        assertEquals("Enter a keyword.", host.toast());
        // With 41 characters, program search refuses with a toast and leaves lastSearchText at
        // "news", while internet search accepts the same word, so the length limit depends on the
        // target.
        String word41 = "abcdefghijabcdefghijabcdefghijabcdefghijk";
        host.type(host.view(R.id.KS_ID_EDIT), word41);
        host.tap(host.view(R.id.KS_ID_SEARCH_PROGRAM));
        assertEquals("The text is too long.", host.toast());
        assertEquals("news", tv.lastSearchText());
        host.tap(host.view(R.id.KS_ID_SEARCH_INTERNET));
        assertEquals(word41, tv.lastSearchText());

        host.tap(host.view(R.id.COMMON_ID_VOICE_RECOGNITION));
        // The first voice tap launches the platform's speech recognizer intent, which Host records
        // in outside.
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, host.outside.get(0).getAction());
        host.voice("weather");
        assertEquals("weather", text(R.id.KS_ID_EDIT));
        host.tap(host.view(R.id.COMMON_ID_VOICE_RECOGNITION));
        // With two results, a list is shown and the tapped entry fills the edit; with one result,
        // as above, the edit is filled directly.
        host.voice("whether", "weather report");
        host.tap(host.view("weather report"));
        assertEquals("weather report", text(R.id.KS_ID_EDIT));
    }
}
