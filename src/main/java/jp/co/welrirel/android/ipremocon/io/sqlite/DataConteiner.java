package jp.co.welrirel.android.ipremocon.io.sqlite;

/**
 *
 *
 * ＜概要＞
 * タイトル：DataConteiner
 * 機能　　：IPリモコン情報のコンテナを管理する。
 *
 */
public class DataConteiner {

	/**アクセス結果ステータス*/
	public static final int SQL_COMPLETE = 0;
	/**アクセス結果ステータス*/
	public static final int SQL_ERROR = 1;

	/** デバイスID*/
	private String[] mDeviceId = null;
	/** デバイス名*/
	private String[] mFriendryName = null;
	/** 検索回数*/
	private String[] mSearchCount = null;
	/** デリートフラグ*/
	private String[] mDeleteFlag = null;
	/** アクセス結果ステータス*/
	private int mStatus = SQL_COMPLETE;

	/**
	 * デバイスIDをセットする
	 *
	 * @param dev_Id
	 *            デバイスID
	 */
	public void setDeviceId(String[] dev_Id) {
		// This stores the caller's array itself, not a copy. The four arrays are parallel: entry i
		// of each describes the same device.
		mDeviceId = dev_Id;
	}

	/**
	 * デバイス名をセットする
	 *
	 * @param dispName
	 *            デバイス名
	 */
	public void setFriendlyName(String[] dispName) {
		mFriendryName = dispName;
	}

	/**
	 * 検索回数を設定する
	 *
	 * @param search_count
	 *            検索回数
	 */
	public void setIpSearchCount(String[] search_count) {
		mSearchCount = search_count;
	}

	/**
	 * デリートフラグを設定する
	 *
	 * @param delete_flag
	 *            デリートフラグ
	 */
	public void setDeleteFlag(String[] delete_flag) {
		mDeleteFlag = delete_flag;
	}

	/**
	 * DeviceIdを取得する
	 *
	 * @return デバイスID
	 */
	public String[] getDeviceId() {
		// This is null when nothing was set or after a read that found no rows.
		return mDeviceId;
	}

	/**
	 * デバイス名を取得する
	 *
	 * @return デバイス名
	 */
	public String[] getFriendlyName() {
		return mFriendryName;
	}

	/**
	 * 検索回数を取得する
	 *
	 * @return 検索回数
	 */
	public String[] getSearchCount() {
		return mSearchCount;
	}

	/**
	 * デリートフラグを取得する
	 *
	 * @return デリートフラグ
	 */
	public String[] getDeleteFlag() {
		return mDeleteFlag;
	}

	/**
	 * アクセス結果ステータスを取得する
	 *
	 * @return アクセス結果ステータス
	 */
	public int getCompleteStatus() {
		return mStatus;
	}

	/**
	 * アクセス結果ステータスを設定する
	 *
	 * @param status
	 *            アクセス結果ステータス
	 */
	public void setCompleteStatus(int status) {
		mStatus = status;
	}

	/**
	 * コンテンツ情報初期化
	 */
	public void initializeConteiner() {
		// This returns the container to its constructed state: all arrays null and status
		// SQL_COMPLETE.
		mDeviceId = null;
		mFriendryName = null;
		mSearchCount = null;
		mDeleteFlag = null;
		mStatus = SQL_COMPLETE;
	}
}
