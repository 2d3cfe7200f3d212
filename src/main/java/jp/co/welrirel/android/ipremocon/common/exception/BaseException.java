package jp.co.welrirel.android.ipremocon.common.exception;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.welrirel.android.ipremocon.common.dialog.DIALOG_TYPE;

/**
 * 独自に作成したExceptionのベース。<br>
 * <p>
 * このクラスを継承してエラーメッセージリソースIDなどを保持する独自のExceptionに使い、
 * その独自のExceptionクラスにはそのExceptionごとのエラー要因を列挙した列挙型を
 * インタフェース{@link ErrorTypeEnum}を実装して作成し、それぞれの要因に該当するエラーメッセージリソースIDを保持するようにする。
 * </p>
 *
 */
public abstract class BaseException extends Exception {

    /**
     * シリアルバージョンUID。
     */
    private static final long serialVersionUID = -5761709616501260558L;

    /**
     * メッセージ生成用のパラメータストック用のList。
     * <p>各引数ごとの区切り記号の処理については定義しない。</p>
     * <p>パラメータが登録されている場合、メッセージ生成時に
     * 登録されているパラメータの順番通りにメッセージリソースのフォーマットへ代入して、メッセージを生成する。</p>
     */
    private final List<String> messageParams = new ArrayList<String>();

    /**
     * エラーを保持している列挙型。
     * <p>エラーの要因がエラーメッセージリソースIDなどとセットで登録されていて、
     * このインスタンスからエラーの要因に対応している値を取得することができる。</p>
     */
    protected final ErrorTypeEnum errType;

    /**
     * エラーの要因を指定するコンストラクタ。
     * <p>使用するExceptionのエラーの要因を渡すことで初期化することができる。</p>
     * @param errType エラーの要因
     */
    public BaseException(ErrorTypeEnum errType) {
        // errType must not be null, because getMessage dereferences it.
        this.errType = errType;
    }

    /**
     * 継承サブクラスのエラーの種類を取得する。
     * <p>各Exceptionの専用のエラータイプを取得。</p>
     * @return 継承サブクラスのエラータイプ
     */
    public ErrorTypeEnum getErrorType() {
        return errType;
    }

    /**
     * メッセージ生成用のパラメータを追加する。
     * <p>パラメータを格納するのみでその他の処理は行わない。</p>
     * @param param メッセージ生成用のパラメータ
     */
    public void addMessageParam(String param) {
        // Call order fixes placeholder order. null is accepted and formats as "null".
        messageParams.add(param);
    }

    /**
     * メッセージ生成用のパラメータを設定する。
     * <p>すでにパラメータがセットされている場合は、そのあとにこのパラメータが
     * 追加される。</p>
     * <p>パラメータを格納するのみでその他の処理は行わない。</p>
     * @param params メッセージ生成用のパラメータ（複数可）
     */
    public void setMessageParam(String... params) {
        // Appends after existing params rather than replacing them; after addMessageParam("a"),
        // setMessageParam("b", "c") gives [a, b, c].
        messageParams.addAll(Arrays.asList(params));
    }

    /**
     * メッセージ生成用のパラメータを取得する。
     * <p>保持しているパラメータのリストそのものを返却する。</p>
     * @return メッセージ生成用のパラメータリスト
     */
    public List<String> getMessageParams() {
        // The live list is returned, so changes made by the caller alter later getMessage results.
        return messageParams;
    }

    /**
     * エラーメッセージを取得する。
     * <p>実行時Contextを引数に渡し、メッセージリソースのフォーマットに従ってメッセージを生成する。</p>
     * @param context Context
     * @return エラーメッセージ
     */
    public String getMessage(Context context) {
        // Without params the resource text is returned as is, so a literal % stays untouched. With
        // params the text goes through String.format in the default locale, where extra params are
        // ignored and missing ones throw. For example, "%1$s of %2$s" with [3, 10] gives "3 of
        // 10".
        final Resources res = context.getResources();
        // パラメータの有無で処理を分岐
        return messageParams.isEmpty() ? res.getString(errType.getMessageResId()) // パラメータなし
                : String.format(res.getString(errType.getMessageResId()), messageParams
                        .toArray()); // パラメータあり
    }

    /**
     * エラーの要因についての共通インタフェース。
     *
     */
    public interface ErrorTypeEnum {

        /**
         * エラー発生時にユーザに対して表示するダイアログの種類を取得する。<br>
         * @return ダイアログの種類
         */
        public DIALOG_TYPE getDialogType();

        /**
         * エラーメッセージリソースIDを取得する。
         * @return エラーメッセージリソースID
         */
        public int getMessageResId();
    }
}
