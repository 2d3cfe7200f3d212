/*
 * Stand-in for the phone's IP-control service (another maker's program) together with the TVs it
 * reaches on the home network (StandInTv), neither of which can be had here: Robolectric hosts the
 * app, and its host registers this binder for the service's bind intent. It keeps the network's
 * state (which TVs answer, the default and mail default TV with the logins stored for them, IP link
 * and IPC switches), answers each call from that state with the service's return codes, and passes
 * the default TV's events and the answers to refreshDeviceList to the registered callbacks later,
 * in order, on one background thread of its own (the app holds its lock while it calls here).
 *
 * Locks: a call here takes this object's lock and then a TV's; a TV never takes this lock.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public class StandInIpcService extends IipcService.Stub {
    /** The TVs of the plain home network that the no-argument constructor builds. */
    public static final long LIVING_ROOM_TV = 1001L, BEDROOM_TV = 1002L;

    private static final int OK = 0, FAILURE = -1, SEND_FAILURE = -2, OUT_OF_SUPPORT = -4, REFUSED = -5;
    private static final int CERTIFIED = 1;

    private final Map<Long, StandInTv> tvs = new LinkedHashMap<>();
    /** TVs that answer on the network; read also from the TVs' threads. */
    private final Set<Long> reachable = ConcurrentHashMap.newKeySet();
    /** The login (ID, passcode) the service keeps for a TV. */
    private final Map<Long, String[]> logins = new LinkedHashMap<>();
    private volatile long defaultTv;
    private long mailDefaultTv;
    private boolean ipLink, ipcEnabled;
    private final List<IipcServiceCallback> callbacks = new CopyOnWriteArrayList<>();
    private final ThreadPoolExecutor deliveries = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> {
                Thread t = new Thread(r, "stand-in IP-control service");
                t.setDaemon(true);
                return t;
            });

    /** A plain home network: two TVs on it, the living-room one asking for a login; no default. */
    public StandInIpcService() {
        deliveries.allowCoreThreadTimeOut(true);
        addTv(LIVING_ROOM_TV, "TV-A40", "127.0.0.2", "user", "1234").rename("Living room");
        addTv(BEDROOM_TV, "TV-B32", "127.0.0.3", null, null).setPower(false);
    }

    // ----- the network's side, for a run or a test -----

    /** A new TV on the network (loginId null: it asks for no login). */
    public synchronized StandInTv addTv(long id, String ownName, String address, String loginId, String passcode) {
        StandInTv tv = new StandInTv(this, id, ownName, address, loginId, passcode);
        tvs.put(id, tv);
        reachable.add(id);
        return tv;
    }

    public synchronized StandInTv tv(long id) {
        return tvs.get(id);
    }

    /** Takes a TV off the network or puts it back. */
    public synchronized void setOnNetwork(long id, boolean on) {
        if (on) {
            reachable.add(id);
        } else {
            reachable.remove(id);
        }
    }

    /** The default TV's id, 0 when none. */
    public long defaultTv() {
        return defaultTv;
    }

    public synchronized long mailDefaultTv() {
        return mailDefaultTv;
    }

    /** Waits until every event and refresh answer queued so far has reached the callbacks. */
    public void awaitDeliveries() {
        try {
            deliveries.submit(() -> { }).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A TV reports a change: the service watches the default TV only. Keys and values alternate. */
    void event(StandInTv tv, String... keyValues) {
        if (tv.id() != defaultTv || !reachable.contains(tv.id())) {
            return;
        }
        StringBuilder xml = new StringBuilder(
                "<?xml version=\"1.0\"?><e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\">");
        for (int i = 0; i < keyValues.length; i += 2) {
            xml.append("<e:property><").append(keyValues[i]).append('>').append(escape(keyValues[i + 1]))
                    .append("</").append(keyValues[i]).append("></e:property>");
        }
        final IpcEventInfo info = new IpcEventInfo();
        info.setValueXml(xml.append("</e:propertyset>").toString());
        deliveries.execute(() -> {
            for (IipcServiceCallback cb : callbacks) {
                try {
                    cb.notifyEventInfo(info);
                } catch (RemoteException e) {
                    callbacks.remove(cb);
                }
            }
        });
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The code for reaching TV d with this login: OK, or why not. */
    private int reach(long d, String id, String pass) {
        StandInTv tv = tvs.get(d);
        if (tv == null) {
            return FAILURE;
        } else if (!reachable.contains(d)) {
            return SEND_FAILURE;
        }
        if (isEmpty(id) && isEmpty(pass) && logins.containsKey(d)) {
            id = logins.get(d)[0];
            pass = logins.get(d)[1];
        }
        return tv.acceptsLogin(id == null ? "" : id, pass == null ? "" : pass) ? OK : REFUSED;
    }

    /** One call to a TV (device -1: the default TV); the TV's reply goes to out, null is a failure. */
    private synchronized int call(long device, String id, String pass, IpcOutputResult out,
            Function<StandInTv, String> ask) {
        long d = device == -1 ? defaultTv : device;
        if (d == 0) {
            // no default TV to send to: the app goes back to choosing one
            return OUT_OF_SUPPORT;
        }
        int code = reach(d, id, pass);
        if (code != OK) {
            return code;
        }
        String reply = ask.apply(tvs.get(d));
        if (out != null) {
            out.setOutputString(reply);
        }
        return reply == null ? FAILURE : OK;
    }

    private List<IpcDeviceInfo> reachableTvs() {
        List<IpcDeviceInfo> list = new ArrayList<>();
        for (StandInTv tv : tvs.values()) {
            if (reachable.contains(tv.id())) {
                IpcDeviceInfo info = new IpcDeviceInfo();
                info.setDeviceId(tv.id());
                info.setDeviceName(tv.name());
                info.setIpAddress(tv.address());
                if (logins.containsKey(tv.id())) {
                    info.setCertificationId(logins.get(tv.id())[0]);
                    info.setCertificationPass(logins.get(tv.id())[1]);
                }
                list.add(info);
            }
        }
        return list;
    }

    // ----- IipcService -----

    @Override
    public synchronized int enableIpc() {
        ipcEnabled = true;
        return OK;
    }

    @Override
    public synchronized int disableIpc() {
        ipcEnabled = false;
        return OK;
    }

    @Override
    public synchronized boolean isEnableIpc() {
        return ipcEnabled;
    }

    /** Answers later through each callback's notifyCompleteRefreshDeviceList. */
    @Override
    public int refreshDeviceList() {
        deliveries.execute(() -> {
            List<IpcDeviceInfo> list;
            synchronized (StandInIpcService.this) {
                list = reachableTvs();
            }
            for (IipcServiceCallback cb : callbacks) {
                try {
                    cb.notifyCompleteRefreshDeviceList(list);
                } catch (RemoteException e) {
                    callbacks.remove(cb);
                }
            }
        });
        return OK;
    }

    @Override
    public synchronized int getDeviceList(List<IpcDeviceInfo> list) {
        list.addAll(reachableTvs());
        return OK;
    }

    @Override
    public synchronized long getDefaultDevice(IpcOutputResult id, IpcOutputResult passcode) {
        String[] login = logins.containsKey(defaultTv) ? logins.get(defaultTv) : new String[] { "", "" };
        if (id != null) {
            id.setOutputString(login[0]);
        }
        if (passcode != null) {
            passcode.setOutputString(login[1]);
        }
        return defaultTv;
    }

    @Override
    public synchronized int setDefaultDevice(long deviceId, String id, String passcode) {
        int code = reach(deviceId, id, passcode);
        if (code == OK) {
            defaultTv = deviceId;
            if (!isEmpty(id) || !isEmpty(passcode)) {
                logins.put(deviceId, new String[] { id, passcode });
            }
        }
        return code;
    }

    @Override
    public synchronized int deleteMailDefaultDevice(long deviceId) {
        if (mailDefaultTv == deviceId) {
            mailDefaultTv = 0;
        }
        return OK;
    }

    @Override
    public synchronized int setMailDefaultDevice(long deviceId, String id, String passcode) {
        if (!tvs.containsKey(deviceId)) {
            return FAILURE;
        }
        mailDefaultTv = deviceId;
        return OK;
    }

    /** 1 when the TV takes this login (or asks for none), -5 when it refuses it. */
    @Override
    public synchronized int checkCertification(long deviceId, String id, String passcode, IpcOutputResult result) {
        int code = reach(deviceId == -1 ? defaultTv : deviceId, id, passcode);
        return code == OK ? CERTIFIED : code;
    }

    @Override
    public int setInputText(String text, long deviceId, String id, String passcode, IpcOutputResult result) {
        return call(deviceId, id, passcode, result, tv -> tv.inputText(text));
    }

    @Override
    public int setDeviceName(String name, long deviceId, String id, String passcode, IpcOutputResult result) {
        return call(deviceId, id, passcode, result, tv -> tv.rename(name));
    }

    @Override
    public void addListener(IipcServiceCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void removeListener(IipcServiceCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public int sendURL(String url, String displayForm, long deviceId, String id, String passcode,
            IpcOutputResult result) {
        return call(deviceId, id, passcode, result, tv -> tv.openUrl(url, displayForm));
    }

    @Override
    public int getTvInformation(String request, long deviceId, String id, String passcode, IpcOutputResult result) {
        return call(deviceId, id, passcode, result, tv -> tv.information(request));
    }

    @Override
    public int setSearchText(String text, String target, long deviceId, String id, String passcode,
            IpcOutputResult result) {
        return call(deviceId, id, passcode, result, tv -> tv.search(text, target));
    }

    @Override
    public synchronized boolean getIpLinkStatus() {
        return ipLink;
    }

    @Override
    public synchronized int setIpLinkStatus(boolean status) {
        ipLink = status;
        return OK;
    }

    @Override
    public int setRemoteControlCommand(String command, String param, long deviceId, String id, String passcode,
            IpcOutputResult result) {
        return call(deviceId, id, passcode, result, tv -> tv.command(command, param));
    }
}
