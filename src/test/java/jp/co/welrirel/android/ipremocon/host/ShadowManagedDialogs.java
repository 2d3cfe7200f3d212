package jp.co.welrirel.android.ipremocon.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part for managed dialogs: Robolectric's showDialog(int, Bundle) calls only
 * onCreateDialog(int) and drops the Bundle, where the app's CommonDialog passes the dialog; this
 * runs Activity's own managed dialogs, as a device does.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
    @RealObject
    private Activity real;

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(ManagedDialogs.class, real).showDialog(id, args);
    }

    @Implementation
    protected void removeDialog(int id) {
        reflector(ManagedDialogs.class, real).removeDialog(id);
    }

    /** The same for ActivityGroup screens (the main remote), which Robolectric shadows apart. */
    @Implements(ActivityGroup.class)
    public static class ShadowManagedGroupDialogs extends ShadowManagedDialogs {
    }

    @ForType(Activity.class)
    interface ManagedDialogs {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void removeDialog(int id);
    }
}
