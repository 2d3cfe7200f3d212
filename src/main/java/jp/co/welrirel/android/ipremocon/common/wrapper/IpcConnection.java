package jp.co.welrirel.android.ipremocon.common.wrapper;

/**
 * ipcの接続状況が変化した際に通知する。
 */
public interface IpcConnection{

	/**
	 * <pre>
	 *  IPCの接続を通知します。
	 * </pre>
	 * @param first 初回の接続か否か
	 */
    public void onIpcConnected( final boolean first );
    
    /**
     * <pre>
     *  IPCの切断を通知します。
     * </pre>
     */
    public void onIpcDisconnected();
}
