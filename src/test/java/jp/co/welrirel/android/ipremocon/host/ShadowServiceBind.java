/*
 * Lets the app bind to the IP-control service with an implicit Intent by making intent validation
 * do nothing. When serviceSilent is set, a bind for that service's action is reported as accepted
 * but never reaches the connection. Every other bind goes to Robolectric's normal handling.
 */
package jp.co.welrirel.android.ipremocon.host;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import jp.co.welrirel.android.upnp.ipcservice.IipcService;

/**
 * The host's part for the service bind. The app targets Android 2.3, where an implicit service
 * Intent is allowed (Android only warns for such a target), but Robolectric rejects it for every
 * target: this lets the wrapper's implicit bind through, as the device does. And for a phone whose
 * IP-control service never answers, the bind is taken and never connects.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowServiceBind extends ShadowContextImpl {

    /** Set by the host: the phone's IP-control service takes a bind and never connects. */
    static boolean serviceSilent;

    /**
     * The empty body means no Intent, implicit or explicit, is rejected here.
     */
    @Implementation
    @Override
    protected void validateServiceIntent(Intent intent) {
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        // The service is matched by an action equal to IipcService's class name. Returning true
        // without calling super leaves conn never told of a connection.
        if (serviceSilent && IipcService.class.getName().equals(intent.getAction())) {
            return true;
        }
        return super.bindService(intent, conn, flags);
    }
}
