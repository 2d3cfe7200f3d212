package jp.co.welrirel.android.ipremocon.common.activity;

/**
 * <pre>
 * Activityに渡す要求コード群.
 * </pre>
 */
public interface IpRemoconActivityCode {
    //--------------------------------
    // 子アクティビティ
    //--------------------------------
    /** リモコンActivity */
    int REQUEST_CODE_IPREMOCON = 0;
    /** リモコンＭａｉｎActivity */
    int REQUEST_CODE_IPREMOCONMAIN = 1;
    /** 装置検出画面用 Activity */
    int REQUEST_CODE_DEVICESELECT = 2;
    /** 文字入力用 Activity */
    int REQUEST_CODE_CHARACTERINPUT = 3;

    /** 環境設定画面用 Activity */
    int REQUEST_CODE_SETTINGPREFERENCE = 4;
}
