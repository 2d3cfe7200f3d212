package jp.co.welrirel.android.ipremocon;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsFromTheManifestInLiveMode() {
        IpRemoconApp app = (IpRemoconApp) RuntimeEnvironment.getApplication();
        assertNotNull(app.getIpcServiceWrapper());
        assertTrue(IpcServiceWrapper.isSendingCommands());
    }
}
