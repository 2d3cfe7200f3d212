package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;

/**
 * Action実行クラス
 * <p>
 * 基本的な動作<br>
 *    {@link public void check(IpRemoconApp mediator, Activity rootActivity)}により、アクションの実行チェックを行う。<br>
 *    OKの場合{@link public void execute(IpRemoconApp mediator, Activity rootActivity)}を実行。<br>
 *    NGの場合、{@link public void followup(IpRemoconException e)}を実行。<br>
 *   <br>
 *   <br>
 *    execute()の実行後について<br>
 *    {@link public void followup()}を実行。<br>
 *    アプリのステータスを変更する場合、ここで行う。<br>
 *    戻り値を必要とするアクションは戻り値はこのクラスの中のプロパティで保持しておく。<br>
 *        @see public Object getResult();<br>
 */
public abstract class ActionExec {
	/**
	 * チェック処理メソッド
	 * 実行するアクションの前処理を行う
	 *
	 * @param mediator
	 *            シングルトンのIpRemoconApp
	 * */
	public void check(
		IpRemoconApp mediator ,
		Activity rootActivity
		)
		  throws IpRemoconException
	{
	}

	/**
	 * データ格納メソッド
	 * アクションに渡すデータを保持する
	 *
	 * @param data
	 *            格納するデータ
	 * */
	public void newDataStore(
			Object data
	)
	{

	}

	/**
	 * 戻り値
	 *  */
	private IpRemoconException e = null;

	/**
	 * 後処理
	 * アプリのステータスの更新などを行う。
	 *
	 * */
	public void followup()
	{

	}

	/**
	 * followupメソッド.
	 *
	 * @param e
	 *            IpRemoconException
	 */
	public final void followup(IpRemoconException e) {
		// The exception is stored before the hook runs, so an override of followup() can read it
		// through getResult().
		this.e = e;
		followup();
	}

	/**
	 * アクション実行メソッド
	 *
	 * @param rootActivity
	 *            ルートアクティビティ
	 * @param mediator
	 *            シングルトンのIpRemoconApp
	 * */
	abstract public void execute(IpRemoconApp mediator, Activity rootActivity)
			throws IpRemoconException;

	/**
	 * getResultメソッド.
	 *
	 * @return IpRemoconException
	 *            IpRemoconException
	 */
	public Object getResult() {
		// This returns the exception last passed to followup(IpRemoconException), or null if none
		// was.
		return this.e;
	}

	/**
	 * 効果音の取得
	 * @return true:鳴動する, false:無音、消音
	 */
	public Boolean isSound() {
		// Defaults to true; subclasses that need false override it, and the same applies to
		// vibration and power below.
		return true;
	}

	/**
	 * バイブレーションの取得
	 * @return true:振動する, false:振動しない
	 */
	public Boolean isVibration() {
		return true;
	}

	/**
	 * アクション毎の電源処理の制御の取得
	 * @return true:電源ON要求, false:電源OFF要求
	 */
	public Boolean isPowerOffAction() {
		return true;
	}

	@Override
	public String toString() {
		// This reports the concrete subclass name, not ActionExec.
		return getClass().getSimpleName();
	}
}
