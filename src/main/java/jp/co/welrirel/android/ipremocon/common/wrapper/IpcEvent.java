package jp.co.welrirel.android.ipremocon.common.wrapper;

import java.util.List;

/**
 * IPCより取得したイベント情報を処理するインターフェース。
 *
 */
public interface IpcEvent{

	/**
	 * <pre>
	 * デバイス情報リストの更新完了をユーザーが認知するためのメソッド。
	 * </pre>
	 * @param deviceList デバイス情報リスト
	 */
	public void notifyCompleteRefreshDeviceList(List<DeviceInfo> deviceList);

	/**
	 * <pre>
	 * IPCから受け取ったPowerステータスイベントを元に処理する通知メソッド。
	 * </pre>
	 * 
	 * @param state パワーステート
	 */
	public void notifyPowerState( final IpcServiceWrapper.PowerState state );
	
	/**
	 * <PRE>
	 * IPCから受け取ったAppステータスイベントを元に処理する通知メソッド。
	 * </PRE>
	 * 
	 * @param state Appステータス。
	 */
	public void notifyAppState( final IpcServiceWrapper.AppState state );
	
	/**
	 * <pre>
	 * IPCから受け取った文字展開ステータスイベントを元に処理する通知メソッド。
	 * </pre>
	 */
	public void notifyInputpadOff();
	
	/**
	 * <PRE>
	 * IPCから受け取った更新情報ステータスイベントを元に処理する通知メソッド。
	 * </PRE>
	 * 
	 * @param state 更新情報。
	 */
	public void notifyUpdateInfo( final IpcServiceWrapper.UpdateInfo state );

	/**
	 * InputTextChange 通知を IPCから受け取った時に処理する通知メソッド。
	 * 
	 * @param eventValue 通知されたテキスト
	 */
	public void notifyInputTextChange( final String eventValue );
}
