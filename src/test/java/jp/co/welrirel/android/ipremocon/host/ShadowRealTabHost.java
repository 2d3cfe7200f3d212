/*
 * Robolectric shadows TabHost, TabSpec, TabActivity and ActivityGroup with its own classes. These
 * empty shadows take their place, and because they declare no @Implementation methods, the real
 * platform code of those classes runs.
 */
package jp.co.welrirel.android.ipremocon.host;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for TabActivity screens: Robolectric's own shadows of TabActivity, TabHost and
 * TabSpec replace them with stand-ins (a TabHost apart from the layout, tabs whose intents never
 * start), so these shadows give the platform's code back; the tabs' activities then start through
 * ShadowLocalActivityManager.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

    /**
     * The nested classes have empty bodies so that every TabSpec method keeps its platform
     * behaviour, including starting a tab's intent.
     */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }

    /**
     * Extending ShadowManagedDialogs gives TabActivity the platform's managed dialogs too.
     */
    @Implements(TabActivity.class)
    public static class ShadowRealTabActivity extends ShadowManagedDialogs {
    }

    /** ActivityGroup screens get the platform's managed dialogs too. */
    @Implements(ActivityGroup.class)
    public static class ShadowRealActivityGroup extends ShadowManagedDialogs {
    }
}
