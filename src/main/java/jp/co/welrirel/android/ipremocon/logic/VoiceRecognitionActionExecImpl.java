/*
 * Opens the platform speech recognizer from the calling activity. execute checks for an active
 * network only to log its absence, then starts the free-form recognition intent for a result. The
 * reply returns to rootActivity under the request code R.id.COMMON_ID_VOICE_RECOGNITION. No data
 * is stored, and check and followup do nothing.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.RecognizerIntent;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * VoiceRecognitionActionExecImpl クラス.
 *
 */
public class VoiceRecognitionActionExecImpl extends ActionExec {

	/** このクラスの名称 */
	private final static String CLASSNAME = LogUtil.getClassName(VoiceRecognitionActionExecImpl.class);

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#check(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
	 */
	@Override
	public void check(IpRemoconApp context, Activity rootActivity) throws IpRemoconException {
		// 処理なし.
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#execute(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
	 */
	@Override
	public void execute(IpRemoconApp context, Activity rootActivity) throws IpRemoconException {
		LogUtil.in(CLASSNAME, "execute");	//	ログ出力
		synchronized (VoiceRecognitionActionExecImpl.class) {
			//Internetが繋がっているかをチェック
			ConnectivityManager cm =
					(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Returns null when no network is active.
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// A missing network is only logged at info level; recognition is still started.
			if(ni == null) {
				LogUtil.i(CLASSNAME, "execute", "Active Network id not found.");
			}
			//音声入力の画面へ遷移
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			// The free-form model is meant for open speech rather than fixed search phrases.
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			// The request code lets rootActivity's onActivityResult tell this result apart. If no
			// app handles the intent, Android throws ActivityNotFoundException here.
			rootActivity.startActivityForResult(intent, R.id.COMMON_ID_VOICE_RECOGNITION);
		}
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#followup()
	 */
	@Override
	public void followup() {
		// 処理なし.
	}
}
