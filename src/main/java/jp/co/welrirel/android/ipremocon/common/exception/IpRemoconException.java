package jp.co.welrirel.android.ipremocon.common.exception;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.common.dialog.DIALOG_TYPE;

/**
 * IPリモコンで発生したエラーを通知する共通例外。<br>
 * {@link ErrorType#getThrow()}でエラーの種類を持つIpRemoconExceptionを生成する。<br>
 * 表示するダイアログの種類は{@link ErrorType#getDialogType()}、
 * メッセージリソースIDは{@link ErrorType#getMessageResId()}で取得する。
 *
 */
public class IpRemoconException extends BaseException {

    /**
     * シリアルバージョンUID。
     */
    private static final long serialVersionUID = -5809810712386372323L;

    /**
     * コンストラクタ。
     * <p>エラーの種類としてエラータイプを渡してIpRemoconExceptionを生成する。</p>
     * @param error エラータイプ
     */
    private IpRemoconException(ErrorType error) {
        // Private, so instances come only from ErrorType.getThrow(); this keeps the cast in
        // getErrorType valid.
        super(error);
    }

    /**
     * エラーの種類を取得する。
     * @return エラータイプ
     */
    @Override
    public ErrorType getErrorType() {
        // Cannot fail, because the only constructor accepts an ErrorType.
        return (ErrorType) super.getErrorType();
    }

    /**
     * ＜前提条件＞<br>
     * <ul>
     * <li>なし</li>
     * </ul>
     * <p>詳細な機能</p>
     * <ul>
     *  <li>例外の文字列を返却する。</li>
     * </ul>
     * <p>戻り値</p>
     * <ul>
     *  <li>例外情報。</li>
     * </ul>
     * @return 例外情報
     */
    @Override
    public String toString() {
        // Prints the constant name, e.g. "IpRemoconException#ERR_IPCSERVICE_CONNECT_FAILED".
        return String.format("IpRemoconException#%s", errType);
    }

    /**
     * ＜前提条件＞<br>
     * <ul>
     * <li>なし</li>
     * </ul>
     * <p>詳細な機能</p>
     * <ul>
     *  <li>キーの文字列を返却する。</li>
     * </ul>
     * @return キーの文字列
     */
    public static String getKey() {
        // A fixed string equal to the class's simple name; it does not follow a rename of the
        // class.
        return "IpRemoconException";
    }

    /**
     * IPリモコンの発生エラーを定義。
     *
     */
    public enum ErrorType implements ErrorTypeEnum {
        /**
         * These two carry 0 instead of a message resource ID, so they must not be passed to
         * getMessage, which would look up resource 0.
         */
        WARN_WIFI_UNCONNECTED(DIALOG_TYPE.WARNING, 0),
        WARN_AIRPLANE_MODE_ON(DIALOG_TYPE.WARNING, 0),
        WARN_INPUT_TEXT_TOO_LONG(DIALOG_TYPE.WARNING, R.string.KS_TOAST_BUTTON_INPUTOVER),
        /**
         * Several constants share IPC_COMMAND_ERROR, so the message alone cannot tell them apart;
         * compare the constant instead.
         */
        ERR_IPCSERVICE_COMMAND_FAILED(DIALOG_TYPE.NOTFINISH_ERROR, R.string.IPC_COMMAND_ERROR),
        ERR_IPCSERVICE_OUT_OF_SUPPORT(DIALOG_TYPE.NOTFINISH_ERROR, R.string.IPC_COMMAND_ERROR),
        ERR_IPCSERVICE_REMOTE_INVOKE(DIALOG_TYPE.ERROR, R.string.IPC_REMOTE_ERROR),
        ERR_IPCSERVICE_RECEIVEDATA_FAILED(DIALOG_TYPE.ERROR, R.string.DIALOG_SYSTEMERROR),
        ERR_IPCSERVICE_CONNECT_FAILED(DIALOG_TYPE.ERROR, R.string.IPC_CONNECT_ERROR),
        ERR_IPCSERVICE_AQUOSOUTPUT_ERROR(DIALOG_TYPE.NOTFINISH_ERROR, R.string.IPC_COMMAND_ERROR),
        ERR_IPCSERVICE_BINDREQ_FAILED(DIALOG_TYPE.ERROR, R.string.IPC_BINDREQ_FAILED),
        ;

        /** ダイアログの種類。 */
        private DIALOG_TYPE type;

        /** エラー発生時に表示するメッセージのリソースID。 */
        private int messageResId;

        /**
         * コンストラクタ。
         * <p>ダイアログ種別、メッセージリソースIDを設定する。</p>
         * @param type ダイアログ種別
         * @param messageResId エラー発生時に表示するメッセージのリソースID
         */
        private ErrorType(DIALOG_TYPE type, int messageResId) {
            // The fields are assigned only here and never changed afterwards.
            this.type = type;
            this.messageResId = messageResId;
        }

        /**
         * エラー情報を含んだIpRemoconExceptionを生成して返す。
         * @return エラー情報を含んだIpRemoconException
         */
        public IpRemoconException getThrow() {
            // Creates a new exception on each call, so message params added to one never appear in
            // another.
            return new IpRemoconException(this);
        }

        /**
         * ＜前提条件＞<br>
         * <ul>
         * <li>なし</li>
         * </ul>
         * <p>詳細な機能</p>
         * <ul>
         *  <li>ダイアログ種別を取得する。</li>
         * </ul>
         * @return ダイアログの種別
         * @see ErrorTypeEnum#getDialogType()
         */
        @Override
        public DIALOG_TYPE getDialogType() {
            return type;
        }

        /**
         * ＜前提条件＞<br>
         * <ul>
         * <li>なし</li>
         * </ul>
         * <p>詳細な機能</p>
         * <ul>
         *  <li>メッセージリソースIDを取得する。</li>
         * </ul>
         * @return メッセージリソースID
         * @see ErrorTypeEnum#getMessageResId()
         */
        @Override
        public int getMessageResId() {
            return messageResId;
        }
    }

}
