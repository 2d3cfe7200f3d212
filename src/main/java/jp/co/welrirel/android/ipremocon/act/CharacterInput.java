/*
 * Hosts one custom EditText whose contents are sent to the device through
 * ipcServiceWrapper.setInputText. A replacement InputConnection tracks IME composition in
 * compFlag, so composed text is sent once, when it is committed. A TextWatcher sends every other
 * change. Text that fails the optional InputRule pattern is reduced to empty, and the field is
 * then restored to the last value held in commit. Intent extras set the length limit, the
 * single/multi-line mode, the default text and the rule. Voice recognition results come back
 * through onActivityResult and enter the field through setEditText.
 */
package jp.co.welrirel.android.ipremocon.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.regex.Pattern;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.activity.CommonActivity;
import jp.co.welrirel.android.ipremocon.common.activity.IpRemoconActivityCode;
import jp.co.welrirel.android.ipremocon.common.check.CheckUtil;
import jp.co.welrirel.android.ipremocon.common.check.GeneralUtil;
import jp.co.welrirel.android.ipremocon.common.dialog.CommonDialogUtil;
import jp.co.welrirel.android.ipremocon.common.dialog.IpLinkErrorDialog;
import jp.co.welrirel.android.ipremocon.common.dialog.IpRemoconExceptionDialog;
import jp.co.welrirel.android.ipremocon.common.dialog.WiFiOffLineDialog;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * 文字入力画面
 *
 */
public class CharacterInput extends CommonActivity {
	/**
	 * クラス名定数
	 */
	private static final String CLASS_NAME = "CharacterInput";

	/** テキストレングスリミット */
	public static final String TEXTLENLIMIT = "textLenLimit";
	/** ボックス表示（複数行入力） */
	public static final String ISBOX = "isBox";
	/** デフォルトテキスト */
	public static final String DEFAULT_TEXT = "DefaultText";
	/** 入力ルール（Wrapper準拠クラス） */
	public static final String INPUTRULE = "InputRule";

	/** エディットテキスト */
	private EditText edit;

	/** フレームワークに内容を渡すテキスト */
	private String commit = "";

	/** 変換中を表すフラグ */
	private boolean compFlag = false;

	/** EditorInfo(onCreateInputConnection()の引数) */
	private EditorInfo attrs;

	/** インプットルールの保持 */
	private IpcServiceWrapper.InputRule inputRule;

    /** メディエータ */
    private IpRemoconApp mediator;
    /** IpcserviceWrapper */
    private IpcServiceWrapper ipcServiceWrapper;

	/**
	 * onCreate
	 *
	 * @param Bundle
	 *            savedInstanceState
	 *
	 * @return void
	 *
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.in(CLASS_NAME, "onCreate");

		// 戻り値
		setResult(RESULT_CANCELED);
        // メディエータ
        mediator = (IpRemoconApp) getApplication();
        // ipcServiceWrapper is the only channel used here to reach the device:
        // characterStringTransmission sends text through it and onStart asks it for the link
        // status.
        ipcServiceWrapper = mediator.getIpcServiceWrapper();
		super.onCreate(savedInstanceState);
		// レイアウト
		View root = getLayoutInflater().inflate(R.layout.ci_activity, null);
		// Overriding onCreateInputConnection routes every IME edit through the connection below.
		// It also stores outAttrs in attrs, so that notifyInputTextChange, setEditText and
		// characterStringTransmission can rebuild the connection after setting text from code.
		edit = new EditText(this) {
			private Editable editable;

			@Override
			public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
				// If attrs is still null because no IME connection has been made, the later
				// onCreateInputConnection(attrs) calls end here and do nothing.
				if (outAttrs == null) {
					return null;
				}
				// The superclass connection is cast to BaseInputConnection and used only to obtain
				// the field's Editable. The replacement connection hands out that Editable, so IME
				// edits change the EditText's own buffer.
				BaseInputConnection editableInpCon = (BaseInputConnection) super.onCreateInputConnection(outAttrs);
				editable = editableInpCon.getEditable();
				attrs = outAttrs;
				return new BaseInputConnection(this, true) {

					@Override
					public boolean commitText(CharSequence text, int newCursorPosition) {
						// Committed text that fails the rule becomes "", so nothing is inserted.
						// Text is sent here only if a composition was active, because the
						// TextWatcher skipped it while compFlag was true. A plain commit with
						// compFlag false is sent by the watcher during super.commitText instead.
						text = filter(text);
						boolean ret = super.commitText(text, newCursorPosition);
						if (compFlag && (!text.equals(""))) {
							commit = edit.getText().toString();
							characterStringTransmission();
						}
						compFlag = false;
						return ret;
					}

					@Override
					public Editable getEditable() {
						return editable;
					}

					@Override
					public boolean setComposingText(CharSequence text, int newCursorPosition) {
						// Non-empty composing text sets compFlag, so the TextWatcher ignores each
						// intermediate step of the composition. Empty composing text means the
						// composition was cleared, and it clears the flag.
						if (text.length() > 0) {
							compFlag = true;
						} else {
							compFlag = false;
							text = filter(text);
						}
						return super.setComposingText(text, newCursorPosition);
					}
				};
			}
		};

		FrameLayout layout = (FrameLayout) root.findViewById(R.id.CI_ID_FRAME_EDIT);
		layout.addView(edit);

		setContentView(root);

		// ヒントメッセージ
		edit.setHint(R.string.CI_EDIT_HINT);
		// エディットテキストに入力タイプ指定
		edit.setInputType(InputType.TYPE_CLASS_TEXT);
		// 背景設定
		edit.setBackgroundResource(R.drawable.cmn_edit_text);
		edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.CI_EDIT_TEXT_SIZE));

		// 文字列長の監視
		InputFilter filters[] = new InputFilter[1];
		// With no extra, maxLength is 0. The same value is also the byte limit checked in
		// characterStringTransmission.
		int maxLength = getIntent().getIntExtra(TEXTLENLIMIT, 0);
		filters[0] = new InputFilter.LengthFilter(maxLength);
		edit.setFilters(filters);
		// 行数設定
		boolean isBox = getIntent().getBooleanExtra(ISBOX, false);
		// The field is single-line unless ISBOX is true.
		edit.setSingleLine(!isBox);

		// インプットルール
		inputRule = (IpcServiceWrapper.InputRule) getIntent().getSerializableExtra(INPUTRULE);
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Changes are handled only when no composition is active. An empty field is always
				// sent, so clearing the field is sent too. Example: the pattern is [0-9]* and the
				// field holds "12". Typing "a" gives "12a", which filters to "", so
				// setEditText("12") puts the last sent text back.
				if ((s != null) && !compFlag) {
					String str = s.toString();
					CharSequence text = filter(s);
					if (str.equals("") || (!text.equals(""))) {
						commit = str;
						characterStringTransmission();
					} else {
						if (commit != null) {
							setEditText(commit);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 画面表示時はフォーカスをEditTextに
		edit.requestFocus();

		// 音声認識クラス
		Button voiceRec = (Button) findViewById(R.id.COMMON_ID_VOICE_RECOGNITION);
		// 音声認識ボタン
		voiceRec.setOnClickListener(this);

		// 入力完了ボタン
		View textComp = getParent().findViewById(R.id.CI_ID_TEXT_COMPLETION);
		// The completion button is looked up in the parent's layout, not this one, so this screen
		// must run embedded in a parent such as CharacterInputMain.
		textComp.setOnClickListener(this);

		// ギャラパゴス判定
		if (CheckUtil.isGalapagos()) {
			View txt = findViewById(R.id.CI_VOICE_INPUT_FRAME);
			// INVISIBLE hides the voice input frame but keeps its space in the layout.
			txt.setVisibility(View.INVISIBLE);
		}

		// 一括設定(View.setSoundEffectsEnabled(boolean))
		Field[] fields = R.id.class.getFields();
		// Every public field of R.id is read as a view id. Ids that are not in this layout give
		// null and are skipped. An exception on one field is printed, and the loop goes on with
		// the next field.
		for (Field field : fields) {
			try {
				View v = findViewById(field.getInt(null));
				if (null != v) {
					v.setSoundEffectsEnabled(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void notifyInputTextChange(String text) {
		// Replaces the text, puts the cursor at the end and rebuilds the IME connection. setText
		// also triggers the TextWatcher, which may send the new text.
		LogUtil.in(CLASS_NAME, "notifyInputTextChange", "text:%s", text);
		if (null != text) {
			edit.setText(text);
			edit.setSelection(edit.getText().length());
			edit.onCreateInputConnection(attrs);
		}
		LogUtil.out(CLASS_NAME, "notifyInputTextChange");
	}

	/**
	 * onResume
	 */
	@Override
	public void onResume() {
		LogUtil.in(CLASS_NAME, "onResume");

		// スーパークラスのメソッドを呼び出す
		super.onResume();
        // Wi-Fi接続チェック
        if (!CheckUtil.isWifiEnable(this)) {
            // Wi-Fi接続されていない場合
            LogUtil.d(CLASS_NAME, "onResume", "Activity.finish");
            // With Wi-Fi off, only the dialog is shown and the default text is not applied.
            new WiFiOffLineDialog(this);
        } else {
            // 文字列を設定する
            String defaultText = getIntent().getStringExtra(DEFAULT_TEXT);
            // The DEFAULT_TEXT extra is applied on every resume, so it replaces any text typed
            // before the screen was paused.
            if (null != defaultText) {
                LogUtil.v(CLASS_NAME, "onResume", "text:%s", defaultText);
                edit.setText(defaultText);
                edit.setSelection(edit.getText().length());
            }

            LogUtil.out(CLASS_NAME, "onResume");
        }
	}

    @Override
    protected void onWifiDisabled() {
        // 無線LANエラーダイアログを出す
        new WiFiOffLineDialog(this);
        LogUtil.e(CLASS_NAME, "onWifiDisabled", "Wi-Fi setting is disabled.");
    }

	/**
	 * EditText: 入力フィルタ
	 *
	 * @param CharSequence
	 *            source
	 * @return CharSequence
	 */
	private CharSequence filter(CharSequence source) {
		// With no rule, all text passes. With a rule, the pattern must match the whole sequence,
		// not just part of it. Example: [0-9]* keeps "123" but turns "12a" into "".
		if (null != inputRule) {
			/*
			 * 正規表現にマッチしていなければ null ("")
			 */
			Pattern pattern = inputRule.getPattern();
			if (!pattern.matcher(source).matches()) {
				source = "";
			}
		}
		return source;
	}

	/**
	 * EditText: 文字列伝送
	 *
	 * @return void
	 */
	private void characterStringTransmission() {
		// If checkByteNumber rejects commit for maxLength, commit is replaced by
		// GeneralUtil.getString's result, written back to the field and a toast is shown. The text
		// is then sent.
		try {
			// バイト数チェック
			int maxLength = getIntent().getIntExtra(TEXTLENLIMIT, 0);
			if (!GeneralUtil.checkByteNumber(commit, maxLength)) {
				//バイト数オーバーの場合
				//オーバー分削除
				commit = GeneralUtil.getString(commit, maxLength);
				edit.setText(commit);
				edit.setSelection(edit.getText().length());
				edit.onCreateInputConnection(attrs);
				Toast.makeText(this, R.string.KS_TOAST_BUTTON_INPUTOVER, Toast.LENGTH_SHORT).show();
			}
			ipcServiceWrapper.setInputText(commit);
		} catch (IpRemoconException e) {
			// An unsupported-device error goes to a parent that implements DeviceSelectStarter,
			// with the exception placed in a Bundle under IpRemoconException.getKey(). With any
			// other parent, or any other error, a dialog is shown.
			if (e.getErrorType() == IpRemoconException.ErrorType.ERR_IPCSERVICE_OUT_OF_SUPPORT) {
				Activity parent = getParent();
				if (parent instanceof BaseControlPanel.DeviceSelectStarter) {
					//他の未対応機器の場合、機器選択画面に遷移させる
					Bundle bundle = new Bundle();
					bundle.putSerializable(IpRemoconException.getKey(), e);
					((BaseControlPanel.DeviceSelectStarter)parent).startDeviceSelect(bundle);
				} else {
					new IpRemoconExceptionDialog(this, e, false);
				}
			} else {
				//問題ダイアログを表示
				new IpRemoconExceptionDialog(this, e, false);
			}
		}
		// compFlag is cleared whether or not sending succeeded.
		compFlag = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// An error dialog appears either when the link status is false or when the query
			// throws.
			boolean status = ipcServiceWrapper.getIpLinkStatus();
			if (!status) {
				new IpLinkErrorDialog(this);
			}
		} catch (IpRemoconException e) {
			new IpRemoconExceptionDialog(this, e, false);
		}
	}

    @Override
    public void onClick(View v) {
        // Clicks on the voice button and the completion button are both passed to the application
        // by view id.
        int buttonId = v.getId();
        ((IpRemoconApp) getApplication()).doActionExecByResID(this, buttonId);
    }

	/**
	 * EditText: setText
	 *
	 * @return void
	 */
	private void setEditText(CharSequence str) {
		// A null value is ignored. setText triggers the TextWatcher, so a value accepted by the
		// rule is also sent.
		if (null != str) {
			edit.setText(str);
			edit.onCreateInputConnection(attrs);
			edit.setSelection(edit.getText().length());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.rm_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean result = true;

		switch (item.getItemId()) {
			case R.id.SP_SETTING:
				Intent intent = new Intent(this, SettingPreference.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				break;
			case R.id.OP_START_AQUOS:
				intent = new Intent(this, DeviceSelect.class);
				intent.putExtra("parent", "CharacterInput");
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent, IpRemoconActivityCode.REQUEST_CODE_DEVICESELECT);
				// This screen finishes right after it starts DeviceSelect, with "CharacterInput"
				// passed as the parent extra.
				finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//音声認識機能からの戻ってきた
		if ((requestCode == R.id.COMMON_ID_VOICE_RECOGNITION) &&
				(resultCode == Activity.RESULT_OK)) {
			// 結果をセット
			ArrayList<String> recResults = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Exactly one result goes straight into the field. Any other count, including zero,
			// opens a list dialog of candidates.
			if (1 != recResults.size()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				ArrayAdapter<String> adapterData = new ArrayAdapter<String>(this,
			    		R.layout.ci_recresult, R.id.CI_ID_RECRESULT);

				builder.setTitle(getString(R.string.KS_ADLG_TITLE_PERHAPS));
				builder.setIcon(android.R.drawable.ic_menu_more);
				builder.setPositiveButton(getString(R.string.KS_ADLG_BUTTON_REENTER),
					new DialogInterface.OnClickListener() {
						// Re-enter runs the voice recognition action again, using the dialog's
						// owner activity.
						public void onClick(DialogInterface dialog, int which) {
							((IpRemoconApp)getApplication()).doActionExecByResID(
									((AlertDialog)dialog).getOwnerActivity(),
									R.id.COMMON_ID_VOICE_RECOGNITION);
						}
					});

				builder.setNegativeButton(getString(R.string.KS_ADLG_BUTTON_CANCEL),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancel only plays the sound and the vibration feedback; the field is
							// left unchanged.
							Activity act = ((AlertDialog)dialog).getOwnerActivity();
							((IpRemoconApp)act.getApplication()).playSound(act);
							((IpRemoconApp)act.getApplication()).playVibrator(act);
						}
					});

				// ListViewの各要素分繰り返す
				for(String work: recResults){
					adapterData.add(work);
				}
				builder.setAdapter(adapterData, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LogUtil.in(CLASS_NAME, "onClick", "which[%d]", which);
						ListView listview = ((AlertDialog) dialog).getListView();
						// The chosen candidate is read from the dialog's list adapter and placed
						// in the field.
						setEditText((String) listview.getAdapter().getItem(which));
					}
				});

				AlertDialog dlg = builder.create();
				// The button listeners read the activity back with getOwnerActivity.
				dlg.setOwnerActivity(this);
				dlg.show();
			} else {
				setEditText(recResults.get(0));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void notifyInputpadOff() {
		LogUtil.in(CLASS_NAME, "notifyInputpadOff");
		// Closing the input pad finishes this screen.
		finish();
	}

	@Override
	protected boolean isChildActivity() {
		return false;
	}

	@Override
	protected boolean isNeedStartCharacterInputActivity() {
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		LogUtil.in(CLASS_NAME, "onCreateDialog");
		return CommonDialogUtil.onCreateDialog(this, id, args);
	}

}
