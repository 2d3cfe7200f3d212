/*
 * Opens the character input screen, CharacterInputMain, passing it the input rule, length limit,
 * box flag and default text. The caller first stores a CharacterInputData through newDataStore;
 * check throws when none is held. execute then copies the four values into Intent extras and
 * starts the activity. CharacterInputMain has to read these extras under the same key strings.
 * This action reports false for both sound and vibration.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;
import android.content.Intent;

import jp.co.welrirel.android.ipremocon.act.CharacterInputMain;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * 文字入力画面の起動
 * 
 */
public class CharacterInputCreateExecImpl extends ActionExec {
    // ログ取得用のクラス名
    private static final String CLASSNAME = LogUtil.getClassName(CharacterInputCreateExecImpl.class);

    /**
     * Set only through newDataStore, which may store null; check catches that null case before
     * execute dereferences it.
     */
    private CharacterInputData data;

    /**
     * 文字入力に必要なデータの詰め込み用
     *
     */
    public static class CharacterInputData {
    	/**文字入力ルール*/
    	private IpcServiceWrapper.InputRule rule;
    	/**文字数制限*/
    	private int textLenLimit;
    	/**ボックスの大きさが足りないかどうかの判断値*/
    	private boolean isBox;
    	/**デフォルトの文字*/
    	private String text;

    	/**
    	 * コンストラクタ
    	 */
    	public CharacterInputData() {
    		// Defaults for the no-argument form: no rule, a limit of 0, box flag false and no
    		// default text, all of which are passed through unchanged as extras.
    		this.rule = null;
    		this.textLenLimit = 0;
    		this.isBox = false;
    		this.text = null;
    	}

    	/**
    	 * コンストラクタ
    	 * @param rule 文字入力ルール
    	 * @param textLenLimit 文字数制限
    	 * @param isBox ボックスの大きさが足りないかどうかの判断値
    	 * @param text デフォルトの文字
    	 */
    	public CharacterInputData(
    			IpcServiceWrapper.InputRule rule,
    			int textLenLimit,
    			boolean isBox,
    			String text) {

    		// Assignment goes through the setters, so both constructors and later updates store
    		// values the same way; no value is validated.
    		this.setRule(rule);
    		this.setTextLenLimit(textLenLimit);
    		this.setBox(isBox);
    		this.setText(text);
    	}

    	/**
    	 * 文字入力ルール設定
    	 * @param rule 文字入力ルール
    	 */
    	public void setRule(IpcServiceWrapper.InputRule rule) {
    		this.rule = rule;
    	}

    	/**
    	 * 文字入力ルール
    	 * @return 文字入力ルール
    	 */
    	public IpcServiceWrapper.InputRule getRule() {
    		return this.rule;
    	}

    	/**
    	 * 文字数制限設定
    	 * @param textLenLimit  文字数制限
    	 */
    	public void setTextLenLimit(int textLenLimit) {
    		this.textLenLimit = textLenLimit;
    	}

    	/**
    	 * 文字数制限
    	 * @return 文字数制限
    	 */
    	public int getTextLenLimit() {
    		return this.textLenLimit;
    	}

    	/**
    	 * ボックスの大きさが足りないかどうかの判断値設定
    	 * @param isBox ボックスの大きさが足りないかどうかの判断値
    	 */
    	public void setBox(boolean isBox) {
    		this.isBox = isBox;
    	}

    	/**
    	 * ボックスの大きさが足りないかどうかの判断値
    	 * @return ボックスの大きさが足りないかどうかの判断値
    	 */
    	public boolean isBox() {
    		return this.isBox;
    	}

    	/**
    	 * デフォルトの文字
    	 * @param text デフォルトの文字
    	 */
    	public void setText(String text) {
    		this.text = text;
    	}

    	/**
    	 * デフォルトの文字
    	 * @return デフォルトの文字
    	 */
    	public String getText() {
    		return this.text;
    	}
    }

    @Override
    public void check(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {
    	// check throws a NullPointerException when no data is held.
    	if(this.data == null) {
    		throw new NullPointerException("data is null");
    	}
    }

    @Override
    public void execute(IpRemoconApp mediator, Activity rootActivity) throws IpRemoconException {
        LogUtil.in(CLASSNAME, "execute");

        Intent intent = new Intent(rootActivity, CharacterInputMain.class);
        // The extra keys "InputRule", "textLenLimit", "isBox" and "DefaultText" are the contract
        // with CharacterInputMain; renaming one here without the reader side breaks that hand-off.
        intent.putExtra("InputRule", data.getRule());
        intent.putExtra("textLenLimit", data.getTextLenLimit());
        intent.putExtra("isBox", data.isBox());
        intent.putExtra("DefaultText", data.getText());
        // With FLAG_ACTIVITY_REORDER_TO_FRONT, an existing CharacterInputMain in the task is
        // brought to the front instead of a second instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        rootActivity.startActivity(intent);

        LogUtil.out(CLASSNAME, "execute");

    }

    @Override
    public Boolean isSound() {
    	// Returns false so that this action reports no sound.
    	return false;
    }

    @Override
    public Boolean isVibration() {
    	// Returns false so that this action reports no vibration either.
    	return false;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    /**
	 * activity間データ受け渡しの汎用実装のため、Bundleで取得したくないクラスの場合
	 * Object型でデータを取得したいので追加
	 * @param data Object
	 */
    //////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void newDataStore(Object data) {
		// Unlike other actions, no getClass call is made here, so null is accepted and stored; any
		// non-CharacterInputData object fails the cast with ClassCastException.
		this.data = (CharacterInputData) data;
	}
}
