/*
 * Activity group that embeds two child screens, BaseControlPanel and CharacterInput, in its layout
 * and copies this screen's input extras to each of them. It implements DeviceSelectStarter so that
 * CharacterInput can ask it to open DeviceSelect. When DeviceSelect returns a positive
 * selected-device id, it finishes.
 */
package jp.co.welrirel.android.ipremocon.act;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.common.activity.IpRemoconActivityCode;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * 文字入力画面
 *
 */
public class CharacterInputMain extends ActivityGroup implements
        BaseControlPanel.DeviceSelectStarter {

	/** クラス名 */
	private static final String CLASS_NAME = LogUtil.getClassName(CharacterInputMain.class);

	public CharacterInputMain() {
		// false turns off single-activity mode, so both embedded children can be resumed together.
		super(false);
	}

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.in(CLASS_NAME, "onCreate", "Bundle = %s", savedInstanceState);

		// スーパークラスのメソッドを呼び出す
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ci_parent_activity);

		// リモコンベースパネル
		setChildActivity(R.id.CI_ID_BASECTRL_PANEL, BaseControlPanel.class);
		// 文字入力画面
		setChildActivity(R.id.CI_ID_BODY, CharacterInput.class);

		// 一括設定(View.setSoundEffectsEnabled(boolean))
		Field[] fields = R.id.class.getFields();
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
		LogUtil.out(CLASS_NAME, "onCreate");
	}


	@Override
	public void onResume() {
		LogUtil.in(CLASS_NAME, "onResume");
		// スーパークラスのメソッドを呼び出す
		super.onResume();
	}

	@Override
	public void onPause() {
		// スーパークラスのメソッドを呼び出す
		super.onPause();
	}

	/**
	 * 子画面作成
	 *
	 * @param id
	 *            子画面を配置するViewGroupのID
	 * @param select
	 *            起動するアクティビティ
	 * @return 子画面を配置したViewGroup
	 */

	private ViewGroup setChildActivity(int id, Class<?> select) {

		// インテントの取得
		Intent orgIntent = getIntent();
		// インテントの作成
		Intent intent = new Intent(getBaseContext(), select);
		// All four extras are copied to both children. Missing extras arrive as 0, false or null.
		intent.putExtra(CharacterInput.INPUTRULE,
				orgIntent.getSerializableExtra(CharacterInput.INPUTRULE));
		intent.putExtra(CharacterInput.TEXTLENLIMIT,
				orgIntent.getIntExtra(CharacterInput.TEXTLENLIMIT, 0));
		intent.putExtra(CharacterInput.ISBOX,
				orgIntent.getBooleanExtra(CharacterInput.ISBOX, false));
		intent.putExtra(CharacterInput.DEFAULT_TEXT,
				orgIntent.getStringExtra(CharacterInput.DEFAULT_TEXT));
		// 子画面を描画
		LocalActivityManager mgr = getLocalActivityManager();
		// The container id becomes the embedded activity's id. The container is emptied first, so
		// it holds only this child's decor view.
		Window window = mgr.startActivity(String.valueOf(id), intent);
		ViewGroup childactivity = (ViewGroup) findViewById(id);
		childactivity.removeAllViews();
		childactivity.addView(window.getDecorView());

		return childactivity;
	}

    @Override
    public void startDeviceSelect(Bundle bundle) {
        // キーボード表示なら閉じてから遷移
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            // The soft keyboard is hidden before DeviceSelect opens, but only when some view has
            // focus.
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }

        Intent intent = new Intent(this, DeviceSelect.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Only the exception stored in the bundle is passed on to DeviceSelect.
        if (null != bundle) {
            intent.putExtra(IpRemoconException.getKey(), bundle.getSerializable(IpRemoconException.getKey()));
        }
        startActivityForResult(intent, IpRemoconActivityCode.REQUEST_CODE_DEVICESELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This screen closes only when data is present and the selected device id is above 0.
        if (null != data && 0 < data.getLongExtra(DeviceSelect.SELECTED_DEVICE_ID, 0L)) {
            finish();
        }
    }

}
