/*
 * Checks two ways the start can fail, and in each case the app stays on IpRemoconMain's launcher,
 * IpRemocon, showing the dialog that explains why.
 */
package jp.co.welrirel.android.ipremocon.jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrirel.android.ipremocon.IpRemocon;
import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.host.Host;
import jp.co.welrirel.android.upnp.ipcservice.StandInIpcService;

/** Job J1's mistakes: the start tells the user why the remote can't connect. */
@RunWith(RobolectricTestRunner.class)
public class J1StartErrorsTest {

    @Test
    public void wifiOffShowsTheWifiOffDialog() {
        Host host = new Host(new StandInIpcService());
        // Wi-Fi is turned off before the start, so the start stops at the Wi-Fi-off dialog.
        host.setWifi(false);
        host.start();

        assertTrue(host.screen() instanceof IpRemocon);
        assertTrue(host.describe().contains(host.app.getString(R.string.DS_DIALOG_REMOCONSTART_WIFIOFF)));
    }

    @Test
    public void serviceThatNeverConnectsShowsTheSystemError() {
        // With no service at all, nothing ever connects; after 3 s the start gives up with the
        // system error dialog.
        Host host = new Host(null);
        host.start();
        host.waitFor(3000);

        assertTrue(host.screen() instanceof IpRemocon);
        assertTrue(host.describe().contains(host.app.getString(R.string.DIALOG_SYSTEMERROR)));
    }
}
