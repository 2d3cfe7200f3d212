/*
 * Stand-in for the interface of the phone's IP-control service (another maker's program, not to be
 * had here). It holds only the members that the app's IpcServiceWrapper calls. The binder works
 * inside one process only: asInterface hands back the local object that the service's onBind gave.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IipcService extends IInterface {

    int enableIpc() throws RemoteException;

    int disableIpc() throws RemoteException;

    boolean isEnableIpc() throws RemoteException;

    int refreshDeviceList() throws RemoteException;

    int getDeviceList(List<IpcDeviceInfo> list) throws RemoteException;

    long getDefaultDevice(IpcOutputResult id, IpcOutputResult passcode) throws RemoteException;

    int setDefaultDevice(long deviceId, String id, String passcode) throws RemoteException;

    int deleteMailDefaultDevice(long deviceId) throws RemoteException;

    int setMailDefaultDevice(long deviceId, String id, String passcode) throws RemoteException;

    int checkCertification(long deviceId, String id, String passcode, IpcOutputResult result)
            throws RemoteException;

    int setInputText(String text, long deviceId, String id, String passcode, IpcOutputResult result)
            throws RemoteException;

    int setDeviceName(String name, long deviceId, String id, String passcode, IpcOutputResult result)
            throws RemoteException;

    void addListener(IipcServiceCallback callback) throws RemoteException;

    void removeListener(IipcServiceCallback callback) throws RemoteException;

    int sendURL(String url, String displayForm, long deviceId, String id, String passcode,
            IpcOutputResult result) throws RemoteException;

    int getTvInformation(String request, long deviceId, String id, String passcode, IpcOutputResult result)
            throws RemoteException;

    int setSearchText(String text, String target, long deviceId, String id, String passcode,
            IpcOutputResult result) throws RemoteException;

    boolean getIpLinkStatus() throws RemoteException;

    int setIpLinkStatus(boolean status) throws RemoteException;

    int setRemoteControlCommand(String command, String param, long deviceId, String id, String passcode,
            IpcOutputResult result) throws RemoteException;

    /** Base of a service implementation; the binder that onBind returns. */
    abstract class Stub extends Binder implements IipcService {
        private static final String DESCRIPTOR = IipcService.class.getName();

        /**
         * No onTransact is overridden, so transactions from another process reach none of these
         * methods, unlike an AIDL-generated Stub.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * asInterface only asks queryLocalInterface, so a binder from another process gives null
         * in this stub, unlike an AIDL-generated Stub, which wraps such a binder in a proxy.
         */
        public static IipcService asInterface(IBinder binder) {
            return binder == null ? null : (IipcService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
