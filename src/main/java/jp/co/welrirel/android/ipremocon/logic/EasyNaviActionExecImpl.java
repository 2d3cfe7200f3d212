/*
 * Maps an easy-navigation menu choice to one remote command on the service wrapper. The choice is
 * stored as a string resource ID through newDataStore. execute acts only when an ID is stored and
 * the calling screen's parent is the main remote-control activity; otherwise it returns without
 * doing anything. Most choices send one wrapper command. The program-list choice also shows a
 * timeout dialog. The keyword-search choice sends nothing and instead switches the main activity's
 * child screen on the UI thread.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;
import android.os.Handler;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.act.IpRemoconMain;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * かんたんナビ実行クラス
 */
public class EasyNaviActionExecImpl extends ActionExec {

    /** クラス名 */
    private static final String CLASSNAME = LogUtil.getClassName(EasyNaviActionExecImpl.class);

    /** 要求されたID値を格納 */
    private int _id = 0;

    /*
     * (非 Javadoc)
     *
     * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#check(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
     */
    public void check(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {

    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#execute(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
     */
    public void execute(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {

        // Zero is the unset value. Android never generates zero as a resource ID, so any stored
        // menu ID passes this test.
        if (_id != 0) {
            // All instances of this class share this class-level lock, so one menu action finishes
            // its sends before another starts.
            synchronized (EasyNaviActionExecImpl.class) {

                LogUtil.in(CLASSNAME, "execute","EasyNaviActionExecImpl");
    
                // getParent gives the activity that embeds this screen, or null when the screen is
                // not embedded.
                Activity parent = rootActivity.getParent();
    
                // A null parent fails instanceof. This test also makes the later cast to
                // IpRemoconMain in the keyword-search case succeed. When it fails, the whole
                // switch is skipped and no command is sent.
                if (parent instanceof IpRemoconMain) {
    
                    // インターフェースラッパーを取得する
                    IpcServiceWrapper wrapper = mediator
                            .getIpcServiceWrapper();
    
                    // The cases switch on string resource IDs. An ID that matches no case falls
                    // through to default and sends nothing.
                    switch (_id) {
                    // インターネットへ接続する
                    case R.string.EN_LIST_PARENT_ITEMS_TITLE_USE_INTERNET:
                        // The address sent here is fixed in code. It does not come from the stored
                        // ID or from any setting.
                        wrapper.sendURLTvWeb("http://tv-portal.example/");
                        break;
                    // 番組情報を見る
                    case R.string.EN_LIST_PARENT_ITEMS_TITLE_SHOW_INFOMATION:
                        wrapper.sendProgramInfo();
                        break;
                    // ファミリンクパネルを使う
                    case R.string.EN_LIST_PARENT_ITEMS_TITLE_USE_FAMILINK:
                        wrapper.sendFamilinkPanel();
                        break;
                    // 3D対応画像を楽しむ
                    case R.string.EN_LIST_PARENT_ITEMS_TITLE_ENJOY_3D:
                        wrapper.send3DMode();
                        break;
                    // タイマーを設定する
                    case R.string.EN_LIST_PARENT_ITEMS_TITLE_SETTING_TIMER:
                        wrapper.sendSelectTimer();
                        break;
                    // 取扱い説明書を見る
                    case R.string.EN_LIST_PARENT_ITEMS_TITLE_SHOW_INSTRUCTION_MANUAL:
                        wrapper.sendHelp();
                        break;
                    // 違う画像を見る
                    case R.string.EN_LIST_CHILD_ITEMS_TITLE_DIFFERENT_CH:
                        wrapper.sendCounterProgram();
                        break;
                    // 外のＴＶ（プロジェクタ）・ＤＶＤ・ＢＤを見る
                    case R.string.EN_LIST_CHILD_ITEMS_TITLE_EXTERNAL_DEVICE:
                        wrapper.sendInputDevice();
                        break;
                    // 番組表を使う
                    case R.string.EN_LIST_CHILD_ITEMS_TITLE_USE_PROGRAM:
                        wrapper.sendProgramList();
                        // This is the only case that shows the timeout dialog after sending. Every
                        // other sending case returns without one.
                        mediator.showTimeoutDialog(R.string.TD_TITLE_NAVI,rootActivity);
                        break;
                    // キーワード検索をする
                    case R.string.EN_LIST_CHILD_ITEMS_TITLE_SEARCH_KEYWORD:
                        // A Handler bound to the application's main looper runs the screen change
                        // on the UI thread, whichever thread called execute.
                        Handler uiActionHandler = new Handler(mediator.getMainLooper());
                        // post returns at once. The child-screen switch runs later, after the lock
                        // has been released, and no wrapper command is sent for this choice.
                        uiActionHandler.post(new Runnable() {
                             public void run() {
                                 ((IpRemoconMain)parent).changeChildActivity(R.id.RM_SLIDEBAR_ID_KEYWORDSEARCH, null);
                             }
                        });
                        break;
                    // ホームメニューを使う
                    case R.string.EN_LIST_CHILD_ITEMS_TITLE_USE_HOMEMENU:
                        wrapper.sendHome();
                        break;
                    // ツールを使う
                    case R.string.EN_LIST_CHILD_ITEMS_TITLE_USE_TOOL:
                        wrapper.sendTool();
                        break;
                    // ＴＶ（プロジェクタ）をみる
                    case R.string.EN_LIST_CHILD_ITEMS_TITLE_SHOW_TV:
                        wrapper.sendDataIntegration();
                        break;
                    // 映像の調整をする
                    case R.string.EN_LIST_CHILD_ITEMS_TITLE_CHANGE_VISION:
                        wrapper.sendVideoChange();
                        break;
                    // 音声の調整をする
                    case R.string.EN_LIST_CHILD_ITEMS_TITLE_CHANGE_AUDIO:
                        wrapper.sendVoiceMode();
                        break;
                    // 字幕の調整をする
                    case R.string.EN_LIST_CHILD_ITEMS_TITLE_CHANGE_CAPTUR:
                        wrapper.sendSubtitleChange();
                        break;
                    // Unknown IDs are ignored without logging.
                    default:
                        break;
                    }
                }
            }
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#followup()
     */
    public void followup() {

    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#newDataStore(java.lang.Object)
     */
    public void newDataStore(Object object) {
        LogUtil.v(CLASSNAME, "newDataStore", "[%s.%s]", object.getClass().getName(), object);

        // Unboxing the Integer: a non-Integer argument throws ClassCastException, and null has
        // already failed at getClass above.
        _id = (Integer) object;
    }

}
