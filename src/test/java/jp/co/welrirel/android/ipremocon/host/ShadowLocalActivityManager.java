/*
 * Runs an ActivityGroup's embedded activities under Robolectric. startActivity builds each child
 * with an ActivityController, makes the group's activity its parent and records its lifecycle
 * state. show and moveTo step a child between CREATED, STARTED and RESUMED through the matching
 * controller calls. The group's dispatch calls change groupState, and each child started later is
 * brought to that state. The children and states maps always hold the same ids, because entries
 * are added together in startActivity and removed together in destroyActivity.
 */
package jp.co.welrirel.android.ipremocon.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for ActivityGroup screens: Robolectric can't launch embedded activities through
 * ActivityThread.startActivityNow on this SDK, so this starts each child activity with an
 * ActivityController, makes the group its parent, and hands back its window as LocalActivityManager
 * does. The children follow the group's lifecycle; in a single-activity group (a TabActivity) only
 * the current child is resumed, and starting a child with the intent it already has keeps it.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

    /**
     * The lifecycle levels are ordered so that moveTo can compare them with < and >=.
     */
    private static final int CREATED = 1;
    private static final int STARTED = 2;
    private static final int RESUMED = 3;

    @RealObject
    private LocalActivityManager real;
    /**
     * LinkedHashMap keeps the children in start order, so dispatch, children() and
     * saveInstanceState visit them in that order.
     */
    private final Map<String, ActivityController<? extends Activity>> children =
            new LinkedHashMap<String, ActivityController<? extends Activity>>();
    private final Map<String, Integer> states = new HashMap<String, Integer>();
    /**
     * This is the id last passed to show, and it is null until the first startActivity.
     */
    private String current;
    /**
     * This is the level the group last dispatched, and every child shown later is moved to it. It
     * starts at STARTED, so a child started before dispatchResume is not resumed.
     */
    private int groupState = STARTED;

    @Implementation
    public Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> shown = children.get(id);
        // filterEquals compares action, data, type, component and categories but not extras. A
        // matching intent without FLAG_ACTIVITY_CLEAR_TOP reuses the child, while CLEAR_TOP always
        // rebuilds it.
        if (shown != null && shown.get().getIntent().filterEquals(intent)
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
            // The same activity again (a TabHost going back to a tab) is kept as it is.
            show(id);
            return shown.get().getWindow();
        }
        // Any child already under this id is finished and destroyed before the new one is built.
        // For an unknown id this returns null and does nothing.
        destroyActivity(id, true);
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        Activity parent = ReflectionHelpers.getField(real, "mParent");
        ActivityController<? extends Activity> child = Robolectric.buildActivity(cls, intent);
        Shadows.shadowOf(child.get()).setParent(parent);
        // This sets the child's embedded id the way the platform does for a child started by
        // LocalActivityManager.
        ReflectionHelpers.setField(Activity.class, child.get(), "mEmbeddedID", id);
        children.put(id, child);
        // The state is recorded as STARTED before the controller runs create and start, so that
        // show's moveTo works from STARTED and only resumes the child when the group is resumed.
        states.put(id, STARTED);
        child.create().start().postCreate(null);
        show(id);
        // postResume runs only when show actually resumed the child, that is, when groupState was
        // RESUMED.
        if (states.get(id) == RESUMED) {
            child.postResume();
        }
        return child.get().getWindow();
    }

    /** Makes id the current child; a single-activity group (TabActivity) pauses the one before. */
    private void show(String id) {
        // mSingleMode is read from the real manager on each call rather than cached here.
        boolean single = ReflectionHelpers.getField(real, "mSingleMode");
        if (single && current != null && !current.equals(id) && children.containsKey(current)) {
            // The previous child drops to at most STARTED. In a resumed group it is paused, and in
            // a stopped group (CREATED) it stays stopped, because min(CREATED, STARTED) is
            // CREATED.
            moveTo(current, Math.min(groupState, STARTED));
        }
        current = id;
        moveTo(id, groupState);
    }

    /** Moves a child through the lifecycle steps between its state and the given one. */
    private void moveTo(String id, int state) {
        ActivityController<? extends Activity> child = children.get(id);
        // The id must already be in states, so callers only pass ids present in children.
        int now = states.get(id);
        // The steps run in lifecycle order, pause before stop and restart before resume. For
        // example, going from RESUMED to CREATED calls pause and then stop, and going from CREATED
        // to RESUMED calls restart and then resume.
        if (now == RESUMED && state < RESUMED) {
            child.pause();
        }
        if (now >= STARTED && state < STARTED) {
            child.stop();
        }
        if (now < STARTED && state >= STARTED) {
            child.restart();
        }
        if (now < RESUMED && state == RESUMED) {
            child.resume();
        }
        states.put(id, state);
    }

    /** Moves the group's children (a single-activity group: its current one) to the state. */
    private void dispatch(int state, boolean all) {
        groupState = state;
        boolean single = ReflectionHelpers.getField(real, "mSingleMode");
        for (String id : children.keySet()) {
            // all is true only for stop, so that in a single-activity group a stop also reaches
            // the non-current children. Resume and pause reach only the current child.
            if (all || !single || id.equals(current)) {
                moveTo(id, state);
            }
        }
    }

    @Implementation
    public Activity getActivity(String id) {
        ActivityController<? extends Activity> child = children.get(id);
        return child == null ? null : child.get();
    }

    @Implementation
    public Activity getCurrentActivity() {
        return getActivity(current);
    }

    /** The embedded activities now held, for the host. */
    java.util.List<Activity> children() {
        java.util.List<Activity> list = new java.util.ArrayList<Activity>();
        for (ActivityController<? extends Activity> child : children.values()) {
            list.add(child.get());
        }
        return list;
    }

    @Implementation
    public String getCurrentId() {
        return current;
    }

    @Implementation
    public Window destroyActivity(String id, boolean finish) {
        ActivityController<? extends Activity> child = children.get(id);
        if (child == null) {
            return null;
        }
        if (finish) {
            child.get().finish();
        }
        // Moving the child to CREATED first runs pause and stop as needed, so the controller only
        // destroys a stopped activity.
        moveTo(id, CREATED);
        children.remove(id);
        states.remove(id);
        child.destroy();
        return child.get().getWindow();
    }

    @Implementation
    public Bundle saveInstanceState() {
        Bundle state = new Bundle();
        for (Map.Entry<String, ActivityController<? extends Activity>> child : children.entrySet()) {
            Bundle childState = new Bundle();
            // Each child's saved state goes into the result under its own id.
            child.getValue().saveInstanceState(childState);
            state.putBundle(child.getKey(), childState);
        }
        return state;
    }

    /**
     * Children are created in startActivity, so there is nothing for this to move.
     */
    @Implementation
    public void dispatchCreate(Bundle state) {
    }

    @Implementation
    public void dispatchResume() {
        dispatch(RESUMED, false);
    }

    @Implementation
    public void dispatchPause(boolean finishing) {
        // When the group is finishing, every child is marked finished before being paused, so each
        // child reports isFinishing during its own pause.
        if (finishing) {
            for (ActivityController<? extends Activity> child : children.values()) {
                child.get().finish();
            }
        }
        dispatch(STARTED, false);
    }

    @Implementation
    public void dispatchStop() {
        dispatch(CREATED, true);
    }

    @Implementation
    public void dispatchDestroy(boolean finishing) {
        // The ids are copied into an array first because destroyActivity removes entries from
        // children while the loop runs.
        for (String id : children.keySet().toArray(new String[0])) {
            destroyActivity(id, finishing);
        }
    }

    @Implementation
    public void removeAllActivities() {
        dispatchDestroy(true);
    }
}
