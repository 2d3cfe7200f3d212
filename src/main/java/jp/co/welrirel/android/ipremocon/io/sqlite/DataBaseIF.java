/*
 * Provides SQLite access to the table chosen by an index into DataBaseConst's statement arrays. It
 * can count rows, read every row into a DataConteiner of parallel string arrays, or replace the
 * table's rows from such a container. Each method gets its database from the helper passed to the
 * constructor and closes it in a finally block. Disk I/O failures become ERR_SQLITE_IOEXCEPT; any
 * other exception inside a try becomes ERR_SQLITE_CODE.
 */
package jp.co.welrirel.android.ipremocon.io.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * SqliteAPIを呼び出し
 *
 */
public class DataBaseIF {

	private SQLiteOpenHelper mDbHelper = null;

	/**
	 * コンストラクタ
	 *
	 * @param dbHelper
	 */
	public DataBaseIF(SQLiteOpenHelper dbHelper) {
		mDbHelper = dbHelper;
	}

	/**
	 * レコード件数の取得
	 *
	 * @param type
	 * @return レコード件数
	 *
	 * @throws DbExceptions
	 *             DB周りのエラー
	 */
	public int getDataBaseCount(int type) throws DbExceptions {
		int rsltCnt ;
		// データベースへの接続
		SQLiteDatabase db = null;
		try {
			db = mDbHelper.getReadableDatabase();
			// type indexes GETCOUNT, where only index 0 exists, so any other value throws
			// ArrayIndexOutOfBoundsException and surfaces as ERR_SQLITE_CODE.
			Cursor cursor = db.rawQuery(DataBaseConst.GETCOUNT[type], null);
			// A COUNT query always yields one row, so no result check is needed; an empty table
			// reads 0.
			cursor.moveToFirst();
			rsltCnt = cursor.getInt(0);
			cursor.close();
		} catch (SQLiteDiskIOException ioExcept) {
			ioExcept.printStackTrace();
			throw DbExceptions.ErrorType.ERR_SQLITE_IOEXCEPT.getThrow();
		} catch (Exception e) {
			e.printStackTrace();
			throw DbExceptions.ErrorType.ERR_SQLITE_CODE.getThrow();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return rsltCnt;
	}

	/**
	 *  IPRemoconInfoを取得
	 *
	 * @param type
	 *            type
	 * @return IPリモコン情報
	 *
	 * @throws DbExceptions
	 *             DB周りのエラー
	 */
	public DataConteiner getIpRemoconInfo(int type) throws DbExceptions {
		SQLiteDatabase db = null;
		// On an empty table this container is returned untouched, so all four arrays stay null
		// rather than empty.
		DataConteiner conteiner = new DataConteiner();

		try
		{
			db = mDbHelper.getReadableDatabase();

			Cursor cursor = db.rawQuery(DataBaseConst.SELECT[type], null);
			cursor.moveToFirst();

			int cnt = cursor.getCount();
			if (cnt != 0) {
				String[] deviceId = new String[cnt];
				String[] frendlyName = new String[cnt];
				String[] search_count = new String[cnt];
				String[] delete_flag = new String[cnt];
				for (int i = 0; i < cnt; i++) {
					// Indices 0 to 3 follow the column order of the create statement, which SELECT
					// * returns; element i of each array comes from the same row.
					deviceId[i] = cursor.getString(DataBaseConst.COLUMN_DEVICE_ID);
					frendlyName[i] = cursor.getString(DataBaseConst.COLUMN_FRIENDRY_NAME);
					search_count[i] = cursor.getString(DataBaseConst.COLUMN_SEARCH_COUNT);
					delete_flag[i] = cursor.getString(DataBaseConst.COLUMN_DELETE_FLAG);
					cursor.moveToNext();
				}
				conteiner.setDeviceId(deviceId);
				conteiner.setFriendlyName(frendlyName);
				conteiner.setIpSearchCount(search_count);
				conteiner.setDeleteFlag(delete_flag);
			}
			cursor.close();
		} catch (SQLiteDiskIOException ioExcept) {
			ioExcept.printStackTrace();
			throw DbExceptions.ErrorType.ERR_SQLITE_IOEXCEPT.getThrow();
		} catch (Exception e) {
			e.printStackTrace();
			throw DbExceptions.ErrorType.ERR_SQLITE_CODE.getThrow();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return conteiner;
	}

	/**
	 * 指定したテーブルのDeleteを実行する
	 *
	 * @param type
	 *            type
	 *
	 * @throws DbExceptions
	 *             DB周りのエラー
	 */
	private void doDelete(int type) throws DbExceptions {
		// データベースへの接続
		SQLiteDatabase db = null;

		try {
			// Drops and recreates the table outside any transaction, leaving it empty with the
			// same schema.
			db = mDbHelper.getWritableDatabase();
			db.execSQL(DataBaseConst.DROP_TABLES[type]);

			// データベースへのテーブルの再作成
			db.execSQL(DataBaseConst.CREATE_TABLES[type]);
			db.close();
		} catch (SQLiteDiskIOException ioExcept) {
			ioExcept.printStackTrace();
			throw DbExceptions.ErrorType.ERR_SQLITE_IOEXCEPT.getThrow();
		} catch (Exception e) {
			e.printStackTrace();
			throw DbExceptions.ErrorType.ERR_SQLITE_CODE.getThrow();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 *  指定したテーブルのInsertを実行する
	 *
	 * @param conteiner
	 *            IPリモコン情報
	 * @param type
	 *            type
	 *
	 * @throws DbExceptions
	 *             DB周りのエラー
	 */
	private void doInsert(DataConteiner conteiner, int type) throws DbExceptions {
		// データベースへの接続
		SQLiteDatabase db = null;
		String[] deviceId = conteiner.getDeviceId();
		String[] disp_Name = conteiner.getFriendlyName();
		String[] search_count = conteiner.getSearchCount();
		String[] delete_flag = conteiner.getDeleteFlag();

		// The row count comes from the device ID array alone, which must be non-null. Each other
		// non-null array must be at least as long, or the overrun is reported as ERR_SQLITE_CODE.
		int cnt = deviceId.length;
		try {
			db = mDbHelper.getWritableDatabase();
			db.beginTransaction();

			// The table is dropped and made again in this transaction, so a failed insert keeps
			// the rows stored before.
			db.execSQL(DataBaseConst.DROP_TABLES[type]);
			db.execSQL(DataBaseConst.CREATE_TABLES[type]);

			SQLiteStatement statement = db.compileStatement(DataBaseConst.INSERT[type]);
			for (int i = 0; i < cnt; i++) {
				// Bindings persist between executions, so clearing stops a null value from reusing
				// the previous row's string; unbound parameters insert NULL.
				statement.clearBindings();

				if (deviceId[i] != null) {
					statement.bindString(1, deviceId[i]);
				}

				if (disp_Name != null) {
					if (disp_Name[i] != null) {
						statement.bindString(2, disp_Name[i]);
					}
				}

				if (search_count != null) {
					if (search_count[i] != null) {
						statement.bindString(3, search_count[i]);
					}
				}

				if (delete_flag != null) {
					if (delete_flag[i] != null) {
						statement.bindString(4, delete_flag[i]);
					}
				}


				// A repeated device ID breaks the primary key and throws. With five rows where the
				// third repeats the first, none of the five are stored.
				statement.executeInsert();
			}
			statement.close();
			// Only this mark makes endTransaction in the finally block commit; an exception skips
			// it, so the drop, create and inserts all roll back.
			db.setTransactionSuccessful();
		} catch (SQLiteDiskIOException ioExcept) {
			ioExcept.printStackTrace();
			throw DbExceptions.ErrorType.ERR_SQLITE_IOEXCEPT.getThrow();
		} catch (Exception e) {
			e.printStackTrace();
			throw DbExceptions.ErrorType.ERR_SQLITE_CODE.getThrow();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 *  IPRemoconInfoを保存し
	 *
	 * @param conteiner
	 *            IPリモコン情報
	 * @param type
	 *            type
	 *
	 * @throws DbExceptions
	 *             DB周りのエラー
	 */
	public void setIpRemoconInfo(DataConteiner conteiner, int type)throws DbExceptions {
		// The delete runs in the insert's transaction, so a failed insert leaves the table as it was.
		doInsert(conteiner, type);
	}
}
