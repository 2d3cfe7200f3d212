package jp.co.welrirel.android.ipremocon.common.wrapper;

import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;

/**
 * エラーなどを伝えるコールバック屋。
 *
 */
public interface IpcCmdCallback<V>{

	/**
	 * <pre>
	 * 構成タスクの実行が完了した際、あるいは実行が例外だった際に呼ばれる。
	 * 戻り値があれば与えられる。
	 * </pre>
	 *
	 * @param value 与えられた場合の戻り値
	 * @param error 例外が存在しない場合はnull
	 */
	public void onAccomplished( V value, IpRemoconException error );
}
