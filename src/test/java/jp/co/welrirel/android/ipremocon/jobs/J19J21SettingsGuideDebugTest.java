/*
 * Covers the settings screen, the operation guide and the extras a debug build adds, each reached
 * through the menus from the start. Wi-Fi use, the debug flag and the log settings outlive a
 * single test: IpcServiceWrapper and LogUtil are read statically, and the flag sits on the
 * application info. backToLiveMode therefore resets all three after every test, restoring the log
 * values that the fields captured when the instance was built. Tests that need a TV call
 * startOnTheBedroomTv, and the guide and fresh-settings tests start with no TV chosen.
 */
package jp.co.welrirel.android.ipremocon.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.act.CharacterInputMain;
import jp.co.welrirel.android.ipremocon.act.SettingPreference;
import jp.co.welrirel.android.ipremocon.act.SlideManual;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;
import jp.co.welrirel.android.ipremocon.host.Host;
import jp.co.welrirel.android.upnp.ipcservice.StandInIpcService;
import jp.co.welrirel.android.upnp.ipcservice.StandInTv;

/** J19 settings, J20 operation guide, J21 debug-build extras, as a user reaches them (laid out as the start shows them). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J19J21SettingsGuideDebugTest {

    private final StandInIpcService service = new StandInIpcService();
    private final StandInTv tv = service.tv(StandInIpcService.BEDROOM_TV);
    private final Host host = new Host(service);
    /**
     * Read when the instance is built, before any test changes them, so that backToLiveMode can
     * put them back.
     */
    private final boolean logPrintable = LogUtil.getLogPrintable();
    private final int logLevel = LogUtil.getLogLevel();

    @After
    public void backToLiveMode() {
        // Without this reset, a test that turns Wi-Fi use off would leave later tests sending no
        // commands.
        IpcServiceWrapper.setSendingCommands(true, host.app);
        host.app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        LogUtil.setLogPrintable(logPrintable);
        LogUtil.setLogLevel(logLevel);
    }

    private void startOnTheBedroomTv() {
        tv.setPower(true);
        host.start();
        host.tap(host.view("TV-B32"));
    }

    /**
     * Taps the setting's row, then the value in the chooser it opens.
     */
    private void choose(String setting, String value) {
        host.tap(host.view(setting));
        host.tap(host.view(value));
    }

    @Test
    public void j19SoundVibrationAndSleepChosenInSettingsApplyToTheNextKeyPress() {
        startOnTheBedroomTv();
        host.tap(host.view(R.id.RM_ID_VOLUNME_UP));
        // With fresh settings a key press gives no click and no vibration, and the screen is kept
        // on.
        assertEquals("key clicks 0, no vibration, screen kept on", host.phone());

        host.menu("Settings");
        choose("Key sound", "On");
        choose("Vibration", "On");
        choose("Screen sleep", "On");
        // The greedy ".*, " removes everything up to the last comma and space, so "key clicks 0,
        // no vibration, screen may sleep" becomes "screen may sleep". Sleep applies at once, while
        // sound and vibration only show at the next key press.
        assertEquals("screen may sleep", host.phone().replaceFirst(".*, ", ""));
        host.back();
        host.tap(host.view(R.id.RM_ID_VOLUNME_UP));

        assertEquals("key clicks 1, vibrated 50 ms, screen may sleep", host.phone());
        // Both volume-up taps, before and after the settings change, reached the TV, so the volume
        // ends at 22.
        assertEquals(22, tv.volume());
    }

    @Test
    public void j20GuidePagesTurnBySwipeDpadAndIndicatorTap() {
        // No TV has been chosen, yet the guide is still reachable from the menu.
        host.start();
        host.menu("Operation guide");
        ViewFlipper pages = (ViewFlipper) host.view(R.id.DM_ID_VIEWFLIPPER);
        assertTrue(host.screen() instanceof SlideManual);

        // A left fling moves forward and a right fling moves back, so 0 becomes 1, then 2, then 1.
        host.fling(pages, "left");
        host.fling(pages, "left");
        host.fling(pages, "right");
        assertEquals(1, pages.getDisplayedChild());
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, pages.getDisplayedChild());
        // The indicator labels count from 1, so tapping "9" shows child 8.
        host.tap(host.view("9"));
        assertEquals(8, pages.getDisplayedChild());
        // The page's image has been loaded, not just its frame.
        assertNotNull(((ImageView) pages.getCurrentView()).getDrawable());
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.fling(pages, "left");
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        // From child 8, ending at 7 after right, left-fling and back moves shows that both forward
        // moves leave the last page where it is; wrapping to 0 would end at 0.
        assertEquals(7, pages.getDisplayedChild());
        assertNotNull(((ImageView) pages.getCurrentView()).getDrawable());
    }

    @Test
    public void j21DebugBuildRunsTheMainRemoteOnTestValuesWhenWifiUseIsOff() {
        // The flag is set before the start so that the menus and settings are built as in a debug
        // build.
        host.app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        startOnTheBedroomTv();
        host.menu("Character input");
        assertTrue(host.screen() instanceof CharacterInputMain);
        host.back();

        host.menu("Settings");
        assertTrue(host.view("Print log").isShown());
        for (String key : new String[] { "LogLevel", "FlickRange", "FlickInterval", "LongHoldInterval" }) {
            // The key is passed as the failure message, so a missing preference is named.
            assertNotNull(key, ((SettingPreference) host.screen()).findPreference(key));
        }
        // Turning Use Wi-Fi off switches the main remote to test values; the count taken after
        // this proves that nothing is sent from here on.
        host.tap(host.view("Use Wi-Fi"));
        host.back();
        int sent = tv.commands().size();

        assertFalse(IpcServiceWrapper.isSendingCommands());
        // Labels from the test values replace the TV's own station and input lists.
        assertTrue(host.view("テスト放送局12").isShown());
        host.tap(host.view(R.id.RM_SLIDEBAR_ID_INPUTSWITCH));
        assertTrue(host.view("テスト入力機器4").isShown());
        host.slide(host.view(R.id.RM_ID_POWER_SLIDE_IMG));
        // The slide disables the image, and the test values' report 3 s later keeps it disabled;
        // the second slide and its report enable it again.
        assertFalse(host.view(R.id.RM_ID_POWER_SLIDE_IMG).isEnabled());
        // The test values' TV reports the state just set 3 s later, an event that now parses.
        host.waitFor(3000);
        assertFalse(host.view(R.id.RM_ID_POWER_SLIDE_IMG).isEnabled());
        host.slide(host.view(R.id.RM_ID_POWER_SLIDE_IMG));
        host.waitFor(3000);
        assertTrue(host.view(R.id.RM_ID_POWER_SLIDE_IMG).isEnabled());

        // keyword search and character input on the test values: no error, and typing returns
        host.tap(host.view(R.id.RM_SLIDEBAR_ID_KEYWORDSEARCH));
        host.type(host.view(R.id.KS_ID_EDIT), "news");
        host.tap(host.view(R.id.KS_ID_SEARCH_INTERNET));
        // describe() is also the failure message, so a failure prints the whole screen.
        assertFalse(host.describe(), host.describe().contains("-- over it"));
        host.menu("Character input");
        host.type(host.view(R.id.CI_ID_FRAME_EDIT), "hello");
        host.back();
        assertFalse(host.screen() instanceof CharacterInputMain);
        // The count is unchanged across the slides, the search and the typing, so none of them
        // went to the TV.
        assertEquals(sent, tv.commands().size());
    }

    @Test
    public void demoPageFlickStepIsTheOneCursorModeReads() {
        host.app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        startOnTheBedroomTv();
        host.tap(host.view(R.id.RM_SLIDEBAR_ID_CURSOR));
        host.tap(host.view("Flick"));
        // A 50 px drag is over the default flick step of 20, so it sends a start and stop pair;
        // with the step at 100, the same drag sends no start.
        host.drag(host.view(R.id.CM_GESTURE_IMAGE), 50, 0);
        assertEquals(Arrays.asList("STRT01D8", "STOP01D8"), tv.commands().subList(tv.commands().size() - 2, tv.commands().size()));

        host.menu("Settings");
        host.tap(host.view("Flick step (px)"));
        // The field is found by its current text "20", the default step.
        host.type(host.view("20"), "100");
        host.tap(host.view("OK"));
        host.back();
        // Leaving the cursor panel and opening it again makes the panel read the new step.
        host.tap(host.view(R.id.RM_SLIDEBAR_ID_INPUTSWITCH));
        host.tap(host.view(R.id.RM_SLIDEBAR_ID_CURSOR));
        host.tap(host.view("Flick"));
        int sent = tv.commands().size();
        host.drag(host.view(R.id.CM_GESTURE_IMAGE), 50, 0);
        assertFalse(tv.commands().subList(sent, tv.commands().size()).contains("STRT01D8"));
    }

    @Test
    public void freshSettingsAreQuietAndLiveAndTheDebugPagesStayHiddenInAUserBuild() {
        // No debug flag is set here, so this runs as a user build.
        host.start();
        host.menu("Settings");
        assertFalse(SettingPreference.isNotifycationSound(host.app) || SettingPreference.isVibration(host.app)
                || SettingPreference.isSleep(host.app));
        // Defaults in order: flick range 60, flick interval 20, long hold interval 400.
        assertEquals("60 20 400", SettingPreference.getStringPreferense(host.app, SettingPreference.PreferenceKey.CM_FLICK_RANGE)
                + " " + SettingPreference.getStringPreferense(host.app, SettingPreference.PreferenceKey.CM_FLICK_INTERVAL)
                + " " + SettingPreference.getStringPreferense(host.app, SettingPreference.PreferenceKey.CM_FLICK_LONGHOLD_INTERVAL));
        assertFalse(host.describe().contains("Use Wi-Fi"));

        // A stored "WiFiUse" off counts only in a debug build.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("WiFiUse", false).commit();
        host.back();
        assertTrue(SettingPreference.isWiFiUse(host.app));
        assertTrue(IpcServiceWrapper.isSendingCommands());
    }

    @Test
    public void sleepSwitchHoldsOneLockWhileSleepIsOffAndLetsItGoOnLeaving() {
        host.start();
        assertEquals("screen kept on", host.phone().replaceFirst(".*, ", ""));
        // Asking for the lock again while it is already held must not take a second one; otherwise
        // the single true below would leave the screen kept on.
        host.app.changeSleepManager(false);
        host.app.changeSleepManager(true);
        assertEquals("screen may sleep", host.phone().replaceFirst(".*, ", ""));
        host.app.changeSleepManager(false);
        assertEquals("screen kept on", host.phone().replaceFirst(".*, ", ""));

        host.back();
        // Leaving the app lets the held lock go.
        assertEquals("screen may sleep", host.phone().replaceFirst(".*, ", ""));
    }
}
