/*
 * Defines the database exception, whose error type pairs a dialog kind with a message resource ID.
 * Instances come only from ErrorType.getThrow, because the exception's constructor is private.
 */
package jp.co.welrirel.android.ipremocon.io.sqlite;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.common.dialog.DIALOG_TYPE;
import jp.co.welrirel.android.ipremocon.common.exception.BaseException;

/**
 *
 * <p>
 * 機能 <br>
 * DB例外
 *
 *
 */
public class DbExceptions extends BaseException {
	private static final long serialVersionUID = -5809810712386372323L;

	/**
	 * エラー種類の定義
	 */
	public enum ErrorType implements ErrorTypeEnum {

		/** ディスクI/Oエラー */
		ERR_SQLITE_IOEXCEPT(DIALOG_TYPE.ERROR, R.string.DS_DIALOG_ENOUGH_SPACE),
		ERR_SQLITE_CODE(DIALOG_TYPE.ERROR, R.string.DIALOG_SYSTEMERROR);

		/**
		 * DB例外を生成して返す。
		 * @return DbExceptions例外クラス
		 */
		public DbExceptions getThrow() {
			// Each call builds a new exception, so no instance is shared between throws.
			return new DbExceptions(this);
		}

		/**
		 * エラー種類に対するダイアログ種別
		 */
		private DIALOG_TYPE type = DIALOG_TYPE.ERROR;

		/**
		 * エラー種類に対するダイアログ表示メッセージのリソースID
		 */
		private int messageResId;

		/**
		 * プライベートコンストラクタ
		 * @param type　　ダイアログ種別
		 * @param messageResId　　ダイアログ表示メッセージのリソースID
		 */
		private ErrorType(DIALOG_TYPE type, int messageResId) {
			// Replaces the field's ERROR default with the value given in the constant's
			// declaration.
			this.type = type;
			this.messageResId = messageResId;
		}

		@Override
		public DIALOG_TYPE getDialogType() {
			return type;
		}

		@Override
		public int getMessageResId() {
			return messageResId;
		}
	}

	/**
	 * DB例外のコンストラクタ
	 * @param error エラー種類
	 */
	private DbExceptions(ErrorType error) {
		super(error);
	}

	@Override
	public ErrorType getErrorType() {
		// Narrows the type stored by the base class; the only constructor passes it an ErrorType.
		return (ErrorType) super.getErrorType();
	}

	@Override
	public String toString() {
		// errType is inherited from the base class. For ERR_SQLITE_CODE this yields
		// IpRemoconException#ERR_SQLITE_CODE, since the enum keeps its default name as its string.
		return String.format("IpRemoconException#%s", errType);
	}
}
