package jp.co.welrirel.android.ipremocon.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.host.Host;
import jp.co.welrirel.android.upnp.ipcservice.StandInIpcService;

/** The main remote, its keyword search and the character input screen open as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class MainRemoteScreensTest {

    private final StandInIpcService service = new StandInIpcService();
    private Host host;

    @Before
    public void chooseTheBedroomTv() {
        service.tv(StandInIpcService.BEDROOM_TV).setPower(true);
        host = new Host(service);
        host.start();
        host.tap(host.view("TV-B32"));
    }

    @Test
    public void mainRemoteShowsTheBasePanelAndKeywordSearch() {
        assertTrue(host.screen() instanceof IpRemoconMain);
        assertEquals("TV-B32", ((TextView) host.view(R.id.RM_ID_EQUIPMENT_NAME)).getText().toString());
        assertTrue(host.view(R.id.RM_ID_POWER_SLIDE_IMG).isEnabled());

        host.tap(host.view(R.id.RM_ID_VOLUNME_UP));
        SeekBar level = (SeekBar) host.view(R.id.RM_VOL_SEEKBAR);
        assertEquals(21, level.getProgress());
        assertNotNull(((ImageView) host.view(R.id.RM_VOL_NUM_001)).getDrawable());

        host.tap(host.view(R.id.RM_SLIDEBAR_ID_KEYWORDSEARCH));
        assertNotNull(host.activity(KeywordSearch.class));
        assertTrue(host.view(R.id.KS_ID_EDIT) instanceof EditText);
        assertTrue(host.view(R.id.KS_ID_SEARCH_VOD).isShown());
    }

    @Test
    public void inputPadOpensCharacterInputUnderTheBasePanel() {
        service.tv(StandInIpcService.BEDROOM_TV).openInputPad("all", 16, false, "abc");
        host.settle();

        assertTrue(host.screen() instanceof CharacterInputMain);
        assertNotNull(host.activity(BaseControlPanel.class));
        assertNotNull(host.activity(CharacterInput.class));
        assertTrue(host.view(R.id.CI_ID_TEXT_COMPLETION).isShown());
        assertFalse(host.describe().contains("Exception"));
    }
}
