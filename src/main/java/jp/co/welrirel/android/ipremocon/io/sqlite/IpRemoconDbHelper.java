/*
 * Opens the app's database, creating every table from CREATE_TABLES on first open.
 */
package jp.co.welrirel.android.ipremocon.io.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * IPリモコンのデータベース (DataBaseConst の名前、バージョン、SQL) を開く。
 */
public class IpRemoconDbHelper extends SQLiteOpenHelper {

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	public IpRemoconDbHelper(Context context) {
		super(context, DataBaseConst.DATABASE_NAME, null, DataBaseConst.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : DataBaseConst.CREATE_TABLES) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every table and rebuilds it, so stored rows are lost; a
		// downgrade is not handled here and falls to SQLiteOpenHelper's default.
		for (String sql : DataBaseConst.DROP_TABLES) {
			db.execSQL(sql);
		}
		onCreate(db);
	}
}
