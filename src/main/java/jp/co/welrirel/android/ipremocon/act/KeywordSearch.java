/*
 * Keyword search screen: the user types or dictates a keyword and taps one of four search buttons.
 * The text and the chosen target go to the application object, which runs the action registered
 * for the tapped view id. onPause writes the keyword to shared preferences through
 * SettingPreference and onCreate reads it back, so it survives leaving the screen. Voice input
 * returns through onActivityResult: a single candidate fills the text field at once, and any other
 * count opens a dialog to pick from. Click sound effects are switched off on the screen's views
 * and on that dialog's buttons.
 */
package jp.co.welrirel.android.ipremocon.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.activity.CommonActivity;
import jp.co.welrirel.android.ipremocon.common.check.CheckUtil;
import jp.co.welrirel.android.ipremocon.common.dialog.CommonDialogUtil;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;
import jp.co.welrirel.android.ipremocon.logic.KeywordSearchActionExecImpl;

/**
 * キーワード検索のアクティビティクラスです。
 */
public class KeywordSearch extends CommonActivity {

    /** クラス名*/
    private static final String CLASS_NAME = LogUtil.getClassName(KeywordSearch.class);

    /** リスナー配列*/
    private static final List<Integer> LISTENS;
    static {
        // Ids whose views get this activity as click listener in onCreate: the four search buttons
        // plus the voice recognition control. An id that is not in the layout is skipped there.
        List<Integer> listenList = new ArrayList<Integer>();
        listenList.add(R.id.KS_ID_SEARCH_INTERNET);
        listenList.add(R.id.KS_ID_SEARCH_PROGRAM);
        listenList.add(R.id.KS_ID_SEARCH_REC);
        listenList.add(R.id.KS_ID_SEARCH_VOD);
        listenList.add(R.id.COMMON_ID_VOICE_RECOGNITION);
        LISTENS = listenList;
    }

    /** 
     * ボタンインスタンスと、SEARCH_TARGETインスタンスの
     * マッピングを行った配列
     */
    private static final Map<Integer, IpcServiceWrapper.SearchTarget> TARGET;
    static {
        // LinkedHashMap keeps insertion order. onClick looks up the tapped view id here, and only
        // these four ids produce search input; the voice recognition id is absent, so its click
        // passes null input.
        Map<Integer, IpcServiceWrapper.SearchTarget> tmp =
                new LinkedHashMap<Integer, IpcServiceWrapper.SearchTarget>();
        tmp.put(R.id.KS_ID_SEARCH_INTERNET, IpcServiceWrapper.SearchTarget.INTERNET);
        tmp.put(R.id.KS_ID_SEARCH_PROGRAM, IpcServiceWrapper.SearchTarget.PROGRAM_LIST);
        tmp.put(R.id.KS_ID_SEARCH_REC, IpcServiceWrapper.SearchTarget.REC_TITLE);
        tmp.put(R.id.KS_ID_SEARCH_VOD, IpcServiceWrapper.SearchTarget.VOD_TITLE);
        TARGET = tmp;
    }

    /* (非 Javadoc)
     * @see jp.co.welrirel.android.ipremocon.common.activity.CommonActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.in(CLASS_NAME, "onCreate");
        super.onCreate(savedInstanceState);
        // レイアウトを設定
        setContentView(R.layout.ks_activity);

        // リスナーの登録
        for (int resid : LISTENS) {
            View view = this.findViewById(resid);
            // findViewById returns null for an id outside ks_activity, so such ids get no listener
            // instead of failing.
            if (view != null) {
                view.setOnClickListener(this);
            }
        }

        // 前回表示していた情報に戻す
        EditText edit = (EditText) findViewById(R.id.KS_ID_EDIT);
        // Restores the keyword that onPause saved; before anything is saved, the string resource
        // default of KS_EDIT_STRING is shown.
        edit.setText(SettingPreference.getStringPreferense(
                this, SettingPreference.PreferenceKey.KS_EDIT_STRING));

        //ガラケー機の場合は、音声認識を表示しない
        if (CheckUtil.isGalapagos()) {
            // GONE removes the control from the layout rather than only hiding it.
            findViewById(R.id.KS_ID_VOICE_RECOGNITION).setVisibility(View.GONE);
        }

        // 画面で使用している全ボタンに無音状態を設定
        Field[] fields = R.id.class.getFields();
        // Reflection walks every id constant in the app's R.id, not only this layout's.
        // findViewById returns null for ids outside this view tree, so only views on this screen
        // are muted. field.getInt(null) works because the constants are static int fields.
        for (Field field : fields) {
            try {
                View v = findViewById(field.getInt(null));
                if (v != null) {
                    v.setSoundEffectsEnabled(false);
                }
            } catch (Exception e) {
                // A field that cannot be read as a static int is printed and skipped, so the loop
                // goes on with the rest.
                e.printStackTrace();
            }
        }
    }

    /* (非 Javadoc)
     * @see jp.co.welrirel.android.ipremocon.common.activity.CommonActivity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // 画面を離れる際に、EditTextの状況を保存しておく
        EditText edit = (EditText) findViewById(R.id.KS_ID_EDIT);
        // Saved on every pause, whether the user moves to another screen or the app goes to the
        // background; onCreate restores it.
        SettingPreference.setStringPreference(this, SettingPreference.PreferenceKey.KS_EDIT_STRING, 
                edit.getText().toString());
    }

    /* (非 Javadoc)
     * @see jp.co.welrirel.android.ipremocon.common.activity.CommonActivity#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // 対象のTARGETを取得
        IpcServiceWrapper.SearchTarget target = TARGET.get(v.getId());

        // Stays null for any view not in TARGET, such as the voice recognition control, whose
        // action then runs without input.
        KeywordSearchActionExecImpl.KeywordSearchActionData input = null;
        // 検索ボタンの場合は、EditTextの中身を入力データに設定
        if (target != null) {
            EditText edit = (EditText) findViewById(R.id.KS_ID_EDIT);
            String text = edit.getText().toString();
            // Example: typing news and tapping the program search button sends ("news",
            // PROGRAM_LIST). Empty text is passed on as an empty string; it is not rejected here.
            input = new KeywordSearchActionExecImpl.KeywordSearchActionData(text, target);
        }

        // アクションを実行するよう IpRemoconApp にお願いする
        ((IpRemoconApp)getApplication())
                .doActionExecByResID(this, v.getId(), input);
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the request code equal to the voice recognition view id, and only on
        // RESULT_OK. A cancelled recognition or any other request skips to the super call at the
        // end.
        if (requestCode == R.id.COMMON_ID_VOICE_RECOGNITION && resultCode == RESULT_OK) {
            // 認識結果候補
            ArrayList<String> results =
                    data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Any count other than one, including zero, opens the candidate dialog. For example,
            // three candidates give a three-row list, and zero gives an empty list with only the
            // two buttons.
            if (results.size() != 1) {
                // AlertDialogビルダー
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Adapter生成
                ArrayAdapter<String> adapterData = new ArrayAdapter<String>(
                        this, R.layout.searchresult, R.id.KS_ID_SEARCHRESULT);
                // タイトルとアイコンを設定
                builder.setTitle(getString(R.string.KS_ADLG_TITLE_PERHAPS));
                builder.setIcon(android.R.drawable.ic_menu_more);
                // 再入力ボタンを登録
                builder.setPositiveButton(getString(R.string.KS_ADLG_BUTTON_REENTER),
                        new DialogInterface.OnClickListener() {
                        // Re-enter starts voice recognition again through the same application
                        // action as the voice control, using the owner activity set before show().
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((IpRemoconApp)getApplication()).doActionExecByResID(
                                    ((AlertDialog)dialog).getOwnerActivity(),
                                    R.id.COMMON_ID_VOICE_RECOGNITION);
                        }
                });
                // 解除ボタンを登録
                builder.setNegativeButton(getString(R.string.KS_ADLG_BUTTON_CANCEL),
                        new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only asks the application object for its sound and vibration;
                            // the text field keeps its current content.
                            Activity act = ((AlertDialog)dialog).getOwnerActivity(); 
                            ((IpRemoconApp)act.getApplication())
                                .playSound(act);
                            ((IpRemoconApp)act.getApplication())
                                .playVibrator(act);
                        }
                });
                // 認識候補リストを作成
                for (String work : results) {
                    // Rows keep the order of the recognizer's result list.
                    adapterData.add(work);
                }

                // 各項目を選択した時のイベントリスナを登録
                builder.setAdapter(adapterData, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the 0-based row index of the tapped candidate.
                        LogUtil.in(CLASS_NAME, "onClick", "which[%d]", which);
                        // 選択結果登録
                        EditText edit = (EditText)((AlertDialog)dialog).getOwnerActivity()
                                .findViewById(R.id.KS_ID_EDIT);
                        // The text is read back from the dialog's list adapter, which holds
                        // adapterData, so row which gives results.get(which).
                        ListView listview = ((AlertDialog)dialog).getListView();
                        edit.setText((String)listview.getAdapter().getItem(which));
                        // Puts the cursor after the inserted text, so further typing appends to
                        // it.
                        edit.setSelection(edit.getText().length());
                    }
                });

                // ダイアログを生成して表示
                AlertDialog dlg = builder.create();
                // The three listeners reach the activity only through getOwnerActivity(), which
                // returns the activity set here.
                dlg.setOwnerActivity(this);
                // ShowOverride mutes the dialog's buttons once show() has run.
                dlg.setOnShowListener(new ShowOverride(dlg));  //setOnShowlistenerにListenerを設定
                dlg.show();
            } else {
                // 1つならそれをセット
                EditText edit = (EditText)findViewById(R.id.KS_ID_EDIT);
                // Exactly one candidate is used without asking; unlike the dialog path, the cursor
                // position is not changed here.
                edit.setText(results.get(0));
            }
        }
        // Called for every result, handled or not, so CommonActivity also receives it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onCreateDialog(int, android.os.Bundle)
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        LogUtil.in(CLASS_NAME, "onCreateDialog");
        // Dialog creation by id is delegated to CommonDialogUtil.
        return CommonDialogUtil.onCreateDialog(this, id, args);
    }

    /**
     * Bound to one AlertDialog through the constructor; onShow uses that stored reference, not its
     * dialog argument.
     */
    private class ShowOverride implements DialogInterface.OnShowListener{
        AlertDialog alertDialog;           //コンストラクタのListenerデータを保存

        public ShowOverride(AlertDialog dialog){
            this.alertDialog = dialog;
        }

        @Override
        public void onShow(DialogInterface dialog) {
            View v;
            // 全ボタンに無音状態を設定
            v = alertDialog.findViewById(android.R.id.button1);
            // Each of the positive, negative and neutral button lookups (button1 to button3) is
            // null-checked before its click sound is disabled.
            if (v != null) {
                v.setSoundEffectsEnabled(false);
            }
            v = alertDialog.findViewById(android.R.id.button2);
            if (v != null) {
                v.setSoundEffectsEnabled(false);
            }
            v = alertDialog.findViewById(android.R.id.button3);
            if (v != null) {
                v.setSoundEffectsEnabled(false);
            }
        }
    }

}
