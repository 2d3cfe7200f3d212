/*
 * Checks both ends of app start under Robolectric: the manifest's application comes up in live
 * mode with its service wrapper, and a Host run with StandInIpcService opens on DeviceSelect
 * listing the TVs that service offers.
 */
package jp.co.welrirel.android.ipremocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.welrirel.android.ipremocon.act.DeviceSelect;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;
import jp.co.welrirel.android.ipremocon.host.Host;
import jp.co.welrirel.android.upnp.ipcservice.StandInIpcService;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsFromTheManifestInLiveMode() {
        IpRemoconApp app = (IpRemoconApp) RuntimeEnvironment.getApplication();
        assertNotNull(app.getIpcServiceWrapper());
        assertTrue(IpcServiceWrapper.isSendingCommands());
    }

    @Test
    public void firstStartOpensDeviceSelectListingTheStandInTvs() {
        Host host = new Host(new StandInIpcService());
        host.start();

        assertTrue(host.screen() instanceof DeviceSelect);
        ListView list = (ListView) host.view(R.id.DS_ID_LIST_DEVICE);
        // getChildCount counts the row views the list holds, so both rows must have been laid out;
        // host.view throws when no shown view has the text, so the last two checks also fail on a
        // missing row.
        assertEquals(2, list.getChildCount());
        assertTrue(host.view("Living room") instanceof TextView);
        assertTrue(host.view("TV-B32").isShown());
    }
}
