package jp.co.welrirel.android.ipremocon.app;

import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;

/**
 * IP Control Service をバインドするためのインターフェース
 */
public interface IpcServiceBinder {

    /**
     * サービスのバインドを行う
     * 
     * @param listener
     *            サービスをバインドするリスナー
     * @throws IpRemoconException 例外 
     */
    void bindService(IpcServiceBindListener listener) throws IpRemoconException;

    /**
     * サービスのアンバインドを行う
     */
    void unbindService(IpcServiceBindListener listener);
}
