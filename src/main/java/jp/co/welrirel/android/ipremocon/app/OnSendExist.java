package jp.co.welrirel.android.ipremocon.app;

/**
 * サービス終了時に呼び出す<BR>
 * アクションの実行後処理インターフェース
 */
public interface OnSendExist {

    /**
     * 実行後呼び出す
     * 
     */
    public boolean onComplete(Object result);
}
