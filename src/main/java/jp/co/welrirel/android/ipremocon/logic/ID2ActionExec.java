/*
 * Keeps a process-wide registry that maps a resource id plus a key flag to the ActionExec subclass
 * that handles it. Entries go into one static list through add, which refuses duplicates. They are
 * found again by building a probe entry and letting the list lookup call equals. Equality needs
 * the same resId and a stored flag whose isMatch accepts the probe's flag, so one entry may answer
 * several flags.
 */
package jp.co.welrirel.android.ipremocon.logic;

import java.util.ArrayList;

import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

class ID2ActionExec {
    private static final String CLASS_NAME = LogUtil.getClassName(ActionExecFactory.class);
    /**
     * The list is shared by all callers with no locking, and entries are never removed from it.
     */
    private static final ArrayList<ID2ActionExec> list = new ArrayList<ID2ActionExec>();
    private final int resId;
    private final ActionExecFactory.KeyFlag keycode;
    private final Class<? extends ActionExec> cls;

    public ID2ActionExec(int resId, Class<? extends ActionExec> cls) {
        this(resId, cls, ActionExecFactory.KeyFlag.ALL);
    }

    public ID2ActionExec(int resId, Class<? extends ActionExec> cls, ActionExecFactory.KeyFlag keycode) {
        this.resId = resId;
        this.keycode = keycode;
        this.cls = cls;
    }

    public static boolean add(ID2ActionExec value) {
        boolean ret = false;

        // contains uses equals, so a new entry counts as a duplicate when an existing one has the
        // same resId and a matching flag, even if its class differs.
        if (list.contains(value)) {
            LogUtil.d(CLASS_NAME, "add", "Already in list. Not added.");
        } else {
            list.add(value);
            ret = true;
        }

        return ret;
    }

    public static boolean add(int resId, Class<? extends ActionExec> cls, ActionExecFactory.KeyFlag keycode) {
        return add(new ID2ActionExec(resId, cls, keycode));
    }

    public static boolean add(int resId, Class<? extends ActionExec> cls) {
        return add(new ID2ActionExec(resId, cls, ActionExecFactory.KeyFlag.ALL));
    }

    public static ID2ActionExec get(ID2ActionExec value) {
        int index = list.indexOf(value);
        return (index == -1) ? null : list.get(index);
    }

    public static Class<? extends ActionExec> findActionExecClass(ID2ActionExec value) {
        int index = list.indexOf(value);
        return (index == -1) ? null : list.get(index).cls;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj instanceof ID2ActionExec) {
            ID2ActionExec o = (ID2ActionExec) obj;
            if (o.resId == resId && o.keycode.isMatch(keycode)) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public int hashCode() {
        return resId + keycode.hashCode();
    }

    public Class<? extends ActionExec> getCls() {
        return cls;
    }
}
