/*
 * Pins the parsing and limit rules of IpcServiceWrapper's nested types and of EventInfo without a
 * real TV. InputRule patterns are checked on whole strings, SearchTarget byte limits through
 * reflection, and setInputText end to end through a Host and a powered StandInTv. Event parsing
 * runs on XML that the event helper builds from name and value pairs.
 */
package jp.co.welrirel.android.ipremocon.common.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper.InputRule;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper.InputpadStatus;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper.SearchTarget;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper.UpdateInfo;
import jp.co.welrirel.android.ipremocon.host.Host;
import jp.co.welrirel.android.ipremocon.logic.CharacterInputCreateExecImpl.CharacterInputData;
import jp.co.welrirel.android.upnp.ipcservice.IpcEventInfo;
import jp.co.welrirel.android.upnp.ipcservice.StandInIpcService;
import jp.co.welrirel.android.upnp.ipcservice.StandInTv;

/** The rules that text input (J17) and keyword search (J15) rest on. */
@RunWith(RobolectricTestRunner.class)
public class TextAndSearchRulesTest {

    /**
     * matches() needs the whole text to fit, so one stray character fails.
     */
    private static boolean fits(InputRule rule, String text) {
        return rule.getPattern().matcher(text).matches();
    }

    @Test
    public void inputRulesTakeOnlyTheirCharacters() {
        // ALL takes spaces and line breaks but needs at least one character; HEX takes lowercase
        // hex digits and colons but not uppercase.
        assertTrue(fits(InputRule.ALL, "a b\r\nc"));
        assertFalse(fits(InputRule.ALL, ""));
        assertTrue(fits(InputRule.NUMBER, "0123"));
        assertFalse(fits(InputRule.NUMBER, "12a"));
        assertTrue(fits(InputRule.ALPHA, "a-b.c@d"));
        assertFalse(fits(InputRule.ALPHA, "a1"));
        assertTrue(fits(InputRule.HANKAKU, "a1 ?!"));
        assertTrue(fits(InputRule.HIRAGANA, "\u3042\u3044"));
        assertFalse(fits(InputRule.HIRAGANA, "\u30a2"));
        assertTrue(fits(InputRule.KATAKANA, "\u30a2\u30fc"));
        assertTrue(fits(InputRule.ZENKAKU, "\u6f22\u3042\u30a2\uff21"));
        assertFalse(fits(InputRule.ZENKAKU, "A"));
        assertTrue(fits(InputRule.HEX, "0a:ff"));
        assertFalse(fits(InputRule.HEX, "0A"));
        // get finds the rule after an on_ prefix whatever its case, and gives null for a name it
        // does not know.
        assertEquals(InputRule.HEX, InputRule.get("on_HEX"));
        assertNull(InputRule.get("ON_kanji"));
    }

    private static boolean canSend(SearchTarget target, String text) {
        // Reached through reflection, so the test does not depend on canSend's access.
        return ReflectionHelpers.callInstanceMethod(target, "canSend", ClassParameter.from(String.class, text));
    }

    @Test
    public void searchTargetsLimitBytesInShiftJis() {
        // Each pair probes a boundary: a base string passes one target and the same string plus
        // one letter fails another, so PROGRAM_LIST and REC_TITLE, and VOD_TITLE and INTERNET, are
        // taken to share a limit.
        String hiragana20 = new String(new char[20]).replace('\0', '\u3042');
        assertTrue(canSend(SearchTarget.PROGRAM_LIST, hiragana20));
        assertFalse(canSend(SearchTarget.REC_TITLE, hiragana20 + "a"));
        String bytes256 = new String(new char[128]).replace('\0', '\u3042');
        assertTrue(canSend(SearchTarget.VOD_TITLE, bytes256));
        assertFalse(canSend(SearchTarget.INTERNET, bytes256 + "a"));
    }

    @Test
    public void inputTextReachesTheTvWithCrLfLineBreaksWithin256Bytes() throws Exception {
        StandInIpcService service = new StandInIpcService();
        StandInTv tv = service.tv(StandInIpcService.BEDROOM_TV);
        tv.setPower(true);
        Host host = new Host(service);
        host.start();
        host.tap(host.view("TV-B32"));
        tv.openInputPad("all", 300, true, "");
        host.settle();

        IpcServiceWrapper wrapper = host.app.getIpcServiceWrapper();
        wrapper.setInputText("a\n\nb\rc\r\nd");
        // Each lone \n or \r becomes \r\n and an existing \r\n stays one break: "a\n\nb\rc\r\nd"
        // gives a, two breaks, b, one break each before c and d.
        assertEquals("a\r\n\r\nb\r\nc\r\nd", tv.padText());
        try {
            // 129 copies of one character are over the wrapper's limit, and the answer is an
            // exception, not a shortened text.
            wrapper.setInputText(new String(new char[129]).replace('\0', '\u3042'));
            fail();
        } catch (IpRemoconException e) {
            assertEquals(IpRemoconException.ErrorType.WARN_INPUT_TEXT_TOO_LONG, e.getErrorType());
        }
        // A rejected text is never sent, so the pad keeps the earlier text.
        assertEquals("a\r\n\r\nb\r\nc\r\nd", tv.padText());
    }

    /**
     * Builds a UPnP event propertyset with one property per name and value pair; values go in
     * unescaped, and an odd argument count throws at keyValues[i + 1].
     */
    private static EventInfo event(String... keyValues) throws IpRemoconException {
        StringBuilder xml = new StringBuilder(
                "<?xml version=\"1.0\"?><e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\">");
        for (int i = 0; i < keyValues.length; i += 2) {
            xml.append("<e:property><").append(keyValues[i]).append('>').append(keyValues[i + 1])
                    .append("</").append(keyValues[i]).append("></e:property>");
        }
        IpcEventInfo info = new IpcEventInfo();
        info.setValueXml(xml.append("</e:propertyset>").toString());
        return new EventInfo(info);
    }

    @Test
    public void inputPadEventsGiveRuleLimitBoxAndText() throws Exception {
        // "ON_number,8,box" splits into status ON, rule NUMBER, limit 8 and the box flag; the text
        // comes from InputTextChange cut at its first colon only, so "1:2" survives whole.
        EventInfo on = event("X_InputpadStatus", "ON_number,8,box", "X_UpdateInfo", "InputTextChange:1:2");
        EventInfo.InputInfo pad = on.getInputpadStatusIfHas();
        CharacterInputData data = pad.getCharacterInputData();
        assertEquals(InputpadStatus.ON, pad.getInputpadStatus());
        assertEquals(InputRule.NUMBER, data.getRule());
        assertEquals(8, data.getTextLenLimit());
        assertTrue(data.isBox());
        assertEquals("1:2", data.getText());
        // take consumes the update info, so getUpdateInfoIfHas is null afterwards.
        assertEquals("1:2", on.takeInputTextIfItChanged());
        assertNull(on.getUpdateInfoIfHas());

        // A leading "0:" before ON_all is accepted; with no limit or box field the limit is 0, box
        // false and the text null.
        EventInfo.InputInfo plain = event("X_InputpadStatus", "0:ON_all").getInputpadStatusIfHas();
        assertEquals(InputRule.ALL, plain.getCharacterInputData().getRule());
        assertEquals(0, plain.getCharacterInputData().getTextLenLimit());
        assertFalse(plain.getCharacterInputData().isBox());
        assertNull(plain.getCharacterInputData().getText());
        // Tag names match whatever their case.
        assertEquals(InputpadStatus.OFF, event("x_inputpadstatus", "OFF").takeInputpadStatusIfHas().getInputpadStatus());

        EventInfo update = event("X_UpdateInfo", "ChList");
        // Other update kinds carry no input text.
        assertNull(update.getInputTextIfItChanged());
        assertEquals(UpdateInfo.CHANNEL_LIST, update.takeUpdateInfoIfHas());
        // An empty InputTextChange gives "", not null.
        assertEquals("", event("X_UpdateInfo", "inputtextchange:").getInputTextIfItChanged());
    }
}
