package jp.co.welrirel.android.ipremocon.host;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part for the service bind: the app targets Android 2.3, where an implicit service
 * Intent is allowed (Android only warns for such a target), but Robolectric rejects it for every
 * target. This lets the wrapper's implicit bind through, as the device does.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowImplicitServiceIntent extends ShadowContextImpl {

    @Implementation
    @Override
    protected void validateServiceIntent(Intent intent) {
    }
}
