package jp.co.welrirel.android.ipremocon.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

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
 * does. The children follow the group's lifecycle.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

    @RealObject
    private LocalActivityManager real;
    private final Map<String, ActivityController<? extends Activity>> children =
            new LinkedHashMap<String, ActivityController<? extends Activity>>();
    private String current;
    private boolean resumed;

    @Implementation
    public Window startActivity(String id, Intent intent) {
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
        ReflectionHelpers.setField(Activity.class, child.get(), "mEmbeddedID", id);
        children.put(id, child);
        current = id;
        child.create().start().postCreate(null);
        if (resumed) {
            child.resume().postResume();
        }
        return child.get().getWindow();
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

    @Implementation
    public String getCurrentId() {
        return current;
    }

    @Implementation
    public Window destroyActivity(String id, boolean finish) {
        ActivityController<? extends Activity> child = children.remove(id);
        if (child == null) {
            return null;
        }
        if (finish) {
            child.get().finish();
        }
        child.pause().stop().destroy();
        return child.get().getWindow();
    }

    @Implementation
    public Bundle saveInstanceState() {
        Bundle state = new Bundle();
        for (Map.Entry<String, ActivityController<? extends Activity>> child : children.entrySet()) {
            Bundle childState = new Bundle();
            child.getValue().saveInstanceState(childState);
            state.putBundle(child.getKey(), childState);
        }
        return state;
    }

    @Implementation
    public void dispatchCreate(Bundle state) {
    }

    @Implementation
    public void dispatchResume() {
        resumed = true;
        for (ActivityController<? extends Activity> child : children.values()) {
            child.resume();
        }
    }

    @Implementation
    public void dispatchPause(boolean finishing) {
        resumed = false;
        for (ActivityController<? extends Activity> child : children.values()) {
            if (finishing) {
                child.get().finish();
            }
            child.pause();
        }
    }

    @Implementation
    public void dispatchStop() {
        for (ActivityController<? extends Activity> child : children.values()) {
            child.stop();
        }
    }

    @Implementation
    public void dispatchDestroy(boolean finishing) {
        for (String id : children.keySet().toArray(new String[0])) {
            destroyActivity(id, finishing);
        }
    }

    @Implementation
    public void removeAllActivities() {
        dispatchDestroy(true);
    }
}
