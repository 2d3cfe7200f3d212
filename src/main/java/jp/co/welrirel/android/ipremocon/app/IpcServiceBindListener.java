package jp.co.welrirel.android.ipremocon.app;

/**
 * IP Control Service のバインドコールバック
 */
public interface IpcServiceBindListener {

    /**
     * サービス接続コールバック
     * 
     * @param successful
     *          true:接続成功、false:接続失敗
     */
    void onConnected(boolean successful);

    /**
     * サービス切断コールバック
     */
    void onDisconnected();
}
