/*
 * Gives the app one shared client for a remote-control service bound over Android's binder. bind
 * requests the connection and polls until IpcServiceConnect stores the service handle and bind
 * state that later calls check. Key and query methods turn enum constants into a command and
 * parameter pair and send it through setCommand under a lock on the class object. Their callback
 * overloads queue the same work on one worker thread that keeps only the newest waiting request.
 * Service events reach IpcListener, which parses them and posts them to registered IpcEvent
 * listeners through a Handler. With the static isSendingCommands flag off, the methods use the
 * testValue fields and simulated events instead.
 */
package jp.co.welrirel.android.ipremocon.common.wrapper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.act.CharacterInput;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.activity.CommonActivity;
import jp.co.welrirel.android.ipremocon.common.check.GeneralUtil;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.logic.CharacterInputCreateExecImpl;
import jp.co.welrirel.android.upnp.ipcservice.IipcService;
import jp.co.welrirel.android.upnp.ipcservice.IipcServiceCallback;
import jp.co.welrirel.android.upnp.ipcservice.IpcDeviceInfo;
import jp.co.welrirel.android.upnp.ipcservice.IpcEventInfo;
import jp.co.welrirel.android.upnp.ipcservice.IpcOutputResult;

/**
 * Has only a private constructor and one eagerly built instance, so every field below is shared by
 * all callers. Its methods can run on the caller's thread, on the AsyncThread worker and, for
 * events, on the threads the service calls back on. Calls into the service are serialised by
 * synchronizing on IpcServiceWrapper.class, and the nested holds taken through
 * setCommandStopRepeating and setCommand re-enter that same lock.
 */
public final class IpcServiceWrapper {
	private static final String CLASS_NAME = LogUtil.getClassName(IpcServiceWrapper.class);
	/**
	 * Created when the class loads, so getInstance never returns null and setSendingCommands can
	 * fill test data into it before bind has run.
	 */
	private static final IpcServiceWrapper mInstance = new IpcServiceWrapper();

	/**
	 * One listener object for the wrapper's whole life. It is registered with the service on each
	 * connect and removed on unbind, while app screens add and remove themselves inside it through
	 * addListener and removeListener.
	 */
	private final IpcListener mIpcListener = new IpcListener();
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect or unbind;
	 * getBindState treats a null handle as not bound unless a bind is still in progress.
	 */
	private IipcService mIpcService = null;
	/**
	 * Holds NOTBIND, BINDING or BIND. Only setBindState writes it, and getBindState may lower it
	 * to NOTBIND when the service handle is gone.
	 */
	private int mBindState = 0;
	/**
	 * Handler's no-argument constructor attaches to the Looper of the thread that creates it, here
	 * the thread that first loads this class, and every listener task and delayed test event is
	 * posted to it.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Receives onIpcConnected from the polling runnable in bind and onIpcDisconnected from
	 * IpcServiceConnect; unbind clears it, so a later poll or disconnect reports to nobody.
	 */
	private IpcConnection mIpcConnectionCallback = null;
	/**
	 * Created lazily by startAsyncThreadIfNeed; a dead or stopping worker is replaced with a new
	 * thread rather than restarted, because a Java thread can be started only once.
	 */
	private AsyncThread mAsyncThread;

	/**
	 * Parameter of the key whose repeat is running, or null when no repeat is running;
	 * setCommandStopRepeating sends STOP for exactly this parameter.
	 */
	private String repeatingCommandParam = null;

	/**
	 * Kept so unbind can hand the same connection object to unbindService.
	 */
	private ServiceConnection mConnection;

	/**
	 * Rebuilt by initXmlCache on bind and after a successful setDefaultDevice, and built lazily
	 * where a query finds it null.
	 */
	private ChannelInfoList mChannelListCache;

	private InputDeviceList mInputDeviceCache;

	/**
	 * BINDING covers the gap between bindService and onServiceConnected; during it getBindState
	 * keeps the state even though the service handle is still null, but checkBindState still
	 * rejects calls.
	 */
	public static final int BIND = 1;

	public static final int NOTBIND = 0;

	public static final int BINDING = 2;

	/**
	 * Request names handed to getTvInformation by the obtainer classes at the end of this class;
	 * each one selects which XML document the service returns.
	 */
	private static final String TV_STATUS_BS_CH_LIST = "BSChList";
	private static final String TV_STATUS_CS_CH_LIST = "CSChList";
	private static final String TV_STATUS_CURRENT_CH = "CurrentCh";
	private static final String TV_STATUS_CURRENT_INPUT = "CurrentInput";
	private static final String TV_STATUS_INPUT_LIST = "InputList";
	private static final String TV_STATUS_TD_CH_LIST = "TDChList";
	private static final String TV_STATUS_TV_INFO = "TvInfo";

	/**
	 * Static switch between talking to the service (true) and the offline test mode (false).
	 * Almost every public method branches on it, and setSendingCommands changes it and seeds the
	 * test fields.
	 */
	private static boolean isSendingCommands = true;
	/**
	 * Test-mode state: each field stands in for a value the service would report, and it is read
	 * or updated on the isSendingCommands-false branches and by the setTestValue methods.
	 */
	private PowerState testValuePowerState = PowerState.ON;
	private MuteState testValueMuteState = MuteState.OFF;
	private int testValueVolume = 0;
	private List<IpcDeviceInfo> testValueDeviceInfo = new ArrayList<IpcDeviceInfo>();
	private boolean testValueCheckCertification = true;
	private long testValueDefaultDevice = INIT_TEST_VALUE_DEFAULT_DEVICE;
	private static final long INIT_TEST_VALUE_DEFAULT_DEVICE = 176874898360265L;
	private HashMap<BroadcastType, HashMap<Integer, ChannelInfo>> testValueChannelInfo;
	private TvInfo testValueTvInfo;

	private boolean testValueIpLinkStatus = true;
	private ChannelInfo testValueCurrentChannelInfo;

	private ArrayList<InputDevice> testValueInputDevice;
	private InputDevice testValueCurrentInputDevice;


	/**
	 * Return codes from the service. processWhenIpcServiceReturned accepts 0, treats -2 as a send
	 * failure that also triggers a device-list refresh, maps -4 to an unsupported request and any
	 * other code to a generic command failure.
	 */
	private static final int IPCS_SUCCESS = 0;
	private static final int IPC_SEND_FAILURE = -2;
	private static final int IPC_OUT_OF_SUPPORT = -4;

	/**
	 * Passed to the service by every call that names no device and credentials of its own.
	 */
	private static final long IPCS_DEFAULT_DEVICE = -1L;
	private static final String IPCS_DEFAULT_AUTHID = "";
	private static final String IPCS_DEFAULT_AUTHPASS = "";

	/**
	 * Application context used by InputDeviceTvGetter to read a string resource. It is set by bind
	 * or setSendingCommands and must be set before the TV entry of the input list is built.
	 */
	IpRemoconApp context;

	private IpcServiceWrapper() {
	}

	/**
	 * Replaces both caches with new objects, so whatever the old ones held is dropped and the next
	 * list query goes back to the service through the XML obtainers defined at the end of this
	 * class. It is called from bind, after a successful setDefaultDevice, and lazily wherever a
	 * cache field is still null.
	 */
	private void initXmlCache() {
		mChannelListCache = new ChannelInfoList(new TDChannelInfoXmlObtainer(this));
		InputDeviceList.DefaultInputDeviceGetter[] defaultList = new InputDeviceList.DefaultInputDeviceGetter[0];
		// index 0 is the TV itself, the external inputs 1..8 fall back to fixed commands
		InputDeviceList.DefaultInputDeviceGetter[] listOnFail = new InputDeviceList.DefaultInputDeviceGetter[9];
		listOnFail[0] = new InputDeviceTvGetter(this);
		// Arrays.fill puts one shared InputDeviceOnFailGetter in slots 1 to 8; the getter keeps no
		// state between calls and builds a new InputDevice on each get.
		Arrays.fill(listOnFail, 1, listOnFail.length, new InputDeviceOnFailGetter());
		mInputDeviceCache = new InputDeviceList(new InputDeviceXmlObtainer(this), defaultList, listOnFail);
	}

	/**
	 * Starts a worker when there is none, or when the current one has been told to die or has
	 * ended. isGoingOn needs both keepRunning and isAlive, so a worker stopped by unbind is
	 * replaced here on the next async call.
	 */
	private void startAsyncThreadIfNeed() {
		boolean isAlive = false;
		if (mAsyncThread != null && mAsyncThread.isGoingOn()) {
			isAlive = true;
		}
		if (!isAlive) {
			LogUtil.d(CLASS_NAME, "startAsyncThreadIfNeed", "async thread getting alive.");
			mAsyncThread = new AsyncThread();
			mAsyncThread.start();
		}
	}

	/**
	 * Stops the worker and drops the reference. A request still waiting in the queue never runs
	 * and its callback never fires, because run clears the queue on exit.
	 */
	public void disposeAsyncCall() {
		if (mAsyncThread != null) {
			mAsyncThread.die();
		}
		mAsyncThread = null;
	}

	/**
	 * A new CurrentInputDevice with a new obtainer is built on each call rather than kept in a
	 * field, and it reads through getTvInformation. In test mode testValueCurrentInputDevice is
	 * returned, which may be null.
	 */
	public InputDevice sendCurrentInputDevice() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendCurrentInputDevice");
		InputDevice inputDevice;
		if (isSendingCommands) {
			CurrentInputDevice cid = new CurrentInputDevice(new CurrentInputDeviceXmlObtainer(this));
			inputDevice = cid.getList();
		} else {
			inputDevice = testValueCurrentInputDevice;
		}
		LogUtil.out(CLASS_NAME, "sendCurrentInputDevice");
		return inputDevice;
	}

	/**
	 * Same shape as sendCurrentInputDevice: a new reader per call in sending mode, and
	 * testValueCurrentChannelInfo, possibly null, in test mode.
	 */
	public ChannelInfo sendCurrentChannelInfo() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendCurrentChannelInfo");
		ChannelInfo channelInfo;
		if (isSendingCommands) {
			CurrentChannelInfo cci = new CurrentChannelInfo(new CurrentChannelInfoXmlObtainer(this));
			channelInfo = cci.getInfo();
		} else {
			channelInfo = testValueCurrentChannelInfo;
		}
		LogUtil.out(CLASS_NAME, "sendCurrentChannelInfo");
		return channelInfo;
	}

	/**
	 * Runs the blocking sendCurrentChannelInfo on the worker thread; the result or the
	 * IpRemoconException reaches callback.onAccomplished on that worker thread, not on the
	 * Handler's thread.
	 */
	public void sendCurrentChannelInfo(IpcCmdCallback<ChannelInfo> callback) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "[async]sendCurrentChannelInfo");
		AsyncThread.AsyncCallRunnable<ChannelInfo> runnable = new AsyncThread.AsyncCallRunnable<ChannelInfo>(callback) {
			@Override
			protected ChannelInfo sendToService() throws IpRemoconException {
				return sendCurrentChannelInfo();
			}
		};
		setCommandAsync(runnable);
		LogUtil.out(CLASS_NAME, "[async]sendCurrentChannelInfo");
	}

	/**
	 * The setTestValue methods below change only test-mode state and matter only while
	 * isSendingCommands is false. Those that touch testValueChannelInfo or testValueInputDevice
	 * need setSendingCommands(false) to have built those collections first.
	 */
	public void setTestValuePowerState(PowerState v) {
		testValuePowerState = v;
	}

	public void setTestValueMuteState(MuteState v) {
		testValueMuteState = v;
	}

	public void setTestValueVolume(int v) {
		testValueVolume = v;
	}

	public void setTestValueDeviceInfo(ArrayList<IpcDeviceInfo> v) {
		testValueDeviceInfo = v;
	}

	public void setTestValueCheckCertification(boolean v) {
		testValueCheckCertification = v;
	}

	/**
	 * Stores a channel under its remote-control number in the map for broadcastType, replacing any
	 * entry already there. For example (TERRESTRIAL, 3, 31, name, false) stores ChNumber 31 and
	 * Skip no under key 3. A content map that ChannelInfo rejects is only printed and not stored.
	 */
	public void setTestValueChannelInfo(BroadcastType broadcastType, int remoconNumber, int channelNumber,
	        String stationName, boolean skip) {
		HashMap<String, String> content = new HashMap<String, String>();
		content.put("ChNumber", Integer.toString(channelNumber));
		content.put("Name", stationName);
		content.put("Skip", skip ? "yes" : "no");
		try {
			testValueChannelInfo.get(broadcastType).put(remoconNumber, new ChannelInfo(content));
		} catch (IpRemoconException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a null value rather than removing the key, so the number stays in the map and
	 * test-mode list queries return it with no channel.
	 */
	public void setTestValueChannelInfoEmpty(BroadcastType broadcastType, int remoconNumber) {
		testValueChannelInfo.get(broadcastType).put(remoconNumber, null);
	}

	/**
	 * Inserts at index and shifts later devices up by one, so indexes later passed to
	 * sendInputDeviceChange or setTestValueCurrentInputDevice move as well. The eight-space
	 * Command splits into two blank halves in sendInputDeviceChange.
	 */
	public void setTestValueInputDeviceInsertAt(int index, String numberLabel, String number, String deviceName,
	        String type, InputDevice.PanelType panel, boolean switcher, boolean skip) {
		HashMap<String, String> content = new HashMap<String, String>();
		content.put("Number", number);
		content.put("Command", "        ");
		content.put("Name", deviceName);
		content.put("Panel", panel.getValue());
		content.put("Skip", skip ? "yes" : "no");
		content.put("Switch", switcher ? "yes" : "no");
		content.put("Type", type);
		try {
			testValueInputDevice.add(index, new InputDevice(content));
		} catch (IpRemoconException e) {
			e.printStackTrace();
		}
	}

	/**
	 * testValueTvInfo is what both getTvInfo overloads return in test mode; the null setter below
	 * makes them return null.
	 */
	public void setTestValueTvInfo(String tvName) {
		testValueTvInfo = new TvInfo();
		testValueTvInfo.setName(tvName);
	}

	public void setTesgtValueTvInfoNull() {
		testValueTvInfo = null;
	}

	/**
	 * Builds the current channel field by field and discards it, leaving null, when
	 * ChannelInfo.isValid rejects the combination. The eight-space command keeps the eight-char
	 * shape that other code splits four and four.
	 */
	public void setTestValueCurrentChannelInfo(BroadcastType broadcastType, int channel, String number, String skip,
	        String stationName) {
		testValueCurrentChannelInfo = new ChannelInfo();
		testValueCurrentChannelInfo.setBroadcastType(broadcastType);
		testValueCurrentChannelInfo.setSkip(skip);
		testValueCurrentChannelInfo.setStationName(stationName);
		testValueCurrentChannelInfo.setChannel(Integer.toString(channel));
		testValueCurrentChannelInfo.setCommand("        ");
		testValueCurrentChannelInfo.setNumber(number);
		if (!testValueCurrentChannelInfo.isValid()) {
			testValueCurrentChannelInfo = null;
		}
	}

	/**
	 * Points at the object already stored in the map, not a copy; the test branch of
	 * sendChannelChange depends on that when it searches the map by identity.
	 */
	public void setTestValueCurrentChannelInfo(BroadcastType broadcastType, int number) {
		testValueCurrentChannelInfo = testValueChannelInfo.get(broadcastType).get(number);
	}

	public void setTestValueCurrentChannelInfoNull() {
		testValueCurrentChannelInfo = null;
	}

	public void setTestValueCurrentInputDevice(String numberLabel, String deviceName,
	        int number, String panel, boolean skip, boolean switcher, String type) {
		HashMap<String, String> content = new HashMap<String, String>();
		content.put("Name", deviceName);
		content.put("Number", Integer.toString(number));
		content.put("Panel", panel);
		content.put("Skip", skip ? "yes" : "no");
		content.put("Switch", switcher ? "yes" : "no");
		content.put("Command", "        ");
		content.put("Type", type);
		try {
			testValueCurrentInputDevice = new InputDevice(content);
		} catch (IpRemoconException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shares the list's element, so the current input is the same object as entry index; an index
	 * outside the list makes List.get throw.
	 */
	public void setTestValueCurrentInputDevice(int index) {
		testValueCurrentInputDevice = testValueInputDevice.get(index);
	}

	public void setTestValueCurrentInputDeviceNull() {
		testValueCurrentInputDevice = null;
	}

	public void setTestValueInputDeviceDeleteAt(int index) {
		testValueInputDevice.remove(index);
	}

	/**
	 * The generate methods simulate service traffic by calling IpcListener directly on the current
	 * thread, so listeners see the same parsing and Handler posting as for real events.
	 */
	private void generateRefreshDeviceListEvent() {
		mIpcListener.notifyCompleteRefreshDeviceList(testValueDeviceInfo);
	}

	private void generateEvent(IpcEventInfo ei) {
		mIpcListener.notifyEventInfo(ei);
	}

	/**
	 * Wraps one property in a UPnP propertyset document that notifyEventInfo parses back. For
	 * example type X_PowerStatus and value ON produce a property element
	 * <X_PowerStatus>ON</X_PowerStatus>.
	 */
	private void generateEvent(String type, String value) {
		String realXml = String.format("<?xml version=\"1.0\"?>\n<e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\">\n<e:property>\n<%s>%s</%s>\n</e:property>\n</e:propertyset>",
		        type, value, type);
		IpcEventInfo e = new IpcEventInfo();
		e.setValueXml(realXml);
		generateEvent(e);
	}

	public void generateRefreshDeviceList() {
		generateRefreshDeviceListEvent();
	}

	public void generatePowerEvent(PowerState power) {
		if (power != null) {
			generateEvent("X_PowerStatus", power.getValueInEvent());
		}
	}

	public void generateAppStatusEvent(AppState app) {
		if (app != null) {
			generateEvent("X_AppStatus", app.getValue());
		}
	}

	public void generateUpdateInfoEvent(UpdateInfo update) {
		if (update != null) {
			generateEvent("X_UpdateInfo", update.getValue());
		}
	}

	/**
	 * The value carries an InputTextChange: prefix. notifyEventInfo finds no UpdateInfo for it and
	 * handles it as a text change; a null text sends only the prefix.
	 */
	public void generateInputTextChange(String text) {
		generateEvent("X_UpdateInfo", text != null ? "InputTextChange:" + text : "InputTextChange:");
	}

	/**
	 * A null rule reports the pad as OFF, using the enum constant's name. Otherwise the rule's
	 * value, such as ON_number, is sent, and InputpadStatus.get reads it as ON by its prefix.
	 */
	public void generateInputpadStatus(InputRule rule) {
		String text = (rule != null ? rule.getValue() : InputpadStatus.OFF.toString());
		generateEvent("X_InputpadStatus", text);
	}

	public static IpcServiceWrapper getInstance() {
		return mInstance;
	}

	/**
	 * Asks Android to bind the service, only in sending mode and only when not already bound or
	 * binding, then polls on mHandler for the result. The outcome reaches connectionCallback,
	 * never the caller, which sees only a refused bind request as an exception. Both caches are
	 * rebuilt even when a binding already exists.
	 */
	public void bind(IpRemoconApp context, IpcConnection connectionCallback) throws IpRemoconException {
		this.context = context;

		LogUtil.in(CLASS_NAME, "bind");
		initXmlCache();
		mIpcConnectionCallback = connectionCallback;
		mConnection = new IpcServiceConnect();
		// The intent names the service by an action string equal to the AIDL interface's class
		// name.
		Intent intent = new Intent(IipcService.class.getName());
		// A bind that is already in progress or complete is not requested again; the polling
		// runnable below still runs and reports on it.
		if (getBindState() == NOTBIND) {
			boolean ret = true;
			if (isSendingCommands) {
				ret = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			}
			if (!ret) {
				throw IpRemoconException.ErrorType.ERR_IPCSERVICE_BINDREQ_FAILED.getThrow();
			}
			setBindState(BINDING);
		}
		// polls until the service connection is established or the retry count runs out
		mHandler.post(new Runnable() {
			private final static String CLASS_NAME = "Runnable";
			private int cnt = 0;
			// Retry schedule: the first run happens as soon as the Handler gets to it, then up to
			// 20 more runs 100 ms apart. With cnt counting 0 to 19 on the retries, the poll gives
			// up at about 2000 ms, sets NOTBIND and reports false.
			private static final int TIME_LAG = 100;
			private static final int HOW_MANY = 20;

			@Override
			public void run() {
				// A connected service is reported as success; onServiceConnected has already set
				// the state to BIND.
				if (mIpcService != null) {
					if (mIpcConnectionCallback != null) {
						mIpcConnectionCallback.onIpcConnected(true);
					}
					LogUtil.out(CLASS_NAME, "run");
				} else {
					// In test mode no service ever connects, so the first run marks the wrapper
					// bound and reports success at once.
					if (!isSendingCommands) {
						setBindState(BIND);
						if (mIpcConnectionCallback != null) {
							mIpcConnectionCallback.onIpcConnected(true);
						}
					} else {
						if (cnt < HOW_MANY) {
							mHandler.postDelayed(this, TIME_LAG);
							LogUtil.d(CLASS_NAME, "run", "count:" + cnt);
							cnt++;
							LogUtil.out(CLASS_NAME, "run");
						} else {
							setBindState(NOTBIND);
							if (mIpcConnectionCallback != null) {
								mIpcConnectionCallback.onIpcConnected(false);
							}
							LogUtil.d(CLASS_NAME, "run", "count over");
							LogUtil.out(CLASS_NAME, "run");
						}
					}
				}
			}
		});
		LogUtil.out(CLASS_NAME, "bind");
	}


	/**
	 * Stops the worker, removes the shared listener from the service and unbinds. The state drops
	 * to NOTBIND before the service is released, so later checkBindState calls fail. unbindService
	 * is called only when a service handle exists, and a failed listener removal is logged and
	 * does not stop the unbind.
	 */
	public void unbind(IpRemoconApp context) {
		LogUtil.in(CLASS_NAME, "unbind");

		if (mAsyncThread != null) {
			mAsyncThread.die();
		}

		setBindState(NOTBIND);
		if (mIpcService != null) {
			if (mIpcListener != null)
				try {
					mIpcService.removeListener(mIpcListener);
				} catch (RemoteException e) {
					LogUtil.e(CLASS_NAME, "unbind", e, "Inputpad listener is gone.");
				}
			context.unbindService(mConnection);
			mIpcService = null;
		}
		mIpcConnectionCallback = null;
		LogUtil.out(CLASS_NAME, "unbind");
	}

	/**
	 * In sending mode a null service handle pulls any state other than BINDING down to NOTBIND
	 * before it is returned; in test mode the stored state is returned unchanged.
	 */
	public int getBindState() {
		if (isSendingCommands) {
			if (mIpcService == null && mBindState != BINDING) {
				setBindState(NOTBIND);
			}
		}
		return mBindState;
	}

	private void setBindState(int bind) {
		mBindState = bind;
		LogUtil.d(CLASS_NAME, "setBindState", "BindState：" + mBindState);
	}

	/**
	 * Guard at the start of each service call: only BIND passes, so calls made while still BINDING
	 * also throw ERR_IPCSERVICE_CONNECT_FAILED.
	 */
	private void checkBindState() throws IpRemoconException {

		int bind = getBindState();
		if (bind != BIND) {
			LogUtil.w(CLASS_NAME, "checkBindState", "Disconnected Service");
			throw IpRemoconException.ErrorType.ERR_IPCSERVICE_CONNECT_FAILED.getThrow();
		}

	}

	/**
	 * Pattern shared by the service calls below: check the binding, call the service under the
	 * class lock, turn a RemoteException into ERR_IPCSERVICE_REMOTE_INVOKE with the original as
	 * its cause, then map the return code through processWhenIpcServiceReturned. In test mode ret
	 * stays 0, so the call succeeds.
	 */
	public void enableIpc() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "enableIpc");
		checkBindState();
		int ret = 0;
		try {
			synchronized (IpcServiceWrapper.class) {
				if (isSendingCommands) {
					ret = mIpcService.enableIpc();
				}
			}
		} catch (RemoteException e) {
			IpRemoconException ipre = IpRemoconException.ErrorType.ERR_IPCSERVICE_REMOTE_INVOKE.getThrow();
			ipre.initCause(e);
			throw ipre;
		}
		processWhenIpcServiceReturned(ret);
		LogUtil.out(CLASS_NAME, "enableIpc");
	}

	public void disableIpc() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "disableIpc");
		checkBindState();
		int ret = 0;
		try {
			synchronized (IpcServiceWrapper.class) {
				if (isSendingCommands) {
					ret = mIpcService.disableIpc();
				}
			}
		} catch (RemoteException e) {
			IpRemoconException ipre = IpRemoconException.ErrorType.ERR_IPCSERVICE_REMOTE_INVOKE.getThrow();
			ipre.initCause(e);
			throw ipre;
		}
		processWhenIpcServiceReturned(ret);
		LogUtil.out(CLASS_NAME, "disableIpc");
	}

	/**
	 * Maps a non-zero service code to an exception. -2 first asks the service to refresh its
	 * device list, and if that refresh throws, its exception propagates instead. -4 becomes
	 * ERR_IPCSERVICE_OUT_OF_SUPPORT and every other code ERR_IPCSERVICE_COMMAND_FAILED; for
	 * example -3 gives COMMAND_FAILED with no refresh.
	 */
	private void processWhenIpcServiceReturned(int returnCode) throws IpRemoconException {
		if (returnCode != IPCS_SUCCESS) {
			LogUtil.e(CLASS_NAME, "processWhenIpcServiceReturned", "RETURN VALUE: %d", returnCode);
			if (returnCode == IPC_SEND_FAILURE) {
				refreshDeviceList();
			}
			IpRemoconException ipre = null;

			if (returnCode == IPC_OUT_OF_SUPPORT) {
				ipre = IpRemoconException.ErrorType.ERR_IPCSERVICE_OUT_OF_SUPPORT.getThrow();
			} else {
				ipre = IpRemoconException.ErrorType.ERR_IPCSERVICE_COMMAND_FAILED.getThrow();
			}
			throw ipre;
		}
	}

	/**
	 * Only starts the refresh: the finished list arrives later through
	 * IpcListener.notifyCompleteRefreshDeviceList. Test mode imitates that by delivering
	 * testValueDeviceInfo 3000 ms later on mHandler.
	 */
	public void refreshDeviceList() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "refreshDeviceList");

		checkBindState();
		int ret = 0;
		try {
			if (isSendingCommands) {
				synchronized (IpcServiceWrapper.class) {
					ret = mIpcService.refreshDeviceList();
				}
			} else {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						generateRefreshDeviceListEvent();
					}
				}, 3000);
			}
		} catch (RemoteException e) {
			IpRemoconException ipre = IpRemoconException.ErrorType.ERR_IPCSERVICE_REMOTE_INVOKE.getThrow();
			ipre.initCause(e);
			throw ipre;
		}
		processWhenIpcServiceReturned(ret);
		LogUtil.out(CLASS_NAME, "refreshDeviceList");
	}

	/**
	 * The service fills list as an out parameter, and each IpcDeviceInfo is wrapped as a
	 * DeviceInfo in a new list. In test mode the entries of testValueDeviceInfo are copied in
	 * instead, so the result never is the test list itself.
	 */
	public List<DeviceInfo> getDeviceList() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "getDeviceList");
		checkBindState();
		List<IpcDeviceInfo> list = new ArrayList<IpcDeviceInfo>();
		int ret = 0;
		try {
			if (isSendingCommands) {
				synchronized (IpcServiceWrapper.class) {
					ret = mIpcService.getDeviceList(list);
				}
			} else {
				list.addAll(testValueDeviceInfo);
			}
		} catch (RemoteException e) {
			IpRemoconException ipre = IpRemoconException.ErrorType.ERR_IPCSERVICE_REMOTE_INVOKE.getThrow();
			ipre.initCause(e);
			throw ipre;
		}
		processWhenIpcServiceReturned(ret);

		ArrayList<DeviceInfo> retList = new ArrayList<DeviceInfo>();
		for (IpcDeviceInfo dev : list) {
			retList.add(new DeviceInfo(dev));
		}

		LogUtil.out(CLASS_NAME, "getDeviceList");
		return retList;
	}

	/**
	 * Looks up the stored credentials for deviceId in the current device list; when no entry
	 * matches, an empty id and passcode go to the three-argument overload.
	 */
	public void setDefaultDevice(long deviceId) throws IpRemoconException {
		String authId = "";
		String authPass = "";
		List<DeviceInfo> list = getDeviceList();
		for (DeviceInfo e : list) {
			if (e.getId() == deviceId) {
				authId = e.getAuthId();
				authPass = e.getAuthPasscode();
				break;
			}
		}

		setDefaultDevice(deviceId, authId, authPass);
	}

	/**
	 * Sets the default device, then moves the mail default: it is deleted from the old default
	 * when getDefaultDevice returned a non-zero id, and set for the new device. Each step runs
	 * only if the step before returned success, and the first failing code goes to
	 * processWhenIpcServiceReturned. On success both caches are rebuilt so later list queries
	 * start afresh.
	 */
	public void setDefaultDevice(long deviceId, String id, String passcode) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "setDefaultDevice");
		checkBindState();

		int ret;
		try {
			if (isSendingCommands) {
				synchronized (IpcServiceWrapper.class) {
					// Read inside the same lock hold, before the change, so the id deleted below
					// is the one being replaced; getDefaultDevice throws for its -1, -2 and -3
					// codes, which aborts the whole change.
					long oldDefault = getDefaultDevice();

					ret = mIpcService.setDefaultDevice(deviceId, id, passcode);
					if (ret == IPCS_SUCCESS) {
						checkBindState();
						if (oldDefault != 0) {
							ret = mIpcService.deleteMailDefaultDevice(oldDefault);
						}

						if (ret == IPCS_SUCCESS) {
							checkBindState();
							ret = mIpcService.setMailDefaultDevice(deviceId, id, passcode);
						}
					}
				}
			} else {
				ret = IPCS_SUCCESS;
				testValueDefaultDevice = deviceId;
			}
		} catch (RemoteException e) {
			IpRemoconException ipre = IpRemoconException.ErrorType.ERR_IPCSERVICE_REMOTE_INVOKE.getThrow();
			ipre.initCause(e);
			throw ipre;
		}
		processWhenIpcServiceReturned(ret);
		initXmlCache();
		LogUtil.out(CLASS_NAME, "setDefaultDevice");
	}

	/**
	 * Same credential lookup as setDefaultDevice(long), then the three-argument overload; an
	 * unknown device sends empty credentials.
	 */
	public boolean checkCertification(long deviceId) throws IpRemoconException {
		String authId = "";
		String authPass = "";
		List<DeviceInfo> list = getDeviceList();
		for (DeviceInfo e : list) {
			if (e.getId() == deviceId) {
				authId = e.getAuthId();
				authPass = e.getAuthPasscode();
				break;
			}
		}

		return checkCertification(deviceId, authId, authPass);
	}

	/**
	 * Ids or passcodes longer than 127 chars are answered false without contacting the service;
	 * null values pass through unchecked. The code is not sent through
	 * processWhenIpcServiceReturned, so a -2 here does not refresh the device list. Test mode
	 * turns testValueCheckCertification into 1 or -5.
	 */
	public boolean checkCertification(long deviceId, String id, String passcode) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "checkCertification");
		checkBindState();

		if (((id != null) && (id.length() > 127)) || ((passcode != null) && (passcode.length() > 127))) {
			return false;
		}

		IpcOutputResult outputResult = new IpcOutputResult();
		int ret;
		try {
			if (isSendingCommands) {
				synchronized (IpcServiceWrapper.class) {
					ret = mIpcService.checkCertification(deviceId, id, passcode, outputResult);
				}
			} else {
				ret = (testValueCheckCertification) ? 1 : -5;
			}
		} catch (RemoteException e) {
			IpRemoconException ipre = IpRemoconException.ErrorType.ERR_IPCSERVICE_REMOTE_INVOKE.getThrow();
			ipre.initCause(e);
			throw ipre;
		}

		boolean result;

		// 1: authenticated, -5: authentication rejected, anything else: failure
		if (ret == 1) {
			LogUtil.v(CLASS_NAME, "checkCertification", "RETURN VALUE(authOK): %d", ret);
			result = true;
		} else if (ret == -5) {
			LogUtil.v(CLASS_NAME, "checkCertification", "RETURN VALUE(authNG): %d", ret);
			result = false;
		} else {
			LogUtil.e(CLASS_NAME, "checkCertification", "RETURN VALUE: %d", ret);
			throw IpRemoconException.ErrorType.ERR_IPCSERVICE_COMMAND_FAILED.getThrow();
		}
		LogUtil.out(CLASS_NAME, "checkCertification");
		return result;
	}

	/**
	 * Callback form of the check: the boolean or the exception reaches the callback on the worker
	 * thread.
	 */
	public void checkCertification(final long deviceId, final String id, final String passcode,
	        IpcCmdCallback<Boolean> callback) {
		LogUtil.in(CLASS_NAME, "[Async]checkCertification");
		AsyncThread.AsyncCallRunnable<Boolean> runnable = new AsyncThread.AsyncCallRunnable<Boolean>(callback) {
			@Override
			protected Boolean sendToService() throws IpRemoconException {
				return checkCertification(deviceId, id, passcode);
			}
		};
		setCommandAsync(runnable);
		LogUtil.out(CLASS_NAME, "[Async]checkCertification");
	}


	/**
	 * id and passcode are out parameters the service fills, but only the returned long is used.
	 * -1, -2 and -3 throw COMMAND_FAILED, and any other value, including 0, is returned as the
	 * device id; setDefaultDevice reads 0 as no previous default.
	 */
	public long getDefaultDevice() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "getDefaultDevice");
		checkBindState();
		IpcOutputResult id = new IpcOutputResult();
		IpcOutputResult passcode = new IpcOutputResult();
		long ret;
		try {
			if (isSendingCommands) {
				synchronized (IpcServiceWrapper.class) {
					ret = mIpcService.getDefaultDevice(id, passcode);
				}
			} else {
				ret = testValueDefaultDevice;
			}

			if (ret == -1L || ret == -2L || ret == -3L) {
				LogUtil.e(CLASS_NAME, "getDefaultDevice", "RETURN VALUE: %d", ret);
				throw IpRemoconException.ErrorType.ERR_IPCSERVICE_COMMAND_FAILED.getThrow();
			}
		} catch (RemoteException e) {
			IpRemoconException ipre = IpRemoconException.ErrorType.ERR_IPCSERVICE_REMOTE_INVOKE.getThrow();
			ipre.initCause(e);
			throw ipre;
		}


		LogUtil.out(CLASS_NAME, "getDefaultDevice");
		return ret;
	}


	public void setInputText(String data) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "setInputText");
		checkBindState();
		IpcOutputResult outputResult = new IpcOutputResult();
		int ret = 0;

		// The text is normalized to CRLF line breaks: each CRLF, CR or LF becomes one CRLF. For
		// example, "a\n\nb" and "a\r\n\r\nb" both become "a\r\n\r\nb". data must not be null.
		String dataForSending = data.replaceAll("\r\n?", "\n");
		dataForSending = dataForSending.replace("\n", "\r\n");

		// The 256 limit counts the bytes GeneralUtil.getBytes produces for the normalised text, so
		// each line break costs two. When getBytes returns null the method returns without sending
		// or throwing.
		byte[] bin = GeneralUtil.getBytes(dataForSending);
		if (bin != null) {
			GeneralUtil.throwExceptionIfTrue(bin.length > 256,
			        IpRemoconException.ErrorType.WARN_INPUT_TEXT_TOO_LONG);

			try {
				if (isSendingCommands) {
					synchronized (IpcServiceWrapper.class) {
						LogUtil.v(CLASS_NAME, "setInputText", "TRYING TO setInputText(\"%s\")", dataForSending.replaceAll(
						        "\r", "/r").replaceAll("\n", "/n"));
						ret = mIpcService.setInputText(dataForSending, IPCS_DEFAULT_DEVICE, IPCS_DEFAULT_AUTHID,
						        IPCS_DEFAULT_AUTHPASS, outputResult);
					}
				} else {
					// Test mode echoes the text back as an X_UpdateInfo text-change event 500 ms
					// later and fakes an OK reply.
					final String text = dataForSending;
					mHandler.postDelayed(new Runnable() {
						public void run() {
							generateInputTextChange(text);
						}
					}, 500);
					outputResult.setOutputString("OK");
				}
			} catch (RemoteException e) {
				LogUtil.e(CLASS_NAME, "setInputText", "RemoteException has occurred.");
				IpRemoconException ipre = IpRemoconException.ErrorType.ERR_IPCSERVICE_REMOTE_INVOKE.getThrow();
				ipre.initCause(e);
				throw ipre;
			}

			// Besides the return code, the reply string must be exactly OK; anything else, null
			// included, raises the output-error exception.
			processWhenIpcServiceReturned(ret);
			if (!"OK".equals(outputResult.getOutputString())) {
				LogUtil.e(CLASS_NAME, "setInputText", "AQUOS response result error.");
				throw IpRemoconException.ErrorType.ERR_IPCSERVICE_AQUOSOUTPUT_ERROR.getThrow();
			}
			LogUtil.out(CLASS_NAME, "setInputText");
		}
	}

	/**
	 * The name is limited to 64 bytes by GeneralUtil.checkByteNumber before the service is called,
	 * and the reply must be OK, as in setInputText.
	 */
	@Deprecated
	public void setDeviceName(String deviceName, long deviceId, String id, String pass) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "setDeviceName");
		checkBindState();
		GeneralUtil.checkByteNumber(deviceName, 64);
		IpcOutputResult outputResult = new IpcOutputResult();
		int ret = 0;


		try {
			if (isSendingCommands) {
				synchronized (IpcServiceWrapper.class) {
					ret = mIpcService.setDeviceName(deviceName, deviceId, id, pass, outputResult);
				}
			}
		} catch (RemoteException e) {
			LogUtil.e(CLASS_NAME, "setDeviceName", "RemoteException has occurred.");
			IpRemoconException ipre = IpRemoconException.ErrorType.ERR_IPCSERVICE_REMOTE_INVOKE.getThrow();
			ipre.initCause(e);
			throw ipre;
		}
		processWhenIpcServiceReturned(ret);
		if (!"OK".equals(outputResult.getOutputString())) {
			LogUtil.e(CLASS_NAME, "setDeviceName", "AQUOS response result error.");
			throw IpRemoconException.ErrorType.ERR_IPCSERVICE_AQUOSOUTPUT_ERROR.getThrow();
		}
		LogUtil.out(CLASS_NAME, "setDeviceName");
	}

	/**
	 * Changes only the local list inside mIpcListener and sends nothing to the service, so
	 * listeners may be added before bind.
	 */
	public void addListener(IpcEvent listener) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "addListener");
		mIpcListener.addListener(listener);
		LogUtil.out(CLASS_NAME, "addListener");
	}

	/**
	 * Removes before adding so that a listener left registered from an earlier connect is not
	 * added on top of itself. A RemoteException from either step becomes
	 * ERR_IPCSERVICE_REMOTE_INVOKE, which onServiceConnected only logs.
	 */
	private void setListener(IpcListener listener) throws IpRemoconException {
		synchronized (IpcServiceWrapper.class) {
			try {
				if (isSendingCommands) {
					mIpcService.removeListener(listener);
				}
			} catch (RemoteException e) {
				LogUtil.e(CLASS_NAME, "addListener",
				        "RemoteException has occurred when removing listener in order to add listener.");
				IpRemoconException ipre = IpRemoconException.ErrorType.ERR_IPCSERVICE_REMOTE_INVOKE.getThrow();
				ipre.initCause(e);
				throw ipre;
			}
			try {
				if (isSendingCommands) {
					mIpcService.addListener(listener);
				}
			} catch (RemoteException e) {
				LogUtil.e(CLASS_NAME, "addListener", "RemoteException has occurred when adding listener.");
				IpRemoconException ipre = IpRemoconException.ErrorType.ERR_IPCSERVICE_REMOTE_INVOKE.getThrow();
				ipre.initCause(e);
				throw ipre;
			}

		}
	}

	public void removeListener(IpcEvent listener) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "removeListener");
		mIpcListener.removeListener(listener);
		LogUtil.out(CLASS_NAME, "removeListener");
	}

	/**
	 * Test mode always reports IPC as enabled.
	 */
	public boolean isEnableIpc() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "isEnableIpc");
		checkBindState();
		boolean ret;
		try {
			synchronized (IpcServiceWrapper.class) {
				if (isSendingCommands) {
					ret = mIpcService.isEnableIpc();
				} else {
					ret = true;
				}
			}
		} catch (RemoteException e) {
			LogUtil.e(CLASS_NAME, "isEnableIpc", "RemoteException has occurred.");
			IpRemoconException ipre = IpRemoconException.ErrorType.ERR_IPCSERVICE_REMOTE_INVOKE.getThrow();
			ipre.initCause(e);
			throw ipre;
		}
		LogUtil.out(CLASS_NAME, "isEnableIpc");
		return ret;
	}

	/**
	 * The display form is passed unchanged to the service: Browser here and TV+Browser in
	 * sendURLTvWeb.
	 */
	public void sendURLWeb(String url) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendURL");
		sendURL(url, "Browser");
		LogUtil.out(CLASS_NAME, "sendURL");
	}

	public void sendURLTvWeb(String url) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendURL");
		sendURL(url, "TV+Browser");
		LogUtil.out(CLASS_NAME, "sendURL");
	}

	/**
	 * Binding is checked first, then the URL against 1920 bytes through
	 * GeneralUtil.checkByteNumber; the reply must be OK, as in setInputText.
	 */
	private void sendURL(String url, String displayForm) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendURL");
		checkBindState();

		GeneralUtil.checkByteNumber(url, 1920);

		IpcOutputResult outputResult = new IpcOutputResult();
		int ret = 0;
		try {
			if (isSendingCommands) {
				synchronized (IpcServiceWrapper.class) {
					ret = mIpcService.sendURL(url, displayForm, IPCS_DEFAULT_DEVICE, IPCS_DEFAULT_AUTHID,
					        IPCS_DEFAULT_AUTHPASS, outputResult);
				}
			} else {
				outputResult.setOutputString("OK");
			}
		} catch (RemoteException e) {
			LogUtil.e(CLASS_NAME, "sendURL", "RemoteException has occurred.");
			IpRemoconException ipre = IpRemoconException.ErrorType.ERR_IPCSERVICE_REMOTE_INVOKE.getThrow();
			ipre.initCause(e);
			throw ipre;
		}

		processWhenIpcServiceReturned(ret);
		if (!"OK".equals(outputResult.getOutputString())) {
			LogUtil.e(CLASS_NAME, "sendURL", "AQUOS response result error.");
			throw IpRemoconException.ErrorType.ERR_IPCSERVICE_AQUOSOUTPUT_ERROR.getThrow();
		}
		LogUtil.out(CLASS_NAME, "sendURL");
	}

	/**
	 * Each call builds a new TvInfoReader over a TvInfoObtainer that asks getTvInformation for the
	 * TvInfo document; the overload with a device id and credentials reads that device instead of
	 * the default.
	 */
	public TvInfo getTvInfo() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "getTvInfo");
		TvInfo v;
		if (isSendingCommands) {
			TvInfoReader reader = new TvInfoReader(new TvInfoObtainer(this));
			v = reader.get();
		} else {
			v = testValueTvInfo;
		}
		LogUtil.out(CLASS_NAME, "getTvInfo");
		return v;
	}

	public TvInfo getTvInfo(long deviceId, String authId, String authPass) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "getTvInfo");
		TvInfo v;
		if (isSendingCommands) {
			TvInfoReader reader = new TvInfoReader(new TvInfoObtainer(this, deviceId, authId, authPass));
			v = reader.get();
		} else {
			v = testValueTvInfo;
		}
		LogUtil.out(CLASS_NAME, "getTvInfo");
		return v;
	}

	/**
	 * Shorthand for the default device with no credentials, used by each obtainer except
	 * TvInfoObtainer.
	 */
	private IpcOutputResult getTvInformation(String requestInfo) throws IpRemoconException {
		return getTvInformation(requestInfo, IPCS_DEFAULT_DEVICE, IPCS_DEFAULT_AUTHID, IPCS_DEFAULT_AUTHPASS);
	}

	/**
	 * Returns the output object the service filled, whose output string holds the requested XML.
	 * Test mode reports success with nothing filled in.
	 */
	private IpcOutputResult getTvInformation(String requestInfo, long deviceId, String id, String passcode)
	        throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "getTvInformation");
		checkBindState();
		IpcOutputResult outputResult = new IpcOutputResult();
		int ret;
		try {
			synchronized (IpcServiceWrapper.class) {
				if (isSendingCommands) {
					ret = mIpcService.getTvInformation(requestInfo, deviceId, id, passcode, outputResult);
				} else {
					ret = IPCS_SUCCESS;
				}
			}
		} catch (RemoteException e) {
			LogUtil.e(CLASS_NAME, "getTvInformation", "RemoteException has occurred.");
			IpRemoconException ipre = IpRemoconException.ErrorType.ERR_IPCSERVICE_REMOTE_INVOKE.getThrow();
			ipre.initCause(e);
			throw ipre;
		}
		processWhenIpcServiceReturned(ret);
		LogUtil.out(CLASS_NAME, "getTvInformation");
		return outputResult;
	}

	/**
	 * target.canSend checks the byte length against the target's limit before anything is sent,
	 * and a rejected text raises WARN_INPUT_TEXT_TOO_LONG. target must not be null, and the reply
	 * must be OK.
	 */
	public void setSearchText(String text, SearchTarget target) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "setSearchText");
		checkBindState();
		IpcOutputResult outputResult = new IpcOutputResult();
		int ret;
		GeneralUtil.throwExceptionIfTrue(!target.canSend(text), IpRemoconException.ErrorType.WARN_INPUT_TEXT_TOO_LONG);
		try {
			if (isSendingCommands) {
				synchronized (IpcServiceWrapper.class) {
					LogUtil.v(CLASS_NAME, "setSearchText", "TRYING TO setSearchText(\"%s\", %s)", text,
					        GeneralUtil.getCodeExpression(target.getString()));

					ret = mIpcService.setSearchText(text, target.getString(), IPCS_DEFAULT_DEVICE,
					        IPCS_DEFAULT_AUTHID, IPCS_DEFAULT_AUTHPASS, outputResult);
				}
			} else {
				ret = IPCS_SUCCESS;
				outputResult.setOutputString("OK");
			}
		} catch (RemoteException e) {
			LogUtil.e(CLASS_NAME, "setSearchText", "RemoteException has occurred.");
			IpRemoconException ipre = IpRemoconException.ErrorType.ERR_IPCSERVICE_REMOTE_INVOKE.getThrow();
			ipre.initCause(e);
			throw ipre;
		}

		processWhenIpcServiceReturned(ret);
		if (!"OK".equals(outputResult.getOutputString())) {
			LogUtil.e(CLASS_NAME, "setSearchText", "AQUOS response result %s.", outputResult.getOutputString());
			throw IpRemoconException.ErrorType.ERR_IPCSERVICE_AQUOSOUTPUT_ERROR.getThrow();
		}
		LogUtil.out(CLASS_NAME, "setSearchText");
	}

	public boolean getIpLinkStatus() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "getIpLinkStatus");
		checkBindState();
		boolean ret;
		try {
			synchronized (IpcServiceWrapper.class) {
				if (isSendingCommands) {
					ret = mIpcService.getIpLinkStatus();
				} else {
					ret = testValueIpLinkStatus;
				}
			}
		} catch (RemoteException e) {
			LogUtil.e(CLASS_NAME, "getIpLinkStatus", "RemoteException has occurred.");
			IpRemoconException ipre = IpRemoconException.ErrorType.ERR_IPCSERVICE_REMOTE_INVOKE.getThrow();
			ipre.initCause(e);
			throw ipre;
		}
		LogUtil.out(CLASS_NAME, "getIpLinkStatus");
		return ret;
	}

	/**
	 * Test mode keeps the flag in testValueIpLinkStatus, so a set followed by getIpLinkStatus
	 * reads back the same value.
	 */
	public void setIpLinkStatus(boolean ipState) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "setIpLinkStatus");
		checkBindState();
		int ret;
		try {
			synchronized (IpcServiceWrapper.class) {
				if (isSendingCommands) {
					ret = mIpcService.setIpLinkStatus(ipState);
				} else {
					testValueIpLinkStatus = ipState;
					ret = IPCS_SUCCESS;
				}
			}
		} catch (RemoteException e) {
			LogUtil.e(CLASS_NAME, "setIpLinkStatus", "RemoteException has occurred.");
			IpRemoconException ipre = IpRemoconException.ErrorType.ERR_IPCSERVICE_REMOTE_INVOKE.getThrow();
			ipre.initCause(e);
			throw ipre;
		}
		processWhenIpcServiceReturned(ret);
		LogUtil.out(CLASS_NAME, "setIpLinkStatus");
	}

	/**
	 * Sending mode switches band with an IRCO command after stopping any running repeat. Test mode
	 * moves testValueCurrentChannelInfo to remote number 1 of the new band and posts a
	 * CHANNEL_LIST update 500 ms later, only when the band differs; it needs a non-null current
	 * channel.
	 */
	public void sendBroadcastType(BroadcastType broadcastType) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendBroadcastType");
		if (isSendingCommands) {
			setCommandStopRepeating(broadcastType.getCommand(), broadcastType.getCommandParam());
		} else {
			if (broadcastType != testValueCurrentChannelInfo.getBroadcastType()) {
				testValueCurrentChannelInfo = testValueChannelInfo.get(broadcastType).get(1);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						generateUpdateInfoEvent(UpdateInfo.CHANNEL_LIST);
					}
				}, 500);
			}
		}
		LogUtil.out(CLASS_NAME, "sendBroadcastType");
	}

	public void sendBroadcastType(BroadcastType broadcastType, IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendBroadcastType");
		setCommandAsyncReturnsVoid(broadcastType.getCommand(), broadcastType.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendBroadcastType");
	}

	/**
	 * Each key below has a blocking form, which stops any repeat and sends on the calling thread,
	 * and a callback form, which does the same on the worker. Neither checks isSendingCommands
	 * itself: setCommand checks the binding and skips the service in test mode.
	 */
	public void send3DMode() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "send3DMode");
		setRs232cCommand(Rs232c_cmd.CHANGE_3D);
		LogUtil.out(CLASS_NAME, "send3DMode");
	}

	public void send3DMode(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "send3DMode");
		setCommandAsyncReturnsVoid(Rs232c_cmd.CHANGE_3D.getCommand(), Rs232c_cmd.CHANGE_3D.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "send3DMode");
	}

	public void sendHelp() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendHelp");
		setRs232cCommand(Rs232c_cmd.HELP);
		LogUtil.out(CLASS_NAME, "sendHelp");
	}

	public void sendHelp(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendHelp");
		setCommandAsyncReturnsVoid(Rs232c_cmd.HELP.getCommand(), Rs232c_cmd.HELP.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendHelp");
	}

	public void sendHome() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendHome");
		setRs232cCommand(Rs232c_cmd.HOME);
		LogUtil.out(CLASS_NAME, "sendHome");
	}

	public void sendHome(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendHome");
		setCommandAsyncReturnsVoid(Rs232c_cmd.HOME.getCommand(), Rs232c_cmd.HOME.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendHome");
	}

	public void sendTool() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendTool");
		setRs232cCommand(Rs232c_cmd.TOOL);
		LogUtil.out(CLASS_NAME, "sendTool");
	}

	public void sendTool(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendTool");
		setCommandAsyncReturnsVoid(Rs232c_cmd.TOOL.getCommand(), Rs232c_cmd.TOOL.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendTool");
	}

	public void sendFamilink(FamilinkOpration op) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendFamilink");
		setCommandStopRepeating(op.getCommand(), op.getCommandParam());
		LogUtil.out(CLASS_NAME, "sendFamilink");
	}

	public void sendFamilinkPanel() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendFamilinkPanel");
		setRs232cCommand(Rs232c_cmd.FAMILINKPANEL);
		LogUtil.out(CLASS_NAME, "sendFamilinkPanel");
	}

	public void sendFamilinkPanel(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendFamilinkPanel");
		setCommandAsyncReturnsVoid(Rs232c_cmd.FAMILINKPANEL.getCommand(), Rs232c_cmd.FAMILINKPANEL.getCommandParam(),
		        callback);
		LogUtil.out(CLASS_NAME, "sendFamilinkPanel");
	}

	public void sendRecorderPowerChange() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendRecorderPowerChange");
		setRs232cCommand(Rs232c_cmd.RECORDER_ON);
		LogUtil.out(CLASS_NAME, "sendRecorderPowerChange");
	}

	public void sendRecorderPowerChange(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendRecorderPowerChange");
		setCommandAsyncReturnsVoid(Rs232c_cmd.RECORDER_ON.getCommand(), Rs232c_cmd.RECORDER_ON.getCommandParam(),
		        callback);
		LogUtil.out(CLASS_NAME, "sendRecorderPowerChange");
	}

	public void sendRecorderOperation(RecorderOperation op) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendRecorderOperation");
		setCommandStopRepeating(op.getCommand(), op.getCommandParam());
		LogUtil.out(CLASS_NAME, "sendRecorderOperation");
	}

	public void sendRecorderOperation(RecorderOperation op, IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendRecorderOperation");
		setCommandAsyncReturnsVoid(op.getCommand(), op.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendRecorderOperation");
	}

	public void sendBDOperation(BDOperation op) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendBDOperation");
		setCommandStopRepeating(op.getCommand(), op.getCommandParam());
		LogUtil.out(CLASS_NAME, "sendBDOperation");
	}

	public void sendBDOperation(BDOperation op, IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendBDOperation");
		setCommandAsyncReturnsVoid(op.getCommand(), op.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendBDOperation");
	}

	public void sendPlayerOperation(PlayerOperation op) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendPlayerOperation");
		setCommandStopRepeating(op.getCommand(), op.getCommandParam());
		LogUtil.out(CLASS_NAME, "sendPlayerOperation");
	}

	public void sendPlayerOperation(PlayerOperation op, IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendPlayerOperation");
		setCommandAsyncReturnsVoid(op.getCommand(), op.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendPlayerOperation");
	}

	public void sendMobileOperation(MobileOperation op, IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendMobileOperation");
		setCommandAsyncReturnsVoid(op.getCommand(), op.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendMobileOperation");
	}

	public void sendMobileOperation(MobileOperation op) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendMobileOperation");
		setCommandStopRepeating(op.getCommand(), op.getCommandParam());
		LogUtil.out(CLASS_NAME, "sendMobileOperation");
	}

	/**
	 * Switching off sends two commands in order, RSPW with 2 and then POWR with 0, while switching
	 * on sends only POWR with 1. Test mode stores the state and posts the matching power event
	 * 3000 ms later.
	 */
	public void sendPowerStateChange(PowerState powerState) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendPowerStateChange");

		if (isSendingCommands) {
			if (powerState == PowerState.OFF) {
				setCommandStopRepeating(IpcService_cmd.POWER_OFF.getCommand(), IpcService_cmd.POWER_OFF.getCommandParam());
			}
			setCommandStopRepeating(powerState.getCommand(), powerState.getCommandParam());
		} else {
			testValuePowerState = powerState;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					generatePowerEvent(powerState);
				}
			}, 3000);
		}

		LogUtil.out(CLASS_NAME, "sendPowerStateChange");
	}

	/**
	 * The callback form sends only the state's own POWR command, without the RSPW step the
	 * blocking form adds for OFF.
	 */
	public void sendPowerStateChange(PowerState powerState, IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendPowerStateChange");

		setCommandAsyncReturnsVoid(powerState.getCommand(), powerState.getCommandParam(), callback);

		LogUtil.out(CLASS_NAME, "sendPowerStateChange");
	}

	/**
	 * Queries with POWR and the four-question-mark parameter. setCommand trims the reply, so "1
	 * " reads as 1 and gives ON, 0 gives OFF, and anything else throws COMMAND_FAILED. Test mode
	 * runs the stored state's XML value through the same check.
	 */
	public PowerState sendPowerState() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendPowerState");

		String ps;
		if (isSendingCommands) {
			IpcOutputResult output = setCommandStopRepeating(IpcService_cmd.POWER_STATE.getCommand(),
			        IpcService_cmd.POWER_STATE.getCommandParam());
			ps = output.getOutputString();
		} else {
			ps = testValuePowerState.getValueInXml();
		}

		PowerState ret;
		if ("0".equals(ps)) {
			ret = PowerState.OFF;
		} else if ("1".equals(ps)) {
			ret = PowerState.ON;
		} else {
			LogUtil.e(CLASS_NAME, "sendPowerState", "GOT ILLEGAL RESULT. SOULD BE %s or %s. ACTUAL: %s", "0", "1", ps);
			throw IpRemoconException.ErrorType.ERR_IPCSERVICE_COMMAND_FAILED.getThrow();
		}

		LogUtil.out(CLASS_NAME, "sendPowerState");
		return ret;
	}

	public void sendPowerState(IpcCmdCallback<PowerState> callback) {
		LogUtil.in(CLASS_NAME, "sendPowerState");

		AsyncThread.AsyncCallRunnable<PowerState> runnable = new AsyncThread.AsyncCallRunnable<PowerState>(callback) {
			@Override
			protected PowerState sendToService() throws IpRemoconException {
				return sendPowerState();
			}
		};
		setCommandAsync(runnable);
		LogUtil.out(CLASS_NAME, "sendPowerState");
	}

	/**
	 * Test mode only stores the state; no event follows.
	 */
	public void sendMuteStateChange(MuteState muteState) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendMuteStateChange");
		if (isSendingCommands) {
			setCommandStopRepeating(muteState.getCommand(), muteState.getCommandParam());
		} else {
			testValueMuteState = muteState;
		}

		LogUtil.out(CLASS_NAME, "sendMuteStateChange");
	}

	public void sendMuteStateChange(MuteState muteState, IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendMuteStateChange");

		setCommandAsyncReturnsVoid(muteState.getCommand(), muteState.getCommandParam(), callback);

		LogUtil.out(CLASS_NAME, "sendMuteStateChange");
	}

	/**
	 * Replies use 1 for ON and 2 for OFF, unlike PowerState's 0 and 1; for example a trimmed reply
	 * of 2 yields MuteState.OFF. Test mode converts the stored state into that reply form first.
	 */
	public MuteState sendMuteState() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendMuteState");

		String ms;
		if (isSendingCommands) {
			IpcOutputResult output = setCommandStopRepeating(IpcService_cmd.MUTE_STATE.getCommand(),
			        IpcService_cmd.MUTE_STATE.getCommandParam());
			ms = output.getOutputString();
		} else {
			// The test value is given in the TV's reply form, as the service would answer.
			ms = (testValueMuteState == MuteState.ON) ? "1" : "2";
		}

		MuteState ret;
		if ("1".equals(ms)) {
			ret = MuteState.ON;
		} else if ("2".equals(ms)) {
			ret = MuteState.OFF;
		} else {
			LogUtil.e(CLASS_NAME, "sendMuteState", "GOT ILLEGAL RESULT. SOULD BE %s or %s. ACTUAL: %s", "1", "2", ms);
			throw IpRemoconException.ErrorType.ERR_IPCSERVICE_COMMAND_FAILED.getThrow();
		}

		LogUtil.out(CLASS_NAME, "sendMuteState");
		return ret;
	}

	public void sendMuteState(IpcCmdCallback<MuteState> callback) throws IpRemoconException {
		AsyncThread.AsyncCallRunnable<MuteState> runnable = new AsyncThread.AsyncCallRunnable<MuteState>(callback) {
			@Override
			protected MuteState sendToService() throws IpRemoconException {
				return sendMuteState();
			}
		};
		setCommandAsync(runnable);
	}

	/**
	 * Returns null instead of throwing when the reply is ERR, which setCommand raises as the
	 * output-error type, or not a number; other failures propagate and a value outside 0 to 100
	 * throws. For example 25 returns 25 and 101 throws. In test mode the query still checks the
	 * binding, then testValueVolume is returned.
	 */
	public Integer sendVolume() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendVolume");

		String vol;
		try {
			IpcOutputResult output = setCommandStopRepeating(IpcService_cmd.VOLUME.getCommand(),
			        IpcService_cmd.VOLUME.getCommandParam());
			vol = output.getOutputString();
		} catch (IpRemoconException e) {
			if (e.getErrorType().equals(IpRemoconException.ErrorType.ERR_IPCSERVICE_AQUOSOUTPUT_ERROR)) {
				return null;
			} else {
				throw e;
			}
		}

		int volume;
		try {
			if (isSendingCommands)
				volume = Integer.parseInt(vol);
			else
				volume = testValueVolume;
		} catch (NumberFormatException e) {
			return null;
		}

		if (volume < 0 || 100 < volume) {
			LogUtil.e(CLASS_NAME, "sendVolume", "OUT OF RANGE(%d-%d): %d.", 0, 100, volume);
			throw IpRemoconException.ErrorType.ERR_IPCSERVICE_AQUOSOUTPUT_ERROR.getThrow();
		}

		LogUtil.out(CLASS_NAME, "sendVolume");
		return volume;
	}

	public void sendVolume(IpcCmdCallback<Integer> callback) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendVolume");
		AsyncThread.AsyncCallRunnable<Integer> runnable = new AsyncThread.AsyncCallRunnable<Integer>(callback) {
			@Override
			protected Integer sendToService() throws IpRemoconException {
				return sendVolume();
			}
		};
		setCommandAsync(runnable);
	}

	/**
	 * Sending mode reads through mInputDeviceCache with getList(true). Test mode returns the live
	 * testValueInputDevice list itself, so a caller that changes the result changes the test data.
	 */
	public List<InputDevice> sendInputDeviceList() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendInputDeviceList");

		List<InputDevice> list;
		if (isSendingCommands) {
			if (mInputDeviceCache == null)
				initXmlCache();
			list = mInputDeviceCache.getList(true);
		} else {
			list = testValueInputDevice;
		}

		LogUtil.out(CLASS_NAME, "sendInputDeviceList");
		return list;
	}

	/**
	 * Unlike the blocking form, the runnable reads the cache without checking isSendingCommands,
	 * so in test mode it too goes through getTvInformation.
	 */
	public void sendInputDeviceList(IpcCmdCallback<List<InputDevice>> callback) {
		LogUtil.in(CLASS_NAME, "sendInputDeviceList");
		AsyncThread.AsyncCallRunnable<List<InputDevice>> runnable = new AsyncThread.AsyncCallRunnable<List<InputDevice>>(
		        callback) {
			@Override
			protected List<InputDevice> sendToService() throws IpRemoconException {
				if (mInputDeviceCache == null)
					initXmlCache();
				return mInputDeviceCache.getList(true);
			}
		};
		setCommandAsync(runnable);
		LogUtil.out(CLASS_NAME, "sendInputDeviceList");
	}

	/**
	 * Sends the stored eight-char command of the device at index, split four and four: IRCO0132
	 * becomes IRCO and 0132, and the TV entry's ITVD   0 becomes ITVD and "   0". A null command
	 * or any other length sends nothing. It calls setCommand directly, so a running repeat is not
	 * stopped first. Test mode also makes the device current and posts its panel's app state 500
	 * ms later.
	 */
	public void sendInputDeviceChange(int index) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendInputDeviceChange");

		InputDevice dev = null;
		if (isSendingCommands) {
			if (mInputDeviceCache == null)
				initXmlCache();
			dev = mInputDeviceCache.getDeviceAt(index);
		} else {
			dev = testValueInputDevice.get(index);
			testValueCurrentInputDevice = dev;
			final InputDevice d = dev;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (d.getPanel() != null) {
						generateAppStatusEvent(d.getPanel().getAppState());
					}
				}
			}, 500);
		}

		if (dev != null) {
			String cmd = dev.getCommand();
			if (cmd != null && cmd.length() == 8) {
				String cmdParam = cmd.substring(4);
				cmd = cmd.substring(0, 4);
				setCommand(cmd, cmdParam);
			}
		} else {
			LogUtil.e(CLASS_NAME, "sendInputDeviceChange", "mustn't come here. specified a wrong index number: %d",
			        index);
		}

		LogUtil.out(CLASS_NAME, "sendInputDeviceChange");
	}

	public void sendInputDeviceChange(final int deviceIndex, IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendInputDeviceChange");
		AsyncThread.AsyncCallRunnable<Void> runnable = new AsyncThread.AsyncCallRunnable<Void>(callback) {
			@Override
			protected Void sendToService() throws IpRemoconException {
				sendInputDeviceChange(deviceIndex);
				return null;
			}
		};
		setCommandAsync(runnable);
		LogUtil.out(CLASS_NAME, "sendInputDeviceChange");
	}

	/**
	 * Keys of the returned map are remote-control numbers. Sending mode reads through
	 * mChannelListCache with getList(broadcastType, true); test mode returns the live test map,
	 * which may hold null values.
	 */
	public HashMap<Integer, ChannelInfo> sendChannelInfoList(BroadcastType broadcastType) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendChannelInfoList");

		HashMap<Integer, ChannelInfo> chmap;
		if (isSendingCommands) {
			if (mChannelListCache == null)
				initXmlCache();
			chmap = mChannelListCache.getList(broadcastType, true);
		} else {
			chmap = testValueChannelInfo.get(broadcastType);
		}

		LogUtil.out(CLASS_NAME, "sendChannelInfoList");
		return chmap;
	}

	public void sendChannelInfoList(final BroadcastType broadcastType,
	        IpcCmdCallback<HashMap<Integer, ChannelInfo>> callback) {
		LogUtil.in(CLASS_NAME, "sendChannelInfoList");
		AsyncThread.AsyncCallRunnable<HashMap<Integer, ChannelInfo>> runnable = new AsyncThread.AsyncCallRunnable<HashMap<Integer, ChannelInfo>>(
		        callback) {
			@Override
			protected HashMap<Integer, ChannelInfo> sendToService() throws IpRemoconException {
				return sendChannelInfoList(broadcastType);
			}
		};
		setCommandAsync(runnable);
		LogUtil.out(CLASS_NAME, "sendChannelInfoList");
	}

	/**
	 * Resolves the stored channel by band and remote number and sends its eight-char command split
	 * four and four; a test-style command CTBD followed by four spaces would send CTBD and four
	 * spaces. Unset channels only log, and test mode sends nothing and leaves the current channel
	 * as it was.
	 */
	public void sendChannelSwitch(BroadcastType broadcastType, int remoconNumber) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendChannelSwitch");

		if (isSendingCommands) {
			if (mChannelListCache == null)
				initXmlCache();
			ChannelInfo channel = mChannelListCache.getAt(broadcastType, remoconNumber);
			if (channel != null) {
				String cmd = channel.getCommand();
				if (cmd != null && cmd.length() == 8) {
					String cmdParam = cmd.substring(4);
					cmd = cmd.substring(0, 4);
					setCommandStopRepeating(cmd, cmdParam);
				}
			} else {
				LogUtil.d(CLASS_NAME, "sendChannelSwitch", "Channel is not set");
			}
		}

		LogUtil.out(CLASS_NAME, "sendChannelSwitch");
	}

	public void sendChannelSwitch(final BroadcastType broadcastType, final int remoconNumber,
	        IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendChannelSwitch");
		AsyncThread.AsyncCallRunnable<Void> runnable = new AsyncThread.AsyncCallRunnable<Void>(callback) {
			@Override
			protected Void sendToService() throws IpRemoconException {
				sendChannelSwitch(broadcastType, remoconNumber);
				return null;
			}
		};
		setCommandAsync(runnable);
		LogUtil.out(CLASS_NAME, "sendChannelSwitch");
	}

	public void sendInputDevice() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendInputDevice");
		setRs232cCommand(Rs232c_cmd.INPUT_DEVICE);
		LogUtil.out(CLASS_NAME, "sendInputDevice");
	}

	public void sendInputDevice(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendInputDevice");
		setCommandAsyncReturnsVoid(Rs232c_cmd.INPUT_DEVICE.getCommand(), Rs232c_cmd.INPUT_DEVICE.getCommandParam(),
		        callback);
		LogUtil.out(CLASS_NAME, "sendInputDevice");
	}

	public void sendNumberKey(NumberKey key) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendNumberKey");
		setCommandStopRepeating(key.getCommand(), key.getCommandParam());
		LogUtil.out(CLASS_NAME, "sendNumberKey");
	}

	/**
	 * Starts a held-key repeat: setCommandStartRepeating sends STRT with the key's parameter in
	 * place of IRCO, and setCommandStopRepeating must follow when the key is released so STOP is
	 * sent.
	 */
	public void sendNumberKeyStartRepeating(NumberKey key) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendNumberKeyStartRepeating");
		setCommandStartRepeating(key.getCommand(), key.getCommandParam());
		LogUtil.out(CLASS_NAME, "sendNumberKeyStartRepeating");
	}

	public void sendNumberKey(NumberKey key, IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendNumberKey");
		setCommandAsyncReturnsVoid(key.getCommand(), key.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendNumberKey");
	}

	public void sendChannelChange(ChannelChange updown) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendChannelChange");
		if (isSendingCommands) {
			setCommandStopRepeating(updown.getCommand(), updown.getCommandParam());
		} else {
			// Test mode walks the band's map in remote-number order through a TreeMap. With
			// numbers 1 to 12, up from 5 gives 6, up from 12 finds no next entry and wraps to 1,
			// and down from 1 finds no previous entry and wraps to 12. The current channel must
			// not be null here.
			ChannelInfo c = testValueCurrentChannelInfo;
			testValueCurrentChannelInfo = null;
			HashMap<Integer, ChannelInfo> map = sendChannelInfoList(c.getBroadcastType());

			TreeMap<Integer, ChannelInfo> tm = new TreeMap<Integer, ChannelInfo>(map);
			if (map.containsValue(c)) {
				Set<Map.Entry<Integer, ChannelInfo>> set = tm.entrySet();
				ChannelInfo prev = null;
				for (Iterator<Map.Entry<Integer, ChannelInfo>> i = set.iterator(); i.hasNext();) {
					Map.Entry<Integer, ChannelInfo> e = i.next();
					// Identity, not equals: the current channel must be the very object stored in
					// the map, as setTestValueCurrentChannelInfo(type, number) and
					// setSendingCommands arrange; a null entry reached by up or down also ends in
					// the wrap below.
					if (e.getValue() == c) {
						if (updown == ChannelChange.CHANNEL_UP) {
							if (i.hasNext()) {
								testValueCurrentChannelInfo = i.next().getValue();
							}
						} else {
							testValueCurrentChannelInfo = prev;
						}
						break;
					}
					prev = e.getValue();
				}
			}
			// wrap around at either end of the list
			if (testValueCurrentChannelInfo == null) {
				if (updown == ChannelChange.CHANNEL_UP) {
					testValueCurrentChannelInfo = tm.firstEntry().getValue();
				} else {
					testValueCurrentChannelInfo = tm.lastEntry().getValue();
				}
			}
		}
		LogUtil.out(CLASS_NAME, "sendChannelChange");
	}

	public void sendChannelChange(ChannelChange updown, IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendChannelChange");
		setCommandAsyncReturnsVoid(updown.getCommand(), updown.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendChannelChange");
	}

	/**
	 * Test mode adds or subtracts one and clamps to 0 to 100, so 100 up stays 100 and 0 down stays
	 * 0.
	 */
	public void sendVolumeChange(VolumeChange updown) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendVolumeChange");
		if (isSendingCommands) {
			setCommandStopRepeating(updown.getCommand(), updown.getCommandParam());
		} else {
			testValueVolume += (updown == VolumeChange.VOLUME_UP) ? 1 : -1;
			testValueVolume = Math.min(testValueVolume, 100);
			testValueVolume = Math.max(testValueVolume, 0);
		}
		LogUtil.out(CLASS_NAME, "sendVolumeChange");
	}

	public void sendVolumeChangeStartRepeating(VolumeChange updown) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendVolumeChange");
		setCommandStartRepeating(updown.getCommand(), updown.getCommandParam());
		LogUtil.out(CLASS_NAME, "sendVolumeChange");
	}

	public void sendVolumeChange(VolumeChange updown, IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendVolumeChange");
		setCommandAsyncReturnsVoid(updown.getCommand(), updown.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendVolumeChange");
	}

	public void sendVoiceMode() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendVoiceMode");
		setRs232cCommand(Rs232c_cmd.VOICE_CHANGE);
		LogUtil.out(CLASS_NAME, "sendVoiceMode");
	}

	public void sendVoiceMode(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendVoiceMode");
		setCommandAsyncReturnsVoid(Rs232c_cmd.VOICE_CHANGE.getCommand(), Rs232c_cmd.VOICE_CHANGE.getCommandParam(),
		        callback);
		LogUtil.out(CLASS_NAME, "sendVoiceMode");
	}

	public void sendOhayoTimer() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendOhayoTimer");
		setRs232cCommand(Rs232c_cmd.OHAYO_TIMER);
		LogUtil.out(CLASS_NAME, "sendOhayoTimer");
	}

	public void sendOhayoTimer(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendOhayoTimer");
		setCommandAsyncReturnsVoid(Rs232c_cmd.OHAYO_TIMER.getCommand(), Rs232c_cmd.OHAYO_TIMER.getCommandParam(),
		        callback);
		LogUtil.out(CLASS_NAME, "sendOhayoTimer");
	}

	public void sendOffTimer() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendOffTimer");
		setRs232cCommand(Rs232c_cmd.OFF_TIMER);
		LogUtil.out(CLASS_NAME, "sendOffTimer");
	}

	public void sendOffTimer(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendOffTimer");
		setCommandAsyncReturnsVoid(Rs232c_cmd.OFF_TIMER.getCommand(), Rs232c_cmd.OFF_TIMER.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendOffTimer");
	}

	public void sendSelectTimer() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendSelectTimer");
		setCommandStopRepeating(IpcService_cmd.SELECT_TIMER.getCommand(), IpcService_cmd.SELECT_TIMER.getCommandParam());
		LogUtil.out(CLASS_NAME, "sendSelectTimer");
	}

	public void sendSelectTimer(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendSelectTimer");
		setCommandAsyncReturnsVoid(IpcService_cmd.SELECT_TIMER.getCommand(),
		        IpcService_cmd.SELECT_TIMER.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendSelectTimer");
	}

	public void sendInputComplete() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendInputComplete");
		setCommandStopRepeating(IpcService_cmd.INPUT_CLOSE.getCommand(), IpcService_cmd.INPUT_CLOSE.getCommandParam());
		LogUtil.out(CLASS_NAME, "sendInputComplete");
	}

	public void sendInputComplete(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendInputComplete");
		setCommandAsyncReturnsVoid(IpcService_cmd.INPUT_CLOSE.getCommand(), IpcService_cmd.INPUT_CLOSE.getCommandParam(),
		        callback);
		LogUtil.out(CLASS_NAME, "sendInputComplete");
	}

	public void sendDirectionKey(DirectionKey key) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendDirectionKey");
		setCommandStopRepeating(key.getCommand(), key.getCommandParam());
		LogUtil.out(CLASS_NAME, "sendDirectionKey");
	}

	public void sendDirectionKeyStartRepeating(DirectionKey key) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendDirectionKeyStartRepeating");
		setCommandStartRepeating(key.getCommand(), key.getCommandParam());
		LogUtil.out(CLASS_NAME, "sendDirectionKeyStartRepeating");
	}

	public void sendDirectionKey(DirectionKey key, IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendDirectionKey");
		setCommandAsyncReturnsVoid(key.getCommand(), key.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendDirectionKey");
	}

	public void sendDualScreen() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendDualScreen");
		setRs232cCommand(Rs232c_cmd.DUAL_SCREEN);
		LogUtil.out(CLASS_NAME, "sendDualScreen");
	}

	public void sendDualScreen(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendDualScreen");
		setCommandAsyncReturnsVoid(Rs232c_cmd.DUAL_SCREEN.getCommand(), Rs232c_cmd.DUAL_SCREEN.getCommandParam(),
		        callback);
		LogUtil.out(CLASS_NAME, "sendDualScreen");
	}

	public void sendBackKey() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendBackKey");
		setRs232cCommand(Rs232c_cmd.BACK);
		LogUtil.out(CLASS_NAME, "sendBackKey");
	}

	public void sendBackKeyStartRepeating() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendBackKeyStartRepeating");
		setCommandStartRepeating(Rs232c_cmd.BACK.getCommand(), Rs232c_cmd.BACK.getCommandParam());
		LogUtil.out(CLASS_NAME, "sendBackKeyStartRepeating");
	}

	public void sendBackKey(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendBackKey");
		setCommandAsyncReturnsVoid(Rs232c_cmd.BACK.getCommand(), Rs232c_cmd.BACK.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendBackKey");
	}

	public void sendEndKey() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendEndKey");
		setRs232cCommand(Rs232c_cmd.END);
		LogUtil.out(CLASS_NAME, "sendEndKey");
	}

	public void sendEndKeyStartRepeating() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendEndKeyStartRepeating");
		setCommandStartRepeating(Rs232c_cmd.END.getCommand(), Rs232c_cmd.END.getCommandParam());
		LogUtil.out(CLASS_NAME, "sendEndKeyStartRepeating");
	}

	public void sendEndKey(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendEndKey");
		setCommandAsyncReturnsVoid(Rs232c_cmd.END.getCommand(), Rs232c_cmd.END.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendEndKey");
	}

	public void sendDirectInternet() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendDirectInternet");
		setRs232cCommand(Rs232c_cmd.AQUOS_JP);
		LogUtil.out(CLASS_NAME, "sendDirectInternet");
	}

	public void sendDirectInternet(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendDirectInternet");
		setCommandAsyncReturnsVoid(Rs232c_cmd.AQUOS_JP.getCommand(), Rs232c_cmd.AQUOS_JP.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendDirectInternet");
	}

	public void sendDataIntegration() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendDataIntegration");
		setRs232cCommand(Rs232c_cmd.DATA_INTEGRATION);
		LogUtil.out(CLASS_NAME, "sendDataIntegration");
	}

	public void sendDataIntegrationStartRepeating() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendDataIntegrationStartRepeating");
		setCommandStartRepeating(Rs232c_cmd.DATA_INTEGRATION.getCommand(), Rs232c_cmd.DATA_INTEGRATION.getCommandParam());
		LogUtil.out(CLASS_NAME, "sendDataIntegrationStartRepeating");
	}

	public void sendDataIntegration(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendDataIntegration");
		setCommandAsyncReturnsVoid(Rs232c_cmd.DATA_INTEGRATION.getCommand(), Rs232c_cmd.DATA_INTEGRATION
		        .getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendDataIntegration");
	}

	public void sendProgramList() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendProgramList");
		setRs232cCommand(Rs232c_cmd.PROGRAM_LIST);
		LogUtil.out(CLASS_NAME, "sendProgramList");
	}

	public void sendProgramList(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendProgramList");
		setCommandAsyncReturnsVoid(Rs232c_cmd.PROGRAM_LIST.getCommand(), Rs232c_cmd.PROGRAM_LIST.getCommandParam(),
		        callback);
		LogUtil.out(CLASS_NAME, "sendProgramList");
	}

	public void sendVideoChange() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendVideoChange");
		setRs232cCommand(Rs232c_cmd.VIDEO_CHANGE);
		LogUtil.out(CLASS_NAME, "sendVideoChange");
	}

	public void sendVideoChange(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendVideoChange");
		setCommandAsyncReturnsVoid(Rs232c_cmd.VIDEO_CHANGE.getCommand(), Rs232c_cmd.VIDEO_CHANGE.getCommandParam(),
		        callback);
		LogUtil.out(CLASS_NAME, "sendVideoChange");
	}

	public void sendProgramInfo() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendProgramInfo");
		setRs232cCommand(Rs232c_cmd.PROGRAM_INFO);
		LogUtil.out(CLASS_NAME, "sendProgramInfo");
	}

	public void sendProgramInfo(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendProgramInfo");
		setCommandAsyncReturnsVoid(Rs232c_cmd.PROGRAM_INFO.getCommand(), Rs232c_cmd.PROGRAM_INFO.getCommandParam(),
		        callback);
		LogUtil.out(CLASS_NAME, "sendProgramInfo");
	}

	public void sendSubtitleChange() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendSubtitleChange");
		setRs232cCommand(Rs232c_cmd.SUBTITLE_CHANGE);
		LogUtil.out(CLASS_NAME, "sendSubtitleChange");
	}

	public void sendSubtitleChange(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendSubtitleChange");
		setCommandAsyncReturnsVoid(Rs232c_cmd.SUBTITLE_CHANGE.getCommand(), Rs232c_cmd.SUBTITLE_CHANGE.getCommandParam(),
		        callback);
		LogUtil.out(CLASS_NAME, "sendSubtitleChange");
	}

	public void sendCounterProgram() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendCounterProgram");
		setRs232cCommand(Rs232c_cmd.COUNTER_PROGRAM);
		LogUtil.out(CLASS_NAME, "sendCounterProgram");
	}

	public void sendCounterProgram(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendCounterProgram");
		setCommandAsyncReturnsVoid(Rs232c_cmd.COUNTER_PROGRAM.getCommand(), Rs232c_cmd.COUNTER_PROGRAM.getCommandParam(),
		        callback);
		LogUtil.out(CLASS_NAME, "sendCounterProgram");
	}

	public void sendColorKey(ColorKey key) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendColorKey");
		setCommandStopRepeating(key.getCommand(), key.getCommandParam());
		LogUtil.out(CLASS_NAME, "sendColorKey");
	}

	public void sendColorKeyStartRepeating(ColorKey key) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendColorKeyStartRepeating");
		setCommandStartRepeating(key.getCommand(), key.getCommandParam());
		LogUtil.out(CLASS_NAME, "sendColorKeyStartRepeating");
	}

	public void sendColorKey(ColorKey key, IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendColorKey");
		setCommandAsyncReturnsVoid(key.getCommand(), key.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendColorKey");
	}

	public void sendMenu() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendMenu");
		setRs232cCommand(Rs232c_cmd.MENU);
		LogUtil.out(CLASS_NAME, "sendMenu");
	}

	public void sendMenu(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendMenu");
		setCommandAsyncReturnsVoid(Rs232c_cmd.MENU.getCommand(), Rs232c_cmd.MENU.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendMenu");
	}

	public void sendOparetion() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendOparetion");
		setRs232cCommand(Rs232c_cmd.OPERATION_CHANGE);
		LogUtil.out(CLASS_NAME, "sendOparetion");
	}

	public void sendOparetion(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendOparetion");
		setCommandAsyncReturnsVoid(Rs232c_cmd.OPERATION_CHANGE.getCommand(), Rs232c_cmd.OPERATION_CHANGE
		        .getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendOparetion");
	}

	public void sendTvData() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendTvData");
		setRs232cCommand(Rs232c_cmd.TV_DATA);
		LogUtil.out(CLASS_NAME, "sendTvData");
	}

	public void sendTvData(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendTvData");
		setCommandAsyncReturnsVoid(Rs232c_cmd.TV_DATA.getCommand(), Rs232c_cmd.TV_DATA.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendTvData");
	}

	public void sendiLink() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "sendiLink");
		setRs232cCommand(Rs232c_cmd.ILINK);
		LogUtil.out(CLASS_NAME, "sendiLink");
	}

	public void sendiLink(IpcCmdCallback<Void> callback) {
		LogUtil.in(CLASS_NAME, "sendiLink");
		setCommandAsyncReturnsVoid(Rs232c_cmd.ILINK.getCommand(), Rs232c_cmd.ILINK.getCommandParam(), callback);
		LogUtil.out(CLASS_NAME, "sendiLink");
	}

	/**
	 * A non-null repeatingCommandParam means STRT was sent for that parameter and no STOP has
	 * followed yet.
	 */
	private boolean isCommandRepeating() {
		return repeatingCommandParam != null;
	}

	private void setCommandRepeatingStop() {
		repeatingCommandParam = null;
	}

	private boolean isRepeatingCommand(String commandParam) {
		return isCommandRepeating() && repeatingCommandParam.equals(commandParam);
	}

	/**
	 * Converts IRCO to STRT and sends other commands unchanged. Under the class lock, a repeat of
	 * a different parameter is stopped first, and the new parameter is recorded before sending, so
	 * even if the send throws, a later stop still sends STOP for it. Pressing the same key again
	 * sends STRT again with no STOP between.
	 */
	private void setCommandStartRepeating(String command, String commandParam) throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "setCommandStartRepeating");
		if (Rs232c_cmd.isNormalCommand(command)) {
			command = Rs232c_cmd.getStartCommand();
		}

		synchronized (IpcServiceWrapper.class) {
			if (!isRepeatingCommand(commandParam)) {
				setCommandStopRepeating();
			}

			repeatingCommandParam = commandParam;
			setCommand(command, commandParam);
		}
		LogUtil.out(CLASS_NAME, "setCommandStartRepeating");
	}

	/**
	 * Sends STOP with the recorded parameter and then clears it; if that send throws, the
	 * parameter stays recorded and the next stop tries again. Does nothing when no repeat is
	 * running.
	 */
	public void setCommandStopRepeating() throws IpRemoconException {
		LogUtil.in(CLASS_NAME, "setCommandStopRepeating");
		synchronized (IpcServiceWrapper.class) {
			if (isCommandRepeating()) {
				setCommand(Rs232c_cmd.getStopCommand(), repeatingCommandParam);
				setCommandRepeatingStop();
			}
		}
		LogUtil.out(CLASS_NAME, "setCommandStopRepeating");
	}

	private IpcOutputResult setRs232cCommand(Rs232c_cmd cmd) throws IpRemoconException {
		return setCommandStopRepeating(cmd.getCommand(), cmd.getCommandParam());
	}

	/**
	 * Used by each one-shot key: any running repeat is ended before the new command, inside one
	 * lock hold so no other thread can start a repeat between the two sends.
	 */
	private IpcOutputResult setCommandStopRepeating(String cmd, String cmdParam) throws IpRemoconException {
		synchronized (IpcServiceWrapper.class) {
			setCommandStopRepeating();
			return setCommand(cmd, cmdParam);
		}
	}

	/**
	 * The one path to setRemoteControlCommand. A null command or parameter is only logged and
	 * still sent. The reply is trimmed in place before the ERR check and before callers read it,
	 * so " ERR " also throws and callers see trimmed text. In test mode nothing is sent, ret stays
	 * 0, and the result keeps IpcOutputResult's initial output.
	 */
	private IpcOutputResult setCommand(String cmd, String cmdParam) throws IpRemoconException {
		IpcOutputResult result = new IpcOutputResult();

		checkBindState();
		int ret = IPCS_SUCCESS;

		if (cmd == null) {
			LogUtil.e(CLASS_NAME, "setCommand", "TRYING TO SEND COMMAND: %s%s", cmd, cmdParam);
		}
		if (cmdParam == null) {
			LogUtil.e(CLASS_NAME, "setCommand", "TRYING TO SEND COMMAND: %s%s", cmd, cmdParam);
		}
		try {
			if (isSendingCommands) {
				synchronized (IpcServiceWrapper.class) {
					LogUtil.v(CLASS_NAME, "setCommand", "TRYING TO SEND COMMAND: %s%s", cmd, cmdParam);
					ret = mIpcService.setRemoteControlCommand(cmd, cmdParam, IPCS_DEFAULT_DEVICE, IPCS_DEFAULT_AUTHID,
					        IPCS_DEFAULT_AUTHPASS, result);
				}
			}
		} catch (RemoteException e) {
			LogUtil.e(CLASS_NAME, "setCommand", "RemoteException has occurred.");
			IpRemoconException ipre = IpRemoconException.ErrorType.ERR_IPCSERVICE_REMOTE_INVOKE.getThrow();
			ipre.initCause(e);
			throw ipre;
		}
		processWhenIpcServiceReturned(ret);
		String resultString = result.getOutputString();
		if (resultString != null) {
			result.setOutputString(resultString.trim());
		}
		if ("ERR".equals(result.getOutputString())) {
			LogUtil.e(CLASS_NAME, "setCommand", "COMMAND WHEN ERROR OCCURED: \"%s\" \"%s\"", cmd, cmdParam);
			throw IpRemoconException.ErrorType.ERR_IPCSERVICE_AQUOSOUTPUT_ERROR.getThrow();
		}
		return result;
	}

	/**
	 * Always goes through startAsyncThreadIfNeed, so the first async call, or the first after
	 * unbind, starts a worker; reserve may then drop an older request that has not started yet.
	 */
	private void setCommandAsync(AsyncThread.AsyncCallRunnable<?> runnable) {
		startAsyncThreadIfNeed();
		mAsyncThread.reserve(runnable);
	}

	/**
	 * The runnable stops any repeat and sends on the worker thread; in test mode setCommand checks
	 * the binding but sends nothing, so these callback forms leave the test fields untouched.
	 */
	private void setCommandAsyncReturnsVoid(final String cmd, final String cmdParam, IpcCmdCallback<Void> callback) {
		AsyncThread.AsyncCallRunnable<Void> runnable = new AsyncThread.AsyncCallRunnable<Void>(callback) {
			@Override
			protected Void sendToService() throws IpRemoconException {
				setCommandStopRepeating();
				setCommand(cmd, cmdParam);
				return null;
			}
		};
		setCommandAsync(runnable);
	}

	public static boolean isSendingCommands() {
		return isSendingCommands;
	}

	/**
	 * Changing the mode does not rebind. Test data is built only when switching to test mode with
	 * a known context, because the TV input entry reads its label through that context. Each
	 * switch to test mode rebuilds all test data and discards earlier setTestValue changes.
	 */
	public static void setSendingCommands(boolean sends, Application context) {
		isSendingCommands = sends;

		if (context instanceof IpRemoconApp) {
			mInstance.context = (IpRemoconApp) context;
		}

		// in test mode, fill the wrapper with dummy channels, input devices and a device entry
		if (!sends && mInstance != null && mInstance.context != null) {
			// Three bands of twelve channels each: remote number i gets channel number i*10 and a
			// command made of the band's four-char prefix plus four spaces, so
			// BroadcastType.getFromCommand recovers the band from it.
			mInstance.testValueChannelInfo = new HashMap<BroadcastType, HashMap<Integer, ChannelInfo>>();
			for (BroadcastType type : BroadcastType.values()) {
				mInstance.testValueChannelInfo.put(type, new HashMap<Integer, ChannelInfo>());
				// One content map is reused for the whole band; each pass overwrites ChNumber,
				// RcNumber and Name before the next ChannelInfo is built from it.
				HashMap<String, String> content = new HashMap<String, String>();
				content.put("Command", type.getChannelChangeCommand() + "    ");
				content.put("Skip", "no");
				for (int i = 1; i <= 12; ++i) {
					content.put("ChNumber", Integer.toString(i * 10));
					content.put("RcNumber", Integer.toString(i));
					content.put("Name", "テスト放送局" + content.get("RcNumber"));
					try {
						mInstance.testValueChannelInfo.get(type).put(i, new ChannelInfo(content));
					} catch (IpRemoconException e) {
						LogUtil.d(CLASS_NAME, "initializer", "Oops, i've done it.");
					}
				}
			}
			// Starts on terrestrial remote number 1, taken from the map so the identity search in
			// sendChannelChange finds it.
			mInstance.testValueCurrentChannelInfo = mInstance.testValueChannelInfo.get(BroadcastType.TERRESTRIAL).get(1);

			// Index 0 is the TV entry and 1 to 8 are the fallback-command inputs, made switchable
			// and not skipped; the current input starts at index 1.
			mInstance.testValueInputDevice = new ArrayList<InputDevice>();
			InputDeviceTvGetter tvGetter = new InputDeviceTvGetter(mInstance);
			mInstance.testValueInputDevice.add(tvGetter.get(0));
			InputDeviceOnFailGetter getter = new InputDeviceOnFailGetter();
			for (int i = 1; i <= 8; i++) {
				InputDevice e = getter.get(i);
				e.setSwitch("yes");
				e.setSkip("no");
				e.setDeviceName("テスト入力機器" + i);
				mInstance.testValueInputDevice.add(e);
			}

			mInstance.testValueCurrentInputDevice = mInstance.testValueInputDevice.get(1);

			// A single fake device entry, returned by getDeviceList and by simulated refresh
			// events in test mode.
			IpcDeviceInfo deviceInfo = new IpcDeviceInfo();
			deviceInfo.setDeviceId(20110622L);
			deviceInfo.setDeviceName("TestDevice");
			deviceInfo.setIpAddress("192.168.0.1");
			mInstance.testValueDeviceInfo = Arrays.asList(deviceInfo);
		}
	}

	/**
	 * Android runs these callbacks on the main thread. On connect the binder is turned into the
	 * service interface, the state becomes BIND and mIpcListener is registered; a failed
	 * registration is only logged, and the wrapper stays bound without receiving events.
	 */
	private final class IpcServiceConnect implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.in(CLASS_NAME, "onServiceConnected");
			mIpcService = IipcService.Stub.asInterface(service);
			setBindState(BIND);
			try {
				IpcServiceWrapper.getInstance().setListener(mIpcListener);
			} catch (IpRemoconException e) {
				LogUtil.e(CLASS_NAME, "onServiceConnected",
				        "Couldn't add a listener to service. that's why I won't be able to catch an event.");
			}
			LogUtil.out(CLASS_NAME, "onServiceConnected");
		}

		/**
		 * Runs when the service connection is lost: the state drops to NOTBIND, the handle is
		 * cleared and the callback is told, but no rebind is attempted here.
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtil.in(CLASS_NAME, "onServiceDisconnected");
			setBindState(NOTBIND);
			mIpcService = null;
			if (mIpcConnectionCallback != null) {
				mIpcConnectionCallback.onIpcDisconnected();
			}
			LogUtil.out(CLASS_NAME, "onServiceDisconnected");
		}
	}

	/**
	 * Receives calls from the service. mEventList is read and changed only while this object's
	 * lock is held, by synchronized methods or by helpers called from them. Listener work is
	 * posted to the wrapper's Handler, except for notifyCompleteRefreshDeviceList, which calls
	 * listeners directly.
	 */
	static final class IpcListener extends IipcServiceCallback.Stub {

		private ArrayList<IpcEvent> mEventList;

		private IpcListener() {
			mEventList = new ArrayList<IpcEvent>();
		}

		/**
		 * A null list reaches listeners as an empty one. Listeners run on whichever thread called
		 * this, the service's callback thread for real events or the Handler's thread for the
		 * simulated one.
		 */
		@Override
		public synchronized void notifyCompleteRefreshDeviceList(List<IpcDeviceInfo> deviceList) {
			LogUtil.in(CLASS_NAME, "notifyCompleteRefreshDeviceList");
			List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
			if (deviceList != null) {
				for (IpcDeviceInfo dev : deviceList) {
					devices.add(new DeviceInfo(dev));
				}
			}
			for (IpcEvent e : mEventList) {
				e.notifyCompleteRefreshDeviceList(devices);
			}
			LogUtil.out(CLASS_NAME, "notifyCompleteRefreshDeviceList");
		}

		/**
		 * One event may hold several properties: takeEvent hands them out one at a time until it
		 * returns null, and each key is matched ignoring case. An IpRemoconException ends the loop
		 * and is only logged.
		 */
		@Override
		public synchronized void notifyEventInfo(IpcEventInfo eventInfo) {
			LogUtil.in(CLASS_NAME, "notifyEventInfo");
			try {
				EventInfo event = new EventInfo(eventInfo);
				for (;;) {
					EventInfo.InfoEntry entry = event.takeEvent();
					if (entry == null)
						break;
					String value = entry.getValue();
					if (entry.getKey().equalsIgnoreCase("X_AppStatus")) {
						AppState app = event.getAnalyzedAsAppStateEvent(value);
						if (app != null) {
							processAppStatus(app);
						}
					} else if (entry.getKey().equalsIgnoreCase("X_InputpadStatus")) {
						EventInfo.InputInfo inputpad = event.getAnalyzedAsInputpadStatusEvent(value);
						// An ON status also takes any pending text change from the same event, so
						// the pad opens with that text instead of a separate text event being
						// sent.
						if (inputpad != null && inputpad.getInputpadStatus() == InputpadStatus.ON) {
							String text = event.takeInputTextIfItChanged();
							processInputpadOn(inputpad, text);
						} else if (inputpad != null && inputpad.getInputpadStatus() == InputpadStatus.OFF) {
							processInputpadOff();
						}
					} else if (entry.getKey().equalsIgnoreCase("X_PowerStatus")) {
						PowerState power = event.getAnalyzedAsPowerStatusEvent(value);
						if (power != null) {
							processPowerStatus(power);
						}
					} else if (entry.getKey().equalsIgnoreCase("X_UpdateInfo")) {
						UpdateInfo update = event.getAnalyzedAsUpdateInfoEvent(value);
						if (update != null) {
							// The input-list cache is refreshed before listeners are notified,
							// building the caches first when they do not exist yet.
							if (update == UpdateInfo.INPUT_LIST) {
								IpcServiceWrapper wrapper = IpcServiceWrapper.getInstance();
								if (wrapper.mInputDeviceCache == null) {
									wrapper.initXmlCache();
								}
								wrapper.mInputDeviceCache.refresh();
							}
							processUpdate(update);
						} else {
							// A value that is no known UpdateInfo is tried as a text change. If
							// the event also carries inputpad ON, that status is consumed here and
							// the pad opens with the text; otherwise the text goes to the
							// CharacterInput listener.
							String text = event.getAnalyzedAsInputTextChangeEvent(value);
							if (text != null) {
								EventInfo.InputInfo inputpad = event.getInputpadStatusIfHas();
								if (inputpad != null && inputpad.getInputpadStatus() == InputpadStatus.ON) {
									event.takeInputpadStatusIfHas();
									processInputpadOn(inputpad, text);
								} else {
									processTextChange(text);
								}
							}
						}
					}
				}
			} catch (IpRemoconException e) {
				// An event whose XML is null or blank is logged as empty, separately from a parse
				// failure on real content.
				if (eventInfo == null || eventInfo.getValueXml() == null
				        || eventInfo.getValueXml().trim().length() == 0) {
					LogUtil.w(CLASS_NAME, "notifyEventInfo", "Caught an event that has empty XML text.");
				} else {
					LogUtil.w(CLASS_NAME, "notifyEventInfo", e,
					        "Caught an event notification from IPC service. But exception has occured.");
				}
			}
			LogUtil.out(CLASS_NAME, "notifyEventInfo");
		}

		/**
		 * Posts one task per listener to mHandler, so each listener runs on the Handler's thread
		 * after this returns; the tasks hold their listener, so one removed meanwhile is still
		 * called.
		 */
		private synchronized void processUpdate(final UpdateInfo update) {
			LogUtil.in(CLASS_NAME, "processUpdate");
			IpcServiceWrapper wrapper = IpcServiceWrapper.getInstance();
			for (IpcEvent listener : mEventList) {
				wrapper.mHandler.post(new IpcListenerUpdateInfoTask(listener, update));
			}
			LogUtil.out(CLASS_NAME, "processUpdate");
		}

		private synchronized void processAppStatus(AppState app) {
			LogUtil.in(CLASS_NAME, "processAppStatus");
			IpcServiceWrapper wrapper = IpcServiceWrapper.getInstance();
			for (IpcEvent listener : mEventList) {
				wrapper.mHandler.post(new IpcListenerAppStateTask(listener, app));
			}
			LogUtil.out(CLASS_NAME, "processAppStatus");
		}

		private synchronized void processPowerStatus(PowerState power) {
			LogUtil.in(CLASS_NAME, "processPowerStatus");
			IpcServiceWrapper wrapper = IpcServiceWrapper.getInstance();
			for (IpcEvent listener : mEventList) {
				wrapper.mHandler.post(new IpcListenerPowerStateTask(listener, power));
			}
			LogUtil.out(CLASS_NAME, "processPowerStatus");
		}

		private synchronized void processInputpadOff() {
			LogUtil.in(CLASS_NAME, "processInputpadOff");
			IpcServiceWrapper wrapper = IpcServiceWrapper.getInstance();
			for (IpcEvent listener : mEventList) {
				wrapper.mHandler.post(new IpcListenerInputpadOffTask(listener));
			}
			LogUtil.out(CLASS_NAME, "processInputpadOff");
		}

		/**
		 * True when no registered listener is a CommonActivity.
		 */
		private boolean isCommonActivitySuspended() {
			for (IpcEvent ipcEvent : mEventList) {
				if (ipcEvent instanceof CommonActivity) {
					return false;
				}
			}
			return true;
		}


		/**
		 * Opens the character-input screen only when no CharacterInput listener is registered and
		 * some CommonActivity listener is. The data comes from the event's inputpad info, or a
		 * blank CharacterInputData when there is none, with the text set. If a CharacterInput
		 * listener already exists, nothing happens.
		 */
		private synchronized void processInputpadOn(EventInfo.InputInfo inputpad, String text) {
			LogUtil.in(CLASS_NAME, "processInputpadOn", "text:%s", text);
			final IpcServiceWrapper wrapper = IpcServiceWrapper.getInstance();
			IpcEvent listener = getListener(CharacterInput.class);
			if (listener == null) {
				if (isCommonActivitySuspended()) {
					LogUtil.w(CLASS_NAME, "processInputpadOn", "CommonActivity is suspended...");
				} else {
					final CharacterInputCreateExecImpl.CharacterInputData input;
					if (inputpad != null) {
						input = inputpad.getCharacterInputData();
					} else {
						input = new CharacterInputCreateExecImpl.CharacterInputData();
					}
					input.setText(text);
					wrapper.mHandler.post(new IpcListenerInputpadOnTask(wrapper, input));
					LogUtil.out(CLASS_NAME, "processInputpadOn");
				}
			}
		}

		/**
		 * Exact class comparison, so a subclass of the requested class is not found.
		 */
		private synchronized IpcEvent getListener(Class<? extends IpcEvent> clazz) {
			for (IpcEvent registeredListener : mEventList) {
				if (registeredListener.getClass() == clazz) {
					return registeredListener;
				}
			}
			return null;
		}

		private synchronized void processTextChange(String text) {
			IpcServiceWrapper wrapper = IpcServiceWrapper.getInstance();
			IpcEvent listener = getListener(CharacterInput.class);
			if (listener == null) {
				LogUtil.w(CLASS_NAME, "processTextChange", "CharacterInput listener does not exist...");
			} else {
				wrapper.mHandler.post(new IpcListenerInputTextTask(listener, text));
			}
		}

		public synchronized void addListener(IpcEvent listener) {
			mEventList.add(listener);
		}

		public synchronized void removeListener(IpcEvent listener) {
			mEventList.remove(listener);
		}
	}

	/**
	 * Single worker for the callback forms: requests run one at a time in arrival order with 100
	 * ms between them, and each callback runs on this thread right after its request.
	 */
	static class AsyncThread extends Thread {
		private static final int TIME_LAG = 100;
		/**
		 * With CAPACITY 1, at most one request waits while another runs, and reserve drops the
		 * waiting one for a newer one. For example, three quick taps while an earlier request runs
		 * leave only the third to run, and the callbacks of the first two never fire.
		 */
		private static final int CAPACITY = 1;
		private volatile boolean keepRunning;
		private LinkedBlockingQueue<AsyncCallRunnable<?>> queue = new LinkedBlockingQueue<AsyncCallRunnable<?>>();

		private AsyncThread() {
			keepRunning = true;
		}

		/**
		 * The worker blocks in take() until a request arrives. An interrupt while waiting is
		 * logged and the wait starts again, unless die() interrupted it to end the worker.
		 */
		@Override
		public void run() {
			while (keepRunning) {
				AsyncCallRunnable<?> r;
				try {
					r = queue.take();
				} catch (InterruptedException e) {
					LogUtil.e(CLASS_NAME, "run", e, "Failed to take a reserved method.");
					continue;
				}
				// If die was called while the request ran, its callback is skipped and the loop
				// ends.
				r.call();
				if (!keepRunning) {
					break;
				}
				r.callback();
				try {
					// The pause spaces consecutive requests 100 ms apart; an interrupt during it
					// is ignored and the loop condition decides whether to go on.
					sleep(TIME_LAG);
				} catch (InterruptedException e) {
				}
			}
			// Requests still waiting when the loop ends are dropped without their callbacks.
			queue.clear();
		}

		/**
		 * keepRunning is volatile, so the worker sees the change at its next check, and the
		 * interrupt wakes it if it is blocked in take or in the pause.
		 */
		public void die() {
			keepRunning = false;
			interrupt();
		}

		public boolean isGoingOn() {
			return keepRunning && isAlive();
		}

		private void reserve(AsyncCallRunnable<?> reserved) {
			if (queue.size() >= CAPACITY) {
				queue.poll();
				LogUtil.d(CLASS_NAME, "reserve",
				        "Oldest async request reservation is disposed because capacity is filled. capacity: %d",
				        CAPACITY);
			}
			queue.add(reserved);
		}

		/**
		 * Holds one request and its outcome: call stores either the result or the exception, and
		 * result is null whenever exception is set. callback hands both to onAccomplished; a null
		 * callback is allowed and skipped.
		 */
		abstract static class AsyncCallRunnable<T> {
			private T result;
			private IpRemoconException exception;
			private final IpcCmdCallback<T> callback;

			private AsyncCallRunnable(IpcCmdCallback<T> callback) {
				this.callback = callback;
			}

			public void call() {
				try {
					result = sendToService();
					exception = null;
				} catch (IpRemoconException ipre) {
					result = null;
					exception = ipre;
				}
			}

			private void callback() {
				if (callback != null) {
					callback.onAccomplished(result, exception);
				}
			}

			protected abstract T sendToService() throws IpRemoconException;
		}
	}

	/**
	 * Service-level command and parameter pairs. The four-question-mark parameter is the one used
	 * by the read methods sendPowerState, sendMuteState and sendVolume.
	 */
	private enum IpcService_cmd {
		TV_NAME("TVNM", "1   "),
		MODEL_NAME("MNRD", "1   "),
		TV_VERSION("SWVN", "1   "),
		IPC_VERSION("IPPV", "1   "),
		POWER_OFF("RSPW", "2   "),
		POWER_STATE("POWR", "????"),
		MUTE_STATE("MUTE", "????"),
		VOLUME("VOLM", "????"),
		CHANNEL_UP("CHUP", "1   "),
		CHANNEL_DOWN("CHDW", "1   "),
		TV_ICON("GICO", "1   "),
		INDEVICE_CHANNEL("GICL", "1   "),
		PROGRAM_NAME("GPRG", "1   "),
		INTERNET_ACCESS("JURL", ""),
		TEXT_LEFTPOS("JCUR", "1   "),
		TEXT_RIGHTPOS("JCUR", "2   "),
		TEXT_ALLDELETE("JCLR", "0   "),
		TEXT_LEFTDELETE("JCLR", "1   "),
		TEXT_RIGHTDELETE("JCLR", "2   "),
		TEXT_IMPOSSIBLE("JCIO", "0   "),
		TEXT_POSSIBLE("JCIO", "1   "),
		TEXT_SCREENMOVE("JCIO", "2   "),
		TEXT_INPUT("JCIO", ""),
		GET_INPUT_DEV_LIST_XML("GINL", "1   "),
		CHANGE_INPUT_DEVICE("IAVD", ""),
		GET_CH_LIST_XML("GCHL", "1   "),
		GET_CURRENT_INPUT_DEV_XML("GICL", "1   "),
		GET_CURRENT_CH_XML("GICL", "2   "),
		SELECT_TIMER("DM_T", "MSET"),
		INPUT_CLOSE("IRCO", "0283");

		private String command;
		private String commandParam;

		IpcService_cmd(String command, String commandParam) {
			this.command = command;
			this.commandParam = commandParam;
		}

		String getCommand() {
			return command;
		}

		String getCommandParam() {
			return commandParam;
		}
	}

	/**
	 * commandParam goes with IRCO to switch band. channelChangeCommand is the four-char prefix a
	 * channel entry's command starts with, which getFromCommand matches: a command beginning CBSD
	 * gives BS, and null or an unknown prefix gives null.
	 */
	public enum BroadcastType {
		TERRESTRIAL("0289", "CTBD"),
		BS("028A", "CBSD"),
		CS("028B", "CCSD");

		private String commandParam;
		private String channelChangeCommand;

		private BroadcastType(String commandParam, String channelChangeCommand) {
			this.commandParam = commandParam;
			this.channelChangeCommand = channelChangeCommand;
		}

		String getCommand() {
			return "IRCO";
		}

		String getCommandParam() {
			return commandParam;
		}

		String getChannelChangeCommand() {
			return channelChangeCommand;
		}

		public static BroadcastType getFromCommand(String command) {
			if (command != null) {
				for (BroadcastType e : BroadcastType.values()) {
					if (command.startsWith(e.getChannelChangeCommand())) {
						return e;
					}
				}
			}
			return null;
		}
	}

	/**
	 * As in the other IRCO key enums, only the parameter differs between constants and the command
	 * is fixed.
	 */
	public enum ChannelChange {
		CHANNEL_UP("0111"),
		CHANNEL_DOWN("0112");

		private final String commandParam;

		ChannelChange(String commandParam) {
			this.commandParam = commandParam;
		}

		private String getCommand() {
			return "IRCO";
		}

		private String getCommandParam() {
			return commandParam;
		}
	}

	public enum VolumeChange {
		VOLUME_UP("0114"),
		VOLUME_DOWN("0115");

		private final String commandParam;

		VolumeChange(String commandParam) {
			this.commandParam = commandParam;
		}

		private String getCommand() {
			return "IRCO";
		}

		private String getCommandParam() {
			return commandParam;
		}
	}

	public enum DirectionKey {
		KEY_UP("0157"),
		KEY_DOWN("0120"),
		KEY_LEFT("01D7"),
		KEY_RIGHT("01D8"),
		KEY_DECISION("0152");

		private final String commandParam;

		DirectionKey(String commandParam) {
			this.commandParam = commandParam;
		}

		private String getCommand() {
			return "IRCO";
		}

		private String getCommandParam() {
			return commandParam;
		}
	}

	/**
	 * Keys sent as IRCO plus a parameter; the static helpers name the STRT and STOP commands that
	 * take IRCO's place while a key repeats.
	 */
	private enum Rs232c_cmd {
		INPUT_DEVICE("0113"),
		INPUT_DEVICE_1("0132"),
		INPUT_DEVICE_2("0133"),
		INPUT_DEVICE_3("0134"),
		INPUT_DEVICE_4("01D3"),
		INPUT_DEVICE_5("024C"),
		INPUT_DEVICE_6("0292"),
		INPUT_DEVICE_7("0295"),
		INPUT_DEVICE_8("0297"),
		MUTE("0117"),
		VOICE_CHANGE("0118"),
		OHAYO_TIMER("0119"),
		OFF_TIMER("011A"),
		SCREEN("011B"),
		CATV("0121"),
		AV_POSITION("0139"),
		PREVIOUS_SCREEN("0153"),
		STILL("0159"),
		DUAL_SCREEN("015C"),
		MENU("01C4"),
		SCREEN_SIZE("01D5"),
		BACK("01E4"),
		END("01F5"),
		OPERATION_CHANGE("0209"),
		DIRECT_NET("020F"),
		ECO("0237"),
		DIGIT3("025A"),
		DATA_INTEGRATION("025E"),
		PROGRAM_INFO("0299"),
		PROGRAM_LIST("0260"),
		VIDEO_CHANGE("0266"),
		SUBTITLE_CHANGE("0267"),
		TV_DATA("026B"),
		COUNTER_PROGRAM("0275"),
		ILINK("027F"),
		ANALOG("028E"),
		FAVORITE("028F"),
		AQUOS_JP("0293"),
		DIGIT3_CATV("0296"),
		REGULAR_PROGRAM("02AB"),
		CHANGE_3D("02B3"),
		HELP("02B4"),
		IPTV("02B5"),
		ILINK_VOD("02B6"),
		IPSS("02B7"),
		DLNA("02B8"),
		VOD("02B9"),
		HOME("02BB"),
		TOOL("02BC"),
		BRIGHTNESS_3D("02BE"),
		SURROUND_3D("02BF"),
		RECORDER_ON("0B00"),
		FAMILINKPANEL("0B12"),
		OPC("0F03"),
		;

		private static final String IRCO_NORMAL = "IRCO";
		private static final String IRCO_REPEAT_START = "STRT";
		private static final String IRCO_REPEAT_STOP = "STOP";

		private String commandParam;

		Rs232c_cmd(String commandParam) {
			this.commandParam = commandParam;
		}

		String getCommand() {
			return IRCO_NORMAL;
		}

		/**
		 * Only IRCO is swapped for STRT by setCommandStartRepeating; any other command passes
		 * through unchanged.
		 */
		static boolean isNormalCommand(String command) {
			return IRCO_NORMAL.equals(command);
		}

		static String getStartCommand() {
			return IRCO_REPEAT_START;
		}

		static String getStopCommand() {
			return IRCO_REPEAT_STOP;
		}

		String getCommandParam() {
			return commandParam;
		}
	}

	public enum NumberKey {
		KEY_1("024E", 1),
		KEY_2("024F", 2),
		KEY_3("0250", 3),
		KEY_4("0251", 4),
		KEY_5("0252", 5),
		KEY_6("0253", 6),
		KEY_7("0254", 7),
		KEY_8("0255", 8),
		KEY_9("0256", 9),
		KEY_10("0257", 10),
		KEY_11("0258", 11),
		KEY_12("0259", 12);

		private static final NumberKey[] KEYS;

		private int value;
		private final String commandParam;

		NumberKey(String commandParam, int value) {
			this.commandParam = commandParam;
			this.value = value;
		}

		private String getCommand() {
			return "IRCO";
		}

		private String getCommandParam() {
			return commandParam;
		}

		/**
		 * KEYS has one slot more than the largest key value, 13 here, with slot 0 left null.
		 * getNumberKeyEnum(5) gives KEY_5, while 0, 13 or -1 give null.
		 */
		public static NumberKey getNumberKeyEnum(int value) {
			return value >= 0 && value < KEYS.length ? KEYS[value] : null;
		}

		// lookup table indexed by key number
		static {
			NumberKey[] keys = NumberKey.values();
			int max = 0;
			for (int i = 0; i != keys.length; ++i)
				max = Math.max(max, keys[i].value);

			NumberKey[] k = new NumberKey[max + 1];
			for (int i = 0; i != keys.length; ++i)
				k[keys[i].value] = keys[i];

			KEYS = k;
		}
	}

	/**
	 * This and the following device operation enums carry both command and parameter because some
	 * entries use KEY_ instead of IRCO; those go out through setCommand unchanged.
	 */
	public enum FamilinkOpration {
		PLAY("IRCO", "0B01"),
		HALT("IRCO", "0B02"),
		REWIND("IRCO", "0B03"),
		FORWARD("IRCO", "0B04"),
		REC("IRCO", "0B05"),
		HALT_REC("IRCO", "0B06"),
		SWITCH_MEDIA("IRCO", "0B0E"),
		REC_LIST("IRCO", "0B0F");

		private final String command;
		private final String commandParam;

		FamilinkOpration(String command, String commandParam) {
			this.command = command;
			this.commandParam = commandParam;
		}

		private String getCommand() {
			return command;
		}

		private String getCommandParam() {
			return commandParam;
		}
	}

	public enum BDOperation {
		INPUT_DEVICE("IRCO", "0B16"),
		FAMILINKPANEL("IRCO", "0B12"),
		AV_MENU("IRCO", "0FB6"),
		REC_LIST("IRCO", "0FAD"),
		REWIND("IRCO", "0FA4"),
		PLAY("IRCO", "0FA7"),
		FORWARD("IRCO", "0FA8"),
		SKIP_LEFT("IRCO", "0FB1"),
		STOP("IRCO", "0FA5"),
		SKIP_RIGHT("IRCO", "0FB2"),
		REWIND_10_SEC("IRCO", "0FAF"),
		HALT("IRCO", "0FA6"),
		FORWARD_30_SEC("IRCO", "0FB0"),
		CAPTURE("KEY_", "FREC"),
		HALT_REC("KEY_", "FRSP"),
		BD_STATE("IRCO", "0FB3"),
		EJECT("IRCO", "0FB4");

		private final String command;
		private final String commandParam;

		BDOperation(String command, String commandParam) {
			this.command = command;
			this.commandParam = commandParam;
		}

		private String getCommand() {
			return command;
		}

		private String getCommandParam() {
			return commandParam;
		}
	}

	public enum RecorderOperation {
		RECORDER_ON("IRCO", "0B00"),
		INPUT_DEVICE("IRCO", "0B16"),
		FAMILINKPANEL("IRCO", "0B12"),
		PROGRAM_LIST("KEY_", "FEPG"),
		REC_LIST("IRCO", "0FAD"),
		REWIND("IRCO", "0FA4"),
		PLAY("IRCO", "0FA7"),
		FORWARD("IRCO", "0FA8"),
		SKIP_LEFT("IRCO", "0FB1"),
		STOP("IRCO", "0FA5"),
		SKIP_RIGHT("IRCO", "0FB2"),
		REWIND_10_SEC("IRCO", "0FAF"),
		HALT("IRCO", "0FA6"),
		FORWARD_30_SEC("IRCO", "0FB0"),
		REC_QUALITY("KEY_", "FRPQ"),
		CAPTURE("KEY_", "FREC"),
		HALT_REC("KEY_", "FRSP");

		private final String command;
		private final String commandParam;

		RecorderOperation(String command, String commandParam) {
			this.command = command;
			this.commandParam = commandParam;
		}

		private String getCommand() {
			return command;
		}

		private String getCommandParam() {
			return commandParam;
		}
	}

	public enum PlayerOperation {
		RECORDER_ON("IRCO", "0B00"),
		INPUT_DEVICE("IRCO", "0B16"),
		FAMILINKPANEL("IRCO", "0B12"),
		REWIND("IRCO", "0FA4"),
		PLAY("IRCO", "0FA7"),
		FORWARD("IRCO", "0FA8"),
		SKIP_LEFT("IRCO", "0FB1"),
		STOP("IRCO", "0FA5"),
		SKIP_RIGHT("IRCO", "0FB2"),
		REWIND_10_SEC("IRCO", "0FAF"),
		HALT("IRCO", "0FA6"),
		FORWARD_30_SEC("IRCO", "0FB0");

		private final String command;
		private final String commandParam;

		PlayerOperation(String command, String commandParam) {
			this.command = command;
			this.commandParam = commandParam;
		}

		private String getCommand() {
			return command;
		}

		private String getCommandParam() {
			return commandParam;
		}

	}

	public enum MobileOperation {
		RECORDER_ON("IRCO", "0B00"),
		INPUT_DEVICE("IRCO", "0B16"),
		FAMILINKPANEL("IRCO", "0B12"),
		REWIND("IRCO", "0FA4"),
		PLAY("IRCO", "0FA7"),
		FORWARD("IRCO", "0FA8"),
		SKIP_LEFT("IRCO", "0FB1"),
		STOP("IRCO", "0FA5"),
		SKIP_RIGHT("IRCO", "0FB2"),
		HALT("IRCO", "0FA6");

		private final String command;
		private final String commandParam;

		MobileOperation(String command, String commandParam) {
			this.command = command;
			this.commandParam = commandParam;
		}

		private String getCommand() {
			return command;
		}

		private String getCommandParam() {
			return commandParam;
		}
	}

	public enum ColorKey {
		KEY_BLUE("0280"),
		KEY_RED("0281"),
		KEY_GREEN("0282"),
		KEY_YELLOW("0283");

		private String commandParam;

		ColorKey(String commandParam) {
			this.commandParam = commandParam;
		}

		String getCommand() {
			return "IRCO";
		}

		String getCommandParam() {
			return commandParam;
		}
	}

	/**
	 * Matches by prefix, so ON_number or ON_all give ON and OFF gives OFF; null or any other text
	 * gives null.
	 */
	enum InputpadStatus {
		ON("ON"),
		OFF("OFF");

		private String value;

		InputpadStatus(String value) {
			this.value = value;
		}

		static InputpadStatus get(String value) {
			if (value != null) {
				for (InputpadStatus e : InputpadStatus.values()) {
					if (value.startsWith(e.value)) {
						return e;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Each rule pairs an event value with a pattern compiled once, when the enum loads. Every
	 * pattern requires at least one char, so empty text matches none. \Q..\E makes the punctuation
	 * literal inside the class, and a space is also allowed. ALL takes line breaks too (a box's text).
	 */
	public enum InputRule {
		ALL("ON_all", "(?s).+"),
		NUMBER("ON_number", "[0-9]+"),
		ALPHA("ON_alphabet", "[A-Za-z\\Q./@,;:_-\\$%&#+*=|~\"'`[](){}<>?!\\E ]+"),
		HANKAKU("ON_hankaku", "[A-Za-z0-9\\Q./@,;:_-\\$%&#+*=|~\"'`[](){}<>?!\\E ]+"),
		HIRAGANA("ON_hiragana",
		        "[\u3041-\u309e\u30fc\u3002\uff0e\uff0f\uff20\u30fb\u3001\uff1b\uff1a\uff3f\uffe5\uff0d\uff04\uff05\uff06\uff03\uff0b\uff0a\uff1d\uff5c\uffe3\uff5e\u201d\u2019\u2018\uff3e\uff08\uff09\uff1c\uff1e\u300c\u300d\uff5b\uff5d\uff1f\uff01\u309c\u201c\u309b\u3000]+"),
		KATAKANA("ON_katakana",
		        "[\u30a1-\u30f6\u30fc\u3002\uff0e\uff0f\uff20\u30fb\u3001\uff1b\uff1a\uff3f\uffe5\uff0d\uff04\uff05\uff06\uff03\uff0b\uff0a\uff1d\uff5c\uffe3\uff5e\u201d\u2019\u2018\uff3e\uff08\uff09\uff1c\uff1e\u300c\u300d\uff5b\uff5d\uff1f\uff01\u309c\u201c\u309b\u3000]+"),
		ZENKAKU("ON_zenkaku",
		        "[\u3041-\u309e\u30a1-\u30f6\u30fc\uff21-\uff3a\uff41-\uff5a\uff10-\uff19\u4e00-\u9fa0\u3002\uff0e\uff0f\uff20\u30fb\u3001\uff1b\uff1a\uff3f\uffe5\uff0d\uff04\uff05\uff06\uff03\uff0b\uff0a\uff1d\uff5c\uffe3\uff5e\u201d\u2019\u2018\uff3e\uff08\uff09\uff1c\uff1e\u300c\u300d\uff5b\uff5d\uff1f\uff01\u309c\u201c\u309b\u3000]+"),
		HEX("ON_hex", "[0-9a-f:]+");

		private String value;
		private Pattern pattern;

		private InputRule(String value, String pattern) {
			this.value = value;
			this.pattern = Pattern.compile(pattern);
		}

		/**
		 * Case-insensitive exact match on the event value, so on_NUMBER gives NUMBER; no match,
		 * null included, gives null.
		 */
		static InputRule get(String value) {
			for (InputRule e : InputRule.values()) {
				if (e.value.equalsIgnoreCase(value)) {
					return e;
				}
			}
			return null;
		}

		String getValue() {
			return value;
		}

		public Pattern getPattern() {
			return pattern;
		}
	}

	/**
	 * length is a byte limit checked by canSend: EPG and RecList searches take up to 40 bytes, VOD
	 * and Web up to 256.
	 */
	public enum SearchTarget {
		PROGRAM_LIST("EPG", 40),
		REC_TITLE("RecList", 40),
		VOD_TITLE("VOD", 256),
		INTERNET("Web", 256);

		private String searchString;

		private int length;

		private SearchTarget(String searchString, int length) {
			this.searchString = searchString;
			this.length = length;
		}

		String getString() {
			return searchString;
		}

		/**
		 * A negative count from GeneralUtil.getByteLen is refused, so 41 bytes for PROGRAM_LIST
		 * and a text that cannot be counted both fail.
		 */
		private boolean canSend(String text) {
			int byteLen = GeneralUtil.getByteLen(text);
			return byteLen >= 0 && length >= byteLen;
		}
	}

	/**
	 * get is a case-insensitive exact match; notifyEventInfo handles an X_UpdateInfo value with no
	 * match as a text change.
	 */
	public enum UpdateInfo {
		CHANNEL_LIST("ChList"),
		INPUT_LIST("InputList");

		private String value;

		private UpdateInfo(String value) {
			this.value = value;
		}

		String getValue() {
			return value;
		}

		static UpdateInfo get(String value) {
			for (UpdateInfo e : UpdateInfo.values()) {
				if (e.value.equalsIgnoreCase(value)) {
					return e;
				}
			}
			return null;
		}
	}

	/**
	 * valueInXml is the reply form read by sendPowerState, 0 or 1, and valueInEvent the
	 * X_PowerStatus event form, ON or OFF; the command pair sets the state with POWR and the
	 * padded digit.
	 */
	public enum PowerState {
		ON("POWR", "1   ", "1", "ON"),
		OFF("POWR", "0   ", "0", "OFF");

		private final String command;
		private final String commandParam;

		private final String valueInXml;
		private final String valueInEvent;

		PowerState(String command, String commandParam, String valueInXml, String valueInEvent) {
			this.command = command;
			this.commandParam = commandParam;
			this.valueInXml = valueInXml;
			this.valueInEvent = valueInEvent;
		}

		String getValueInXml() {
			return valueInXml;
		}

		String getValueInEvent() {
			return valueInEvent;
		}

		private String getCommand() {
			return command;
		}

		private String getCommandParam() {
			return commandParam;
		}

		static PowerState getFromXmlValue(String value) {
			for (PowerState e : PowerState.values()) {
				if (e.valueInXml.equalsIgnoreCase(value)) {
					return e;
				}
			}
			return null;
		}

		static PowerState getFromEventValue(String value) {
			for (PowerState e : PowerState.values()) {
				if (e.valueInEvent.equalsIgnoreCase(value)) {
					return e;
				}
			}
			return null;
		}
	}

	/**
	 * ON and OFF are set through different commands, IRCO with a parameter and MUTE with 2. value
	 * is the event-style name, while sendMuteState reads replies as 1 or 2.
	 */
	public enum MuteState {
		ON("IRCO", "0117", "ON"),
		OFF("MUTE", "2   ", "OFF");

		private final String command;
		private final String commandParam;

		private final String value;

		MuteState(String command, String commandParam, String value) {
			this.command = command;
			this.commandParam = commandParam;
			this.value = value;
		}

		private String getCommand() {
			return command;
		}

		private String getCommandParam() {
			return commandParam;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Pairs each X_AppStatus value with an input panel type; get is a case-insensitive exact match
	 * and returns null for unknown values.
	 */
	public enum AppState {
		NORMAL("Cross", InputDevice.PanelType.OTHER),
		FAMILINK1("Familink1", InputDevice.PanelType.RECORDER),
		FAMILINK2("Familink2", InputDevice.PanelType.USB_HDD),
		FAMILINK3("Familink3", InputDevice.PanelType.VOD),
		FAMILINK4("Familink4", InputDevice.PanelType.K_TAI);

		private String value;
		private InputDevice.PanelType panelType;

		AppState(String value, InputDevice.PanelType panelType) {
			this.value = value;
			this.panelType = panelType;
		}

		static AppState get(String value) {
			for (AppState e : AppState.values()) {
				if (e.value.equalsIgnoreCase(value)) {
					return e;
				}
			}
			return null;
		}

		String getValue() {
			return value;
		}

		public InputDevice.PanelType getPanelType() {
			return panelType;
		}

		public static String getKey() {
			return "AppState";
		}
	}

	/**
	 * Builds fallback inputs 1 to 8 whose commands are IRCO plus the same parameters as
	 * Rs232c_cmd.INPUT_DEVICE_1 to INPUT_DEVICE_8; any other number leaves Command null. A device
	 * that InputDevice rejects is logged and returned as null.
	 */
	private static class InputDeviceOnFailGetter implements InputDeviceList.DefaultInputDeviceGetter {
		private static final String CLASS_NAME = LogUtil.getClassName(InputDeviceOnFailGetter.class);

		private static final HashMap<Integer, String> COMMAND;
		static {
			HashMap<Integer, String> map = new HashMap<Integer, String>();
			map.put(1, "IRCO0132");
			map.put(2, "IRCO0133");
			map.put(3, "IRCO0134");
			map.put(4, "IRCO01D3");
			map.put(5, "IRCO024C");
			map.put(6, "IRCO0292");
			map.put(7, "IRCO0295");
			map.put(8, "IRCO0297");
			COMMAND = map;
		}

		@Override
		public InputDevice get(int number) {
			HashMap<String, String> content = new HashMap<String, String>();

			content.put("Panel", "");
			content.put("Number", Integer.toString(number));
			content.put("Switch", "no");
			content.put("Command", InputDeviceOnFailGetter.COMMAND.get(number));
			InputDevice dev = null;
			try {
				dev = new InputDevice(content);
			} catch (IpRemoconException e) {
				LogUtil.e(CLASS_NAME, "get", e, "Error occured while creating a dummy input device info.");
			}
			return dev;
		}
	}

	/**
	 * Builds the TV entry for slot 0, ignoring number; its label is read from resources through
	 * the wrapper's context, which must be set. Its command ITVD   0 keeps the eight-char shape
	 * that sendInputDeviceChange splits.
	 */
	private static class InputDeviceTvGetter implements InputDeviceList.DefaultInputDeviceGetter {
		private final IpcServiceWrapper service;

		private InputDeviceTvGetter(IpcServiceWrapper service) {
			this.service = service;
		}

		@Override
		public InputDevice get(int number) {
			String label = service.context.getString(R.string.TV);
			HashMap<String, String> content = new HashMap<String, String>();
			content.put("Number", "");
			content.put("Skip", "no");
			content.put("Switch", "yes");
			content.put("Name", label);
			content.put("Command", "ITVD   0");
			InputDevice tv = null;
			try {
				tv = new InputDevice(content);
			} catch (IpRemoconException e) {
				LogUtil.e(CLASS_NAME, "InputDeviceTvGetter.get", "setCommand err");
			}
			return tv;
		}
	}

	/**
	 * The obtainers adapt getTvInformation to the XmlObtainer interfaces of the list readers: each
	 * asks for one named document for the default device and returns the output string, which may
	 * be null.
	 */
	private static class InputDeviceXmlObtainer implements InputDeviceList.XmlObtainer {
		private final IpcServiceWrapper service;

		private InputDeviceXmlObtainer(IpcServiceWrapper service) {
			this.service = service;
		}

		@Override
		public String obtain() throws IpRemoconException {
			return service.getTvInformation(IpcServiceWrapper.TV_STATUS_INPUT_LIST).getOutputString();
		}
	}

	private static class CurrentInputDeviceXmlObtainer implements CurrentInputDevice.XmlObtainer {
		private final IpcServiceWrapper service;

		private CurrentInputDeviceXmlObtainer(IpcServiceWrapper service) {
			this.service = service;
		}

		@Override
		public String obtain() throws IpRemoconException {
			return service.getTvInformation(IpcServiceWrapper.TV_STATUS_CURRENT_INPUT).getOutputString();
		}
	}

	private static class CurrentChannelInfoXmlObtainer implements CurrentChannelInfo.XmlObtainer {
		private final IpcServiceWrapper service;

		private CurrentChannelInfoXmlObtainer(IpcServiceWrapper service) {
			this.service = service;
		}

		@Override
		public String obtain() throws IpRemoconException {
			return service.getTvInformation(IpcServiceWrapper.TV_STATUS_CURRENT_CH).getOutputString();
		}
	}

	/**
	 * Picks the request name by band; a null band returns null without calling the service.
	 */
	private static class TDChannelInfoXmlObtainer implements ChannelInfoList.XmlObtainer {
		private final IpcServiceWrapper service;

		private TDChannelInfoXmlObtainer(IpcServiceWrapper service) {
			this.service = service;
		}

		@Override
		public String obtain(BroadcastType broadcastType) throws IpRemoconException {
			String xml = null;
			if (broadcastType == BroadcastType.TERRESTRIAL) {
				xml = service.getTvInformation(IpcServiceWrapper.TV_STATUS_TD_CH_LIST).getOutputString();
			} else if (broadcastType == BroadcastType.BS) {
				xml = service.getTvInformation(IpcServiceWrapper.TV_STATUS_BS_CH_LIST).getOutputString();
			} else if (broadcastType == BroadcastType.CS) {
				xml = service.getTvInformation(IpcServiceWrapper.TV_STATUS_CS_CH_LIST).getOutputString();
			}
			return xml;
		}
	}


	/**
	 * The one obtainer that can target a chosen device; its one-argument constructor falls back to
	 * the default device with no credentials.
	 */
	private static class TvInfoObtainer implements TvInfoReader.XmlObtainer {
		private final IpcServiceWrapper service;
		private final long deviceId;
		private final String id;
		private final String passcode;

		private TvInfoObtainer(IpcServiceWrapper service) {
			this(service, IpcServiceWrapper.IPCS_DEFAULT_DEVICE, IpcServiceWrapper.IPCS_DEFAULT_AUTHID,
			        IpcServiceWrapper.IPCS_DEFAULT_AUTHPASS);
		}

		private TvInfoObtainer(IpcServiceWrapper service, long deviceId, String id, String passcode) {
			this.service = service;
			this.deviceId = deviceId;
			this.id = id;
			this.passcode = passcode;
		}

		@Override
		public String obtain() throws IpRemoconException {
			return service.getTvInformation(TV_STATUS_TV_INFO, this.deviceId, this.id, this.passcode)
			        .getOutputString();
		}
	}

}
