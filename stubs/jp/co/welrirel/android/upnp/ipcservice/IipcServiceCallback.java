/*
 * Stand-in for the callback interface of the phone's IP-control service (another maker's program).
 * Only the members that the app's IpcServiceWrapper implements; local to one process.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IipcServiceCallback extends IInterface {

    void notifyCompleteRefreshDeviceList(List<IpcDeviceInfo> deviceList) throws RemoteException;

    void notifyEventInfo(IpcEventInfo eventInfo) throws RemoteException;

    /** Base of a callback implementation. */
    abstract class Stub extends Binder implements IipcServiceCallback {
        /**
         * Unlike an AIDL-generated Stub, this one has no asInterface or onTransact, so only local
         * calls reach it.
         */
        public Stub() {
            attachInterface(this, IipcServiceCallback.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
