/*
 * Simulates the phone around the app under Robolectric by keeping its own stack of Screen records,
 * each an ActivityController with the screen that started it, its request code and the results it
 * still has to receive. push, finish and comeBack move activities through their lifecycles in
 * Android's order, and followActivities turns every start or finish the app asks for into one of
 * those moves. settle and pass advance work and virtual time together: the paused AsyncTask
 * executor, the wrapper's worker thread, the service's deliveries and the main looper. The touch
 * methods find the view a finger would reach through windows, all and row, dispatch events or
 * clicks, then settle. Construct before start and call close at the end of every run.
 */
package jp.co.welrirel.android.ipremocon.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import jp.co.welrirel.android.ipremocon.IpRemocon;
import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.extensionview.SlideDownImageView;
import jp.co.welrirel.android.ipremocon.common.extensionview.SlideImageStrategy;
import jp.co.welrirel.android.ipremocon.common.extensionview.SlideUpImageView;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;
import jp.co.welrirel.android.upnp.ipcservice.IipcService;
import jp.co.welrirel.android.upnp.ipcservice.StandInIpcService;

/**
 * The host's part of a run, done as the phone does it for the app: Wi-Fi, the IP-control service
 * (the stand-in) bound for the service's intent, each activity the app starts started in turn with
 * its result handed back to the one that asked, and the passing of time for the app's threads and
 * timers. A user's touches reach the views as touch events or clicks. Tests and the start program
 * drive the app through it.
 */
public final class Host {

    /** Virtual time one settle() may let pass at most. */
    private static final long SETTLE_LIMIT_MS = 1000;

    /**
     * The application Robolectric built from the manifest; the cast fails if it is not an
     * IpRemoconApp.
     */
    public final IpRemoconApp app;
    /**
     * Null when the phone has no IP-control service; awaitDeliveries then skips it.
     */
    public final StandInIpcService service;
    /** AsyncTasks run here, so a settle can wait for them. */
    private final PausedExecutorService background = new PausedExecutorService();
    /** Activities from the first started to the one on top. */
    private final List<Screen> screens = new ArrayList<Screen>();
    /** Intents for programs outside the app (browser, speech recogniser), latest last. */
    public final List<Intent> outside = new ArrayList<Intent>();
    /** The activity that started each of outside (the one the user touched, else the screen), and its request code. */
    private final List<Activity> outsideAskers = new ArrayList<Activity>();
    /**
     * outside, outsideAskers and outsideCodes are parallel: entry i of each belongs to the same
     * start, and voice removes index i from all three.
     */
    private final List<Integer> outsideCodes = new ArrayList<Integer>();
    /** The activity whose view the user is tapping, while the tap is carried out. */
    private Activity touched;
    /**
     * describe prints a toast once: settle sets lastToast and clears toastShown only when the
     * latest toast text differs from lastToast, so the same text shown twice is reported once.
     */
    private String lastToast;
    private boolean toastShown;

    /**
     * caller is null for the launched screen; requestCode is -1 when no result was asked for, and
     * finish then hands nothing back.
     */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen caller;
        final int requestCode;
        /** Results of the activities it started, handed over when it comes back on top. */
        final List<Object[]> results = new ArrayList<Object[]>();

        Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /** service: the phone's IP-control service; null for a phone on which it never answers a bind. */
    public Host(StandInIpcService service) {
        this.app = (IpRemoconApp) RuntimeEnvironment.getApplication();
        this.service = service;
        // A run is a fresh process: the service wrapper (a static singleton, which Robolectric keeps
        // between tests) has no activity of an earlier run still listening to the TV's events.
        ReflectionHelpers.<List<?>>getField(ReflectionHelpers.getField(IpcServiceWrapper.getInstance(), "mIpcListener"),
                "mEventList").clear();
        // Every run starts on Wi-Fi; call setWifi(false) afterwards for an offline phone.
        setWifi(true);
        // A static flag, so it is written on every construction and never carries over from an
        // earlier run.
        ShadowServiceBind.serviceSilent = service == null;
        if (service != null) {
            // A bind with an intent whose action is IipcService's class name gets the service as
            // its binder, under the given component name.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(IipcService.class.getName()),
                    new ComponentName("jp.co.welrirel.android.upnp.ipcservice", IipcService.class.getName()),
                    service);
        }
        // Tasks queue in background and run only when settle or pass calls runAll.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    public void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected means an active Wi-Fi network in CONNECTED state; disconnected means no active
        // network at all.
        shadowOf(cm).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /** The launcher starts IpRemocon. */
    public Activity start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, IpRemocon.class);
        // No caller and request code -1: the first screen hands no result back.
        push(launch, null, -1);
        // The settle follows any activity the launched one starts at once, so screen() returns
        // that one, such as DeviceSelect on a first start.
        settle();
        return screen();
    }

    /** The activity on top, the one the user sees. */
    public Activity screen() {
        // Null before start and after close.
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
    }

    /** The child activity of the given class that the open screen (an ActivityGroup) shows, or the screen. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T activity(Class<T> cls) {
        // Windows come first, checking the context of each root and of every view, so an activity
        // embedded in an ActivityGroup is found through its views; only then are the stacked
        // screens tried, bottom first.
        for (View root : windows()) {
            Activity act = activityOf(root.getContext());
            if (cls.isInstance(act)) {
                return (T) act;
            }
            for (View v : all(root)) {
                if (cls.isInstance(activityOf(v.getContext()))) {
                    return (T) activityOf(v.getContext());
                }
            }
        }
        for (Screen s : screens) {
            if (cls.isInstance(s.controller.get())) {
                return (T) s.controller.get();
            }
        }
        return null;
    }

    // ----- time -----

    /**
     * Lets the app run until it is quiet: AsyncTasks, the stand-in's deliveries, the main looper
     * (with its delayed posts, up to SETTLE_LIMIT_MS of virtual time) and activities started or
     * finished.
     */
    public void settle() {
        // Delayed posts due later than this are left unrun.
        long until = SystemClock.uptimeMillis() + SETTLE_LIMIT_MS;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Stops after three quiet rounds in a row, or after 1000 rounds even if the app never goes
        // quiet.
        for (int quiet = 0, round = 0; quiet < 3 && round < 1000; round++) {
            boolean busy = background.runAll() > 0;
            // Deliveries are waited for but do not count as work.
            awaitDeliveries();
            busy |= awaitWrapperWorker();
            if (!main.isIdle()) {
                main.idle();
                busy = true;
            }
            // True when an activity was started, moved to the front or finished.
            busy |= followActivities();
            if (!busy) {
                // With nothing due now, virtual time jumps to the next delayed post if it falls
                // within the limit: now 5000, until 6000 and a post at 5300 give idleFor(300) and
                // a busy round; a post at 6200, or a next time of 0, gives a 10 ms real sleep and
                // a quiet round.
                Duration next = main.getNextScheduledTaskTime();
                long now = SystemClock.uptimeMillis();
                if (next.toMillis() > 0 && next.toMillis() <= until) {
                    // At least 1 ms, so a post due at the present still makes time move.
                    main.idleFor(Duration.ofMillis(Math.max(1, next.toMillis() - now)));
                    busy = true;
                } else {
                    // Real time, in which the wrapper's worker thread and any other real threads
                    // can move.
                    pause(10);
                }
            }
            quiet = busy ? 0 : quiet + 1;
        }
        // Read once per settle, so of several toasts shown during one settle only the latest is
        // kept.
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            lastToast = toast;
            toastShown = false;
        }
    }

    /** Lets ms of virtual time pass, running what falls due. */
    public void waitFor(long ms) {
        // The settle after pass may let up to SETTLE_LIMIT_MS more virtual time pass to run later
        // posts.
        pass(ms);
        settle();
    }

    /** Lets exactly ms of virtual time pass, running what falls due (a finger may stay down). */
    private void pass(long ms) {
        // Unlike settle, this always covers ms in full whether or not the app is quiet, in steps
        // of at most 50 ms: 120 ms runs as 50, 50 and 20. Zero or less does nothing.
        long end = SystemClock.uptimeMillis() + ms;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (SystemClock.uptimeMillis() < end) {
            background.runAll();
            // the worker sends each request before time goes on (a held key's repeats are apart)
            awaitWrapperWorker();
            awaitDeliveries();
            main.idleFor(Duration.ofMillis(Math.min(50, end - SystemClock.uptimeMillis())));
            followActivities();
        }
    }

    /** Waits while the wrapper's own worker thread has a request; true if it had one. */
    private static boolean awaitWrapperWorker() {
        // The wrapper's worker thread, read through reflection; null when there is none.
        Thread worker = ReflectionHelpers.getField(IpcServiceWrapper.getInstance(), "mAsyncThread");
        boolean waited = false;
        // Polls every 5 ms of real time while the worker's queue holds a request or the thread is
        // in any state other than WAITING, that is, still working.
        while (worker != null && worker.isAlive()
                && (!((java.util.Collection<?>) ReflectionHelpers.getField(worker, "queue")).isEmpty()
                        || worker.getState() != Thread.State.WAITING)) {
            pause(5);
            waited = true;
        }
        return waited;
    }

    private void awaitDeliveries() {
        if (service != null) {
            service.awaitDeliveries();
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }

    /** The latest toast's text, or null. */
    public String toast() {
        return lastToast;
    }

    // ----- activities -----

    private boolean followActivities() {
        boolean changed = false;
        if (screens.isEmpty()) {
            return false;
        }
        // Plain starts come through here too, with request code -1.
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(screen()).getNextStartedActivityForResult()) != null) {
            // Drops the same start from the application's list, so the two lists stay in step.
            shadowOf(app).getNextStartedActivity();
            Intent intent = started.intent;
            ComponentName component = intent.getComponent();
            // An implicit intent, or one for another package, is not started: it is recorded in
            // outside and credited to the touched activity if that is still alive, else to the top
            // screen.
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                outside.add(intent);
                outsideAskers.add(touched != null && !touched.isFinishing() ? touched : screen());
                outsideCodes.add(started.requestCode);
                continue;
            }
            Screen existing = find(component.getClassName());
            // REORDER_TO_FRONT on a class already stacked moves that screen to the top: the old
            // top pauses, the screen moves, receives the intent, gets its results and resumes,
            // then the old top stops. If it is already on top nothing happens; without the flag a
            // second instance is pushed.
            if (existing != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
                Screen top = screens.get(screens.size() - 1);
                if (existing != top) {
                    top.controller.pause();
                    screens.remove(existing);
                    screens.add(existing);
                    existing.controller.newIntent(intent);
                    comeBack(existing);
                    top.controller.stop();
                }
            } else {
                push(intent, screens.get(screens.size() - 1), started.requestCode);
            }
            changed = true;
        }
        // Runs first, so a group whose child finished is already finishing for the loop below.
        for (Screen s : screens) {
            finishFromChildren(s.controller.get());
        }
        // From the top down, so removing entry i leaves the indexes still to visit unchanged.
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen s = screens.get(i);
            if (s.controller.get().isFinishing()) {
                finish(s);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * An embedded activity that finishes finishes its group (Activity.finish goes to the parent's
     * finishFromChild), which Robolectric's finish leaves out.
     */
    private static void finishFromChildren(Activity group) {
        if (!(group instanceof ActivityGroup)) {
            return;
        }
        // Depth first, so a finish in a nested group climbs to every group above it;
        // finishFromChild is not repeated once the group is finishing.
        ShadowLocalActivityManager children = Shadow.extract(((ActivityGroup) group).getLocalActivityManager());
        for (Activity child : children.children()) {
            finishFromChildren(child);
            if (child.isFinishing() && !group.isFinishing()) {
                group.finishFromChild(child);
            }
        }
    }

    /**
     * The user answers the latest speech recogniser the app started: it hands back the words heard
     * (RecognizerIntent.EXTRA_RESULTS, best first) to the activity that asked, through its group
     * when it is embedded (ActivityGroup.dispatchActivityResult by its embedded id), as Android does.
     */
    public void voice(String... words) {
        // Newest first, so only the latest recogniser is answered; other outside intents stay.
        for (int i = outside.size() - 1; i >= 0; i--) {
            if (RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(outside.get(i).getAction())) {
                Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                        new ArrayList<String>(java.util.Arrays.asList(words)));
                outside.remove(i);
                Activity asker = outsideAskers.remove(i);
                int requestCode = outsideCodes.remove(i);
                // An embedded asker's result goes through its group with the child's embedded id;
                // a top-level asker gets it with a null id.
                Activity group = asker.getParent() != null ? asker.getParent() : asker;
                String who = asker.getParent() != null ? (String) ReflectionHelpers.getField(asker, "mEmbeddedID") : null;
                ReflectionHelpers.callInstanceMethod(group, "dispatchActivityResult", ClassParameter.from(String.class, who),
                        ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, Activity.RESULT_OK),
                        ClassParameter.from(Intent.class, answer), ClassParameter.from(android.app.ComponentCaller.class, null),
                        ClassParameter.from(String.class, "ACTIVITY_RESULT"));
                settle();
                return;
            }
        }
        throw new IllegalStateException("No speech recogniser was started");
    }

    private Screen find(String className) {
        for (Screen s : screens) {
            // Matched by class name, so with two instances of one class the lower one is found.
            if (s.controller.get().getClass().getName().equals(className)) {
                return s;
            }
        }
        return null;
    }

    private void push(Intent intent, Screen caller, int requestCode) {
        Class<? extends Activity> cls;
        try {
            // Needs an explicit component; outside intents are filtered out before this point.
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        Screen top = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (top != null) {
            // The old top pauses before the new screen is built and stops after it is set up, the
            // order Android uses.
            top.controller.pause();
        }
        Screen screen = new Screen(Robolectric.buildActivity(cls, intent), caller, requestCode);
        // Only a start for result sets the calling activity, so getCallingActivity stays null for
        // plain starts.
        if (caller != null && requestCode >= 0) {
            shadowOf(screen.controller.get()).setCallingActivity(caller.controller.get().getComponentName());
        }
        screens.add(screen);
        screen.controller.setup();
        // A finishing top is not stopped here; finish stops and destroys it when followActivities
        // reaches it.
        if (top != null && !top.controller.get().isFinishing()) {
            top.controller.stop();
        }
    }

    private void finish(Screen s) {
        // Taken before removal; only the top screen is resumed, so only it is paused here.
        boolean wasTop = s == screens.get(screens.size() - 1);
        screens.remove(s);
        Activity act = s.controller.get();
        if (wasTop) {
            s.controller.pause();
        }
        // The result is queued on the caller only if one was asked for and the caller is still
        // stacked; it is handed over when the caller next comes back on top, which may be later
        // than now.
        if (s.caller != null && s.requestCode >= 0 && screens.contains(s.caller)) {
            s.caller.results.add(new Object[] { s.requestCode, shadowOf(act).getResultCode(),
                    shadowOf(act).getResultIntent() });
        }
        // The new top resumes before the finished screen stops and is destroyed.
        if (wasTop && !screens.isEmpty()) {
            comeBack(screens.get(screens.size() - 1));
        }
        s.controller.stop().destroy();
    }

    /**
     * Ends the run: every screen finished and destroyed, the top one first, so that none stays
     * registered with the wrapper, a static singleton that outlives the test.
     */
    public void close() {
        // Only the top screen is resumed, so only it is paused and stopped; the others were
        // stopped when covered. Calling finish first makes isFinishing true during destroy.
        for (boolean top = true; !screens.isEmpty(); top = false) {
            Screen s = screens.remove(screens.size() - 1);
            s.controller.get().finish();
            if (top) {
                s.controller.pause().stop();
            }
            s.controller.destroy();
        }
    }

    /** An activity comes back on top: it gets the results waiting for it, then resumes. */
    private void comeBack(Screen s) {
        // Results go in the order the screens finished, all before restart and resume.
        for (Object[] r : s.results) {
            shadowOf(s.controller.get()).callOnActivityResult((Integer) r[0], (Integer) r[1], (Intent) r[2]);
        }
        s.results.clear();
        s.controller.restart().resume();
    }

    // ----- the screen's views -----

    /** The windows the user sees: the top activity and the dialogs and popups over it. */
    public List<View> windows() {
        List<View> result = new ArrayList<View>();
        Activity top = screen();
        if (top == null) {
            return result;
        }
        // The decor view is always first; describe and savePng treat it as the base window.
        View decor = top.getWindow().getDecorView();
        result.add(decor);
        // dialogs carry their activity's token (the top one or one embedded in it), popups the
        // token of the window they hang on
        List<IBinder> tokens = new ArrayList<IBinder>();
        tokens.add(decor.getWindowToken());
        addTokens(top, tokens);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            IBinder token = root.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) root.getLayoutParams()).token : null;
            // A window counts only if it is shown and carries one of the collected tokens, so
            // dialogs of screens lower in the stack are left out.
            if (root != decor && root.isShown() && token != null && tokens.contains(token)) {
                result.add(root);
            }
        }
        return result;
    }

    private static void addTokens(Activity act, List<IBinder> tokens) {
        // The activity's private window token, read through reflection; embedded children add
        // theirs recursively.
        tokens.add(ReflectionHelpers.<IBinder>getField(act, "mToken"));
        if (act instanceof ActivityGroup) {
            ShadowLocalActivityManager children = Shadow.extract(((ActivityGroup) act).getLocalActivityManager());
            for (Activity child : children.children()) {
                addTokens(child, tokens);
            }
        }
    }

    /**
     * Unwraps context wrappers until an Activity; reaching a context that is not a wrapper, such
     * as the application's base, gives null.
     */
    static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Breadth first: the list grows while the index walks it, giving the root, its children, then
     * their children.
     */
    private static List<View> all(View root) {
        List<View> list = new ArrayList<View>();
        list.add(root);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) list.get(i);
                for (int c = 0; c < g.getChildCount(); c++) {
                    list.add(g.getChildAt(c));
                }
            }
        }
        return list;
    }

    /**
     * A shown view of the screen by its id name in R.id (e.g. "DS_ID_BUTTON_SEARCH") or by its
     * text; dialogs and popups first.
     */
    public View view(String target) {
        // Staying 0 means target is not an id name and is compared with view texts instead.
        int id = 0;
        try {
            id = R.id.class.getField(target).getInt(null);
        } catch (ReflectiveOperationException e) {
            // not an id name: a text
        }
        List<View> roots = windows();
        // Topmost window first, so a dialog's view wins over a same-named view beneath it.
        for (int w = roots.size() - 1; w >= 0; w--) {
            for (View v : all(roots.get(w))) {
                if (!v.isShown()) {
                    continue;
                }
                // The view's text is trimmed and compared ignoring case, so "living room" finds
                // "Living room "; target itself is not trimmed.
                if (id != 0 ? v.getId() == id
                        : v instanceof TextView && target.equalsIgnoreCase(((TextView) v).getText().toString().trim())) {
                    return v;
                }
            }
        }
        throw new IllegalArgumentException("Nothing shown is called \"" + target + "\"");
    }

    /** A shown view of the screen by its id (an embedded activity's window is searched too). */
    public View view(int id) {
        return view(idName(id));
    }

    // ----- the user's touches -----

    /**
     * A tap: a list row is chosen through its list (a list with its own touch listener gets the
     * finger on the row), any other view gets a finger down and up.
     */
    public void tap(View v) {
        // A row in a list without its own touch listener is chosen with performItemClick, and no
        // touch events are sent.
        Row row = row(v);
        if (row != null && !hasTouchListener(row.list)) {
            row.list.performItemClick(row.view, row.position, row.list.getItemIdAtPosition(row.position));
        } else {
            float[] at = new float[2];
            // Otherwise the finger goes to the row's list, or to the nearest view that handles
            // touches: a TextView inside a clickable layout sends the events to the layout, at its
            // centre.
            View target = finger(row != null ? v : touchable(v), at);
            long down = SystemClock.uptimeMillis();
            // Kept through settle, which credits outside starts made during the tap to this
            // activity; cleared only after.
            touched = activityOf(target.getContext());
            target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
            // UP is stamped 50 ms after DOWN, but the clock does not move between them.
            target.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        }
        settle();
        touched = null;
    }

    /** Two quick taps on v. */
    public void doubleTap(View v) {
        // Each tap holds 50 ms and is followed by 60 ms, so the second DOWN comes 110 ms after the
        // first; unlike tap, events go to v itself at its centre.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        for (int i = 0; i < 2; i++) {
            long down = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        settle();
    }

    /** A long press: on a list row as the list handles it (item long click, else its context menu). */
    public void longPress(View v) {
        Row row = row(v);
        if (row != null) {
            // The list's own long-press path, run at once through reflection; the list must be an
            // AbsListView.
            ReflectionHelpers.callInstanceMethod(AbsListView.class, row.list, "performLongPress",
                    ClassParameter.from(View.class, row.view), ClassParameter.from(int.class, row.position),
                    ClassParameter.from(long.class, row.list.getItemIdAtPosition(row.position)));
        } else {
            // performLongClick sends no touch events, so a LongPressDetector never sees it; use
            // hold for that.
            touchable(v).performLongClick();
        }
        settle();
    }

    /** Presses v, keeps it pressed for ms, then lifts the finger. */
    public void hold(View v, long ms) {
        long down = SystemClock.uptimeMillis();
        float[] at = new float[2];
        v = finger(v, at);
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        // Time passes with the finger down, so posted repeats fire: with LongPressDetector's 500
        // ms, holding 1200 ms runs its repeat at 500 and 1000 while its listener allows, and the
        // UP then reports onTapUp if asked for, not onClick.
        pass(ms);
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1], 0));
        settle();
    }

    /** Drags from the middle of v by (dx, dy) in steps and lifts the finger; quick enough to be a fling. */
    public void drag(View v, float dx, float dy) {
        drag(v, dx, dy, 0);
    }

    /** Drags as drag(v, dx, dy) does, but keeps the finger there for ms before lifting it. */
    public void drag(View v, float dx, float dy, long ms) {
        long down = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four MOVEs 10 ms apart: dx 200 puts the finger at +50, +100, +150 and +200, that is 200
        // px in 40 ms.
        for (int step = 1; step <= 4; step++) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * step / 4, y + dy * step / 4, 0));
        }
        // With ms 0 no time passes, and UP follows the last MOVE at once.
        pass(ms);
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + dx, y + dy, 0));
        settle();
    }

    /** Slides a slide switch (SlideImageStrategy) to the edge it answers to. */
    public void slide(View v) {
        // Climbs to the nearest SlideImageStrategy ancestor; its first child is the knob, dragged
        // the full height or width.
        while (!(v instanceof SlideImageStrategy)) {
            v = (View) v.getParent();
        }
        View knob = ((ViewGroup) v).getChildAt(0);
        if (v instanceof SlideUpImageView) {
            drag(knob, 0, -v.getHeight());
        } else if (v instanceof SlideDownImageView) {
            drag(knob, 0, v.getHeight());
        } else {
            drag(knob, v.getWidth(), 0);
        }
    }

    /** A quick swipe over v: left, right, up or down. */
    public void fling(View v, String direction) {
        // 200 px; any direction other than left, right or up counts as down.
        float d = 200;
        switch (direction) {
        case "left":
            drag(v, -d, 0);
            break;
        case "right":
            drag(v, d, 0);
            break;
        case "up":
            drag(v, 0, -d);
            break;
        default:
            drag(v, 0, d);
            break;
        }
    }

    /** Types text into a field (or the field a frame holds), replacing what it held. */
    public void type(View v, String text) {
        // Descends through first children until it reaches an EditText.
        while (!(v instanceof EditText) && v instanceof ViewGroup) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        EditText edit = (EditText) v;
        edit.requestFocus();
        // setText replaces the text in one change: text watchers fire, but no key events are sent.
        edit.setText(text);
        settle();
    }

    /**
     * Chooses an item of the open screen's options menu by its title: the menu of the embedded
     * child activity that has the focus, else (as a child without its own defers) its group's.
     */
    public void menu(String title) {
        View focus = screen().getWindow().getDecorView().findFocus();
        Activity child = focus == null ? null : activityOf(focus.getContext());
        // The focused child is tried only if it is embedded directly in the screen; each candidate
        // gets a fresh RoboMenu and is skipped if creating or preparing the menu returns false.
        for (Activity act : new Activity[] { child != null && child.getParent() == screen() ? child : null, screen() }) {
            RoboMenu menu = act == null ? null : new RoboMenu(act);
            if (menu == null || !act.onCreateOptionsMenu(menu) || !act.onPrepareOptionsMenu(menu)) {
                continue;
            }
            for (int i = 0; i < menu.size(); i++) {
                // Titles are compared ignoring case, and the first match wins.
                if (title.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                    act.onOptionsItemSelected(menu.getItem(i));
                    settle();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("No menu item \"" + title + "\"");
    }

    public void back() {
        // Calls onBackPressed directly; settle then follows any finish.
        screen().onBackPressed();
        settle();
    }

    /** A key of the phone (a KeyEvent.KEYCODE_*, e.g. the D-pad's) pressed and let go on the open screen. */
    public void key(int keyCode) {
        // Down and up with no time between them.
        screen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
    }

    /**
     * A list, its direct child that holds v, and that child's adapter position.
     */
    private static final class Row {
        AdapterView<?> list;
        View view;
        int position;
    }

    private static Row row(View v) {
        // Starts at v itself and stops at the first view whose parent is an AdapterView; null when
        // v is in no list.
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof AdapterView) {
                Row row = new Row();
                row.list = (AdapterView<?>) child.getParent();
                row.view = child;
                row.position = row.list.getPositionForView(child);
                return row;
            }
        }
        return null;
    }

    /** The view that takes a touch on v: v or the nearest parent that handles touches. */
    private static View touchable(View v) {
        for (View up = v; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
            // Falls back to v when nothing on the way up handles touches.
            if (up.isClickable() || up.isLongClickable() || hasTouchListener(up)) {
                return up;
            }
        }
        return v;
    }

    private static boolean hasTouchListener(View v) {
        // Looks at the hidden listener record, since View offers no getter for its touch listener.
        Object info = ReflectionHelpers.callInstanceMethod(View.class, v, "getListenerInfo");
        return info != null && ReflectionHelpers.getField(info, "mOnTouchListener") != null;
    }

    /**
     * Where a finger on the middle of v lands: v, or for a row of a list that takes touches itself
     * (a touch listener) that list; at gets the point in its coordinates.
     */
    private static View finger(View v, float[] at) {
        Row row = row(v);
        if (row != null && hasTouchListener(row.list)) {
            // The row's centre in the list's coordinates: a row at left 0 and top 120, 480 by 80,
            // gives (240, 160).
            at[0] = row.view.getLeft() + row.view.getWidth() / 2f;
            at[1] = row.view.getTop() + row.view.getHeight() / 2f;
            return row.list;
        }
        at[0] = v.getWidth() / 2f;
        at[1] = v.getHeight() / 2f;
        return v;
    }

    // ----- what the user sees -----

    /** The open screen's name and the texts it shows, a line each, dialogs and popups after it. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity top = screen();
        out.append("== ").append(top == null ? "(no screen)" : top.getClass().getSimpleName()).append('\n');
        for (View root : windows()) {
            if (root != windows().get(0)) {
                out.append("-- over it: ").append(root.getClass().getSimpleName()).append('\n');
            }
            for (View v : all(root)) {
                if (!v.isShown()) {
                    continue;
                }
                String text = null;
                if (v instanceof EditText) {
                    // A field shows as [text], with its hint in parentheses only while empty;
                    // other texts show only when non-empty, with line breaks turned to spaces.
                    text = "[" + ((EditText) v).getText() + "]"
                            + (((EditText) v).getText().length() == 0 && ((EditText) v).getHint() != null
                                    ? " (" + ((EditText) v).getHint() + ")" : "");
                } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                    text = ((TextView) v).getText().toString().replace('\n', ' ');
                }
                if (text == null) {
                    continue;
                }
                out.append("  ").append(text);
                // Ids that idName cannot name add nothing.
                String name = idName(v.getId());
                if (name != null) {
                    out.append("  <").append(name).append('>');
                }
                if (!v.isEnabled()) {
                    out.append(" (disabled)");
                }
                if (v.isSelected()) {
                    out.append(" (selected)");
                }
                if (v instanceof CompoundButton && ((CompoundButton) v).isChecked()) {
                    out.append(" (checked)");
                }
                out.append('\n');
            }
        }
        // Printed once: toastShown stays set until settle sees a different toast text.
        if (lastToast != null && !toastShown) {
            out.append("toast: ").append(lastToast).append('\n');
            toastShown = true;
        }
        return out.toString();
    }

    /** What the phone itself shows of the app: key clicks played, the last vibration, the screen's sleep. */
    public String phone() {
        ShadowKeyClicks audio = Shadow.extract(app.getSystemService(Context.AUDIO_SERVICE));
        // Length of the latest vibration; 0 reads as none.
        long vibrated = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
        // Only the latest wake lock is checked.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        return "key clicks " + audio.keyClicks + (vibrated > 0 ? ", vibrated " + vibrated + " ms" : ", no vibration")
                + (lock != null && lock.isHeld() ? ", screen kept on" : ", screen may sleep");
    }

    static String idName(int id) {
        for (java.lang.reflect.Field f : R.id.class.getFields()) {
            try {
                // The first field with the value wins; an inaccessible field ends the search with
                // null.
                if (f.getInt(null) == id) {
                    return f.getName();
                }
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }

    /** Saves a PNG of the screen with its dialogs and popups drawn over it. */
    public void savePng(String path) throws IOException {
        List<View> roots = windows();
        // Needs a screen: with none, roots is empty and get(0) throws.
        View base = roots.get(0);
        // At least 1 by 1, since a view not yet laid out has size 0 and createBitmap refuses that.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        base.draw(canvas);
        for (View root : roots.subList(1, roots.size())) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            // An overlay at (0, 0) is taken as unplaced and centred: a 400 by 300 dialog over 480
            // by 800 goes to (40, 250).
            if (at[0] == 0 && at[1] == 0) {
                at[0] = (base.getWidth() - root.getWidth()) / 2;
                at[1] = (base.getHeight() - root.getHeight()) / 2;
            }
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
