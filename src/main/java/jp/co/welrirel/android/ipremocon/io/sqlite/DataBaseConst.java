package jp.co.welrirel.android.ipremocon.io.sqlite;

/**
 *
 * 【 Class Overview 】
 * ＜概要＞
 * タイトル：DataBaseConst
 * 機能　　：データベースアクセス定数を管理する。
 *
 */
public final class DataBaseConst {
	//テーブル選択用定数
	/**IPリモコンテーブル*/
	public static final int IP_REMOCON_TABLE_NUM = 0;

	/**チェックボックスON*/
	public static final int SELECT_FLG_ON = 1;
	/**チェックボックスOFF*/
	public static final int SELECT_FLG_OFF = 0;

	//データベース基本情報
	/**DB名*/
	public static final String DATABASE_NAME = "IPREMOCON.db";
	/**DBバージョン*/
	public static final int DATABASE_VERSION = 1;

	//テーブル名
	/**IPリモコンテーブル*/
	public static final String IP_REMOCON_TABLE = "T_IP_REMOCON";

	//カラム名
	/** デバイスID*/
	public static final String DEVIDE_ID = "DEVICE_ID";
	/** デバイス名*/
	public static final String FRIENDRY_NAME = "FRIENDRY_NAME";
	/** 検索回数*/
	public static final String SEARCH_COUNT = "SEARCH_COUNT";
	/** デリートフラグ*/
	public static final String DELETE_FLAG = "DELETE_FLAG";

	//カラムINDEX
	/** デバイスID*/
	public static final int COLUMN_DEVICE_ID = 0;
	/** デバイス名*/
	public static final int COLUMN_FRIENDRY_NAME = 1;
	/** 検索回数*/
	public static final int COLUMN_SEARCH_COUNT = 2;
	/** デリートフラグ*/
	public static final int COLUMN_DELETE_FLAG = 3;

	// 文字列型カラム定義
	/** テキストタイプ*/
	private static final String TEXT = " TEXT ";

	/**IPリモコンテーブル作成*/
	public static final String CREATE_IPCONTROL_TABLE = "create table " + IP_REMOCON_TABLE + "(" + DEVIDE_ID + TEXT +
																		"primary key," + FRIENDRY_NAME + TEXT + "," +
																		SEARCH_COUNT + TEXT + "," + DELETE_FLAG + TEXT + ")";

	/** テーブル作成SQL*/
	public static final String[] CREATE_TABLES = {CREATE_IPCONTROL_TABLE,
																							     };

	//テーブル削除
	/**IPリモコンテーブル削除*/
	public static final String DROP_IP_REMOCON_TABLE = "DROP TABLE IF EXISTS " +
																  IP_REMOCON_TABLE + ";";

	/** テーブル削除SQL*/
	public static final String[] DROP_TABLES = {	DROP_IP_REMOCON_TABLE,
																								};

	// テーブルINSERT文
	/**IPリモコンテーブル*/
	public static final String INSERT_IP_REMOCON = "INSERT INTO " + IP_REMOCON_TABLE +
	                                       					" (" + DEVIDE_ID +
																				","+ FRIENDRY_NAME +
	                                       					 ","+ SEARCH_COUNT +
	                                       					 ","+ DELETE_FLAG  +
	                                       					 "  ) VALUES ( ?,?,?,? );";

	/** テーブルINSERT文*/
	public final static String[] INSERT = {	INSERT_IP_REMOCON,
																						};

	// テーブルSELECT文
	/**IPリモコンテーブル*/
	public static final String SELECT_IP_REMOCON = "SELECT  * FROM " + IP_REMOCON_TABLE;

	/** テーブルSELECT文*/
	public final static String[] SELECT = {SELECT_IP_REMOCON,
																					  };


	/**IPリモコンテーブル*/
	public static final String GETCOUNT_IP_REMOCON = "SELECT COUNT(ROWID) FROM " + IP_REMOCON_TABLE;


	/** テーブルGETCOUNT文*/
	public final static String[] GETCOUNT = {	GETCOUNT_IP_REMOCON,
																					   };


}
