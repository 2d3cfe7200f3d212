package jp.co.welrirel.android.ipremocon.common.check;

import java.io.UnsupportedEncodingException;

import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException.ErrorType;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * 汎用ユーティリティークラス。<br>
 */
public class GeneralUtil {
    /** 当クラスのクラス名 */
    private static final String CLASS_NAME = LogUtil.getClassName(GeneralUtil.class);

    /** 文字コード */
    public static final String CHAR_SET = "SHIFT-JIS";

    /**
     * コンストラクタ<br>
     * 当クラスはインスタンスを生成しない。
     */
    private GeneralUtil() { }

    /**
     * ヌル、長さ0（指定によりホワイトスペースのみを含む）でないかの判定を行う。<br>
     * @param item 対象となる文字列
     * @param includeWhiteSpaces ホワイトスペースのみの文字列を空とみなすかどうか
     * @return 判定結果
     *          空とみなす文字列の場合はfalse、それ以外はtrueを返す。
     */
    public static boolean isNotEmpty(String item, boolean includeWhiteSpaces) {
        // Example: "  " gives false with includeWhiteSpaces true and true with false. Null and ""
        // give false either way.
        boolean result = true;

        if (includeWhiteSpaces) {
            // ブランク文字列（ホワイトスペースのみのものを含む）
            if (! isNotEmpty(item, false) || item.trim().length() == 0) {
                result = false;
            }
        } else {
            if (item == null || (item.length() == 0)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * バイト数チェック <br>
     * 対象の文字列がシステムのバイト数の上限を超えているかどうかを返す。
     * @param target 対象文字列
     * @param limit バイト数制限
     * @return 判定結果（false:上限を超えている true:上限内の文字列）
     */
    static public boolean checkByteNumber(final String target, final int limit) {
        int byteLen = getByteLen(target);
        // A null target (-1) counts as within the limit. Example: "あいう" is 6 bytes in Shift_JIS,
        // so a limit of 5 gives false.
        return (byteLen < 0 || byteLen <= limit);
    }

    /**
     * バイト数取得 <br>
     * 対象の文字列のバイト数を返す。
     * @param target 対象文字列
     * @return 文字列が用いるバイト数。targetがnullの場合は正の数以外を返す。
     */
    static public int getByteLen(final String target) {
        byte[] bin =getBytes(target);
        // -1 marks a null target, or a charset that could not be used.
        return (bin == null ? -1 : bin.length);
    }

    /**
     * バイト列取得 <br>
     *  システム指定の文字コードでバイト列に変換する。
     * @param target 対象文字列
     * @return 文字列のバイト列。targetがnullの場合はnullを返す。
     */
    static public byte[] getBytes(final String target) {
        byte[] bin = null;
        if (target != null) {
            try {
                // On an unsupported charset bin stays null, so the length becomes -1.
                bin = target.getBytes(GeneralUtil.CHAR_SET);
            } catch (UnsupportedEncodingException e) {
                LogUtil.e(CLASS_NAME, "getBytes", "wrong char code name: %s", GeneralUtil.CHAR_SET);
            }
        }
        return bin;
    }

    /**
     * 文字列取得 <br>
     *  指定のバイト数で文字列を取得する。
     * @param srcText 対象文字列
     * @param byteLimit バイト数制限
     * @return 成功:バイト数制限内の文字列、失敗:ブランク
     */
    static public String getString(final String srcText, final int byteLimit) {
        try{
            final byte[] bin =getBytes(srcText);

            // Cutting the bytes may split a double-byte character, and the half byte decodes to a
            // different character.
            final String newText = new String(bin, 0, Math.min(byteLimit, bin.length), CHAR_SET);

            // newText を srcTextをたどる形で取得
            final StringBuilder dest = new StringBuilder();
            final int minLen = Math.min(srcText.length(), newText.length());
            // Keeps only the leading characters that match the source. Example: "aあb" is 4 bytes;
            // a limit of 2 decodes "a" plus a broken character, and the result is "a".
            for (int i=0 ; i!=minLen ; ++i) {
                final char currentSrc = srcText.charAt(i);
                if (currentSrc != newText.charAt(i)) {
                    break;
                }
                dest.append(currentSrc);
            }
            return dest.toString();
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(CLASS_NAME, "getString", "wrong char code name: %s", CHAR_SET);
        }
        // Reached only when the charset is unsupported.
        return "";
    }
    /**
     * Null判定<br>
     *  指定のオブジェクトがnullである場合にIpRemoconExceptionを生成する。
     *  例外を生成するエラー種別はERR_IPCSERVICE_RECEIVEDATA_FAILEDで決め打ちとする。
     * @param obj 判定対象オブジェクト
     * @throws IpRemoconException
     */
    static public void throwExceptionIfNull(Object obj) throws IpRemoconException {
        throwExceptionIfTrue(obj == null);
    }

    /**
     * Null判定<br>
     *  指定のオブジェクトがnullである場合にIpRemoconExceptionを生成する。
     * @param obj 判定対象オブジェクト
     * @param errorType エラータイプ
     * @throws IpRemoconException
     */
    static public void throwExceptionIfNull(Object obj, ErrorType errorType) throws IpRemoconException {
        throwExceptionIfTrue(obj == null, errorType);
    }
    /**
     * true判定<br>
     *  指定の条件式がtrueである場合にIpRemoconExceptionを生成する。
     *  例外を生成するエラー種別はERR_IPCSERVICE_RECEIVEDATA_FAILEDで決め打ちとする。
     * @param b 判定対象
     * @throws IpRemoconException
     */
    static public void throwExceptionIfTrue(boolean b) throws IpRemoconException {
        if (b) {
            // No cause is attached, and the error type falls back to the default in getException.
            throw GeneralUtil.getException(null);
        }
    }

    /**
     * true判定<br>
     *  指定の条件式がtrueである場合にIpRemoconExceptionを生成する。
     * @param condition 判定対象
     * @param errorType エラータイプ
     * @throws IpRemoconException
     */
    static public void throwExceptionIfTrue(boolean condition, ErrorType errorType) throws IpRemoconException {
        if (condition) {
            throw GeneralUtil.getException(errorType, null);
        }
    }

    /**
     * カバーException(デフォルト種別)生成<br>
     *  例外種別をERR_IPCSERVICE_RECEIVEDATA_FAILEDとして、カバーExceptionを生成する。
     * @param e 保持する例外
     * @return IpRemoconException
     */
    static public IpRemoconException getException(Throwable e) {
        return GeneralUtil.getException(null, e);
    }

    /**
     * カバーException生成<br>
     *  指定のカバー対象例外からカバーExceptionを生成する。
     * @param type 例外種別(nullの場合はERR_IPCSERVICE_RECEIVEDATA_FAILEDで決め打ち)
     * @param e 保持する例外
     * @return IpRemoconException
     */
    static public IpRemoconException getException(ErrorType type, Throwable e) {
        if (type == null) {
            // A null type means ERR_IPCSERVICE_RECEIVEDATA_FAILED.
            type = ErrorType.ERR_IPCSERVICE_RECEIVEDATA_FAILED;
        }

        final IpRemoconException ipre = type.getThrow();
        if (e != null) {
            // Only called with a non-null cause. A Throwable accepts its cause only once.
            ipre.initCause(e);
        }
        return ipre;
    }

    /**
     * 文字列から数値への変換<br>
     *  数値にできない場合はnullを返す。
     * @param number 数値の文字列
     * @return 文字列を変換したInteger。numberが数値でない場合はnullを返す。
     */
    static public Integer getInteger(String number) {
        Integer result = null;
        try {
            // Null, non-numeric or out-of-int-range text all throw NumberFormatException and give
            // null.
            result = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            // nullを返す。
        }
        return result;
    }

    /**
     * 指定された文字列が null であるときは空文字列を、
     * それ以外は指定された文字列を返す。
     *
     * @param value 任意の文字列
     * @return 指定がnullであるときは空文字列、それ以外は指定された文字列
     */
    public static String getSpecifiedButNull(final String value) {
        String v = value;

        // 指定された文字列が null であるとき
        if (v == null) {
            v = ""; // 空文字列を設定
        }

        return v;
    }

    /**
     * 文字列をコード表現で獲得する。<br>
     *  nullであればnull文字列("null")　nullでなければダブルコーテーションの中に囲ったtargetを返す。
     * @param target 対象文字列
     * @return コード表現の文字列
     */
    static public String getCodeExpression(String target) {
        if (target != null) {
            // Inner quotes are not escaped: a"b becomes "a"b".
            return new StringBuilder().append('"').append(target).append('"').toString();
        } else {
            // Unquoted, so a null argument can be told apart from the text "null", which comes
            // back quoted.
            return "null";
        }
    }
}
