package jp.co.welrirel.android.ipremocon.host;

import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.co.welrirel.android.upnp.ipcservice.StandInIpcService;
import jp.co.welrirel.android.upnp.ipcservice.StandInTv;

/**
 * The program's start: the launcher opens IpRemocon under Robolectric (the app's host here), with
 * the stand-in as the phone's IP-control service and its TVs. After each action it prints the open
 * screen and the texts it shows, and saves a PNG of it (target/screen.png, or -Dscreen=FILE).
 * -Ddebug=true runs it as a debug build (the application's ApplicationInfo flagged debuggable).
 * Actions, one a line, from standard input (see HELP).
 */
public final class Start {

    /**
     * This text is printed for any action word that act does not know.
     */
    static final String HELP = String.join("\n",
            "actions (a target is an id name from R.id, e.g. DS_ID_BUTTON_SEARCH, or a shown text):",
            "  tap TARGET              tap a button, a list row, a menu item in a dialog",
            "  long TARGET             long press (a list row opens its context menu)",
            "  hold TARGET MS          keep a key pressed for MS milliseconds",
            "  slide TARGET            slide a slide switch to its far end",
            "  fling TARGET left|right|up|down",
            "  drag TARGET DX DY [MS]  drag by DX,DY pixels, keep the finger there MS ms, lift it",
            "  doubletap TARGET        two quick taps",
            "  type TARGET TEXT        put TEXT in a field",
            "  menu TITLE              choose an item of the screen's menu",
            "  voice WORDS [| WORDS]   answer the speech recogniser with what it heard (best first)",
            "  back                    the Back key",
            "  key NAME                press a key: a KeyEvent.KEYCODE_ name, e.g. DPAD_RIGHT",
            "  wait MS                 let MS milliseconds pass",
            "  wifi on|off             the phone's Wi-Fi",
            "  tv power on|off         the default TV is switched by its own remote",
            "  tv pad RULE MAX [box] [TEXT]   the TV opens its input pad (RULE: all, number, ...)",
            "  tv padtext TEXT | tv padoff    the TV changes the pad's text / closes the pad",
            "  tv input N | tv app STATE      the TV switches input / reports an app state",
            "  net ID on|off           a TV (id from tvs) joins or leaves the home network",
            "  tvs                     the stand-in TVs' state",
            "  launch                  the launcher starts the app again",
            "  phone                   key clicks, vibration and screen sleep on the phone",
            "  show | help | quit");

    private Start() {
    }

    public static void main(String[] args) {
        // Running through JUnitCore lets RobolectricTestRunner set up the Android environment that
        // Session needs.
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when the session ran without a failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** One run of the app, as one Robolectric test. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {

        @Test
        public void run() throws Exception {
            String png = System.getProperty("screen", "target/screen.png");
            // The folder for the PNG is created up front, so savePng can write there on the first
            // show.
            new File(png).getAbsoluteFile().getParentFile().mkdirs();
            StandInIpcService service = new StandInIpcService();
            Host host = new Host(service);
            // The debuggable flag is set before host.start, so the app sees it from its first
            // launch.
            if (Boolean.getBoolean("debug")) {
                host.app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            }
            host.start();
            show(host, png);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            for (String line; (line = in.readLine()) != null;) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped and not echoed.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                if (line.equals("quit")) {
                    break;
                }
                try {
                    if (act(host, service, line)) {
                        show(host, png);
                    }
                } catch (RuntimeException e) {
                    System.out.println("! " + e.getMessage());
                }
            }
        }

        private static void show(Host host, String png) throws Exception {
            System.out.print(host.describe());
            host.savePng(png);
            System.out.println("(screen saved to " + png + ")");
        }

        /** Carries out one action; true when the screen is to be shown. */
        private static boolean act(Host host, StandInIpcService service, String line) {
            // Words are split on any run of whitespace. rest is the line from the second word
            // onward, so "tap  OK button" gives rest "OK button", with the inner spaces kept.
            String[] w = line.split("\\s+");
            String rest = w.length > 1 ? line.substring(line.indexOf(w[1])) : "";
            switch (w[0].toLowerCase(Locale.ROOT)) {
            case "tap":
                host.tap(host.view(rest));
                return true;
            case "long":
                host.longPress(host.view(rest));
                return true;
            case "hold":
                host.hold(host.view(w[1]), Long.parseLong(w[2]));
                return true;
            case "slide":
                host.slide(host.view(rest));
                return true;
            case "fling":
                host.fling(host.view(w[1]), w[2]);
                return true;
            case "drag":
                host.drag(host.view(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]),
                        w.length > 4 ? Long.parseLong(w[4]) : 0);
                return true;
            case "doubletap":
                host.doubleTap(host.view(rest));
                return true;
            case "type":
                // The text is rest without its first word, so "type FIELD hello world" puts "hello
                // world" in FIELD. A line with no text clears the field to "".
                host.type(host.view(w[1]), w.length > 2 ? rest.substring(w[1].length()).trim() : "");
                return true;
            case "menu":
                host.menu(rest);
                return true;
            case "voice":
                // Alternatives are split at "|" together with the spaces around it, so "voice on |
                // off" gives "on" and "off".
                host.voice(rest.split("\\s*\\|\\s*"));
                return true;
            case "back":
                host.back();
                return true;
            case "key":
                try {
                    // The name is looked up as a KeyEvent constant, so "dpad_right" becomes
                    // KEYCODE_DPAD_RIGHT. An unknown name is reported as "no key".
                    host.key(KeyEvent.class.getField("KEYCODE_" + w[1].toUpperCase(Locale.ROOT)).getInt(null));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("no key " + w[1]);
                }
                return true;
            case "wait":
                host.waitFor(Long.parseLong(w[1]));
                return true;
            case "wifi":
                host.setWifi(w[1].equals("on"));
                // Actions that change only Wi-Fi, the network or a printout return false, so the
                // screen is not redrawn.
                return false;
            case "tv":
                tv(service.tv(service.defaultTv()), w, line);
                // After a TV event, settle lets the app process it before the screen is shown.
                host.settle();
                return true;
            case "net":
                service.setOnNetwork(Long.parseLong(w[1]), w[2].equals("on"));
                return false;
            case "launch":
                host.start();
                return true;
            case "tvs":
                for (long id : new long[] { StandInIpcService.LIVING_ROOM_TV, StandInIpcService.BEDROOM_TV }) {
                    StandInTv tv = service.tv(id);
                    System.out.printf("tv %d %s%s: power %s, volume %d%s, %s ch %d (%s), input %d, pad %s [%s]%n",
                            id, tv.name(), id == service.defaultTv() ? " (default)" : "",
                            tv.isPowerOn() ? "on" : "off", tv.volume(), tv.isMuted() ? " muted" : "",
                            tv.broadcastType(), tv.channelKey(), tv.channelName(), tv.inputIndex(),
                            tv.isPadOpen() ? "open" : "closed", tv.padText());
                    if (tv.lastSearchText() != null) {
                        System.out.printf("  search: [%s] in %s%n", tv.lastSearchText(), tv.lastSearchTarget());
                    }
                    System.out.println("  commands: " + tv.commands());
                }
                return false;
            case "phone":
                System.out.println(host.phone());
                return false;
            case "show":
                return true;
            default:
                System.out.println(HELP);
                return false;
            }
        }

        private static void tv(StandInTv tv, String[] w, String line) {
            if (tv == null) {
                throw new IllegalStateException("no default TV yet");
            }
            switch (w[1]) {
            case "power":
                tv.setPower(w[2].equals("on"));
                break;
            case "pad":
                // "box" is only recognised as the fifth word, which moves the optional text from
                // the fifth word to the sixth.
                boolean box = w.length > 4 && w[4].equals("box");
                int textAt = box ? 5 : 4;
                // The text is searched for only after the MAX word. For example, "tv pad number 3
                // box 3 x" gives text "3 x" rather than matching the first "3".
                String text = w.length > textAt ? line.substring(line.indexOf(w[textAt], line.indexOf(w[3]) + w[3].length())) : "";
                tv.openInputPad(w[2], Integer.parseInt(w[3]), box, text);
                break;
            case "padtext":
                // Without any text, padtext empties the pad's text.
                tv.setPadText(w.length > 2 ? line.substring(line.indexOf(w[2])) : "");
                break;
            case "padoff":
                tv.closeInputPad();
                break;
            case "input":
                tv.switchInput(Integer.parseInt(w[2]));
                break;
            case "app":
                tv.reportAppState(w[2]);
                break;
            default:
                throw new IllegalArgumentException("unknown tv action " + w[1]);
            }
        }
    }
}
