/*
 * Maps each button layout to up to three string resource ids and applies them to an
 * AlertDialog.Builder. The shorter constructors chain to the three-argument one with null for the
 * missing slots. set adds a button only for a non-null id, and all buttons share one click
 * listener.
 */
package jp.co.welrirel.android.ipremocon.common.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.co.welrirel.android.ipremocon.R;

/**
 * ダイアログボタン種別<br>
 * このenumはダイアログのボタンに関する設定を集約する。 <br>
 */
public enum BTN_TYPE {
    OK(R.string.DIALOG_BUTTON_OK),
    /**
     * Ids in each constant are in the order positive, negative, neutral, so OK_CANCEL puts the
     * cancel text on the negative button.
     */
    OK_CANCEL(R.string.DIALOG_BUTTON_OK, R.string.DIALOG_BUTTON_CANCEL),
    YES_NO(R.string.DIALOG_BUTTON_YES, R.string.DIALOG_BUTTON_NO),
    YES_NO_CHANCEL(R.string.DIALOG_BUTTON_YES, R.string.DIALOG_BUTTON_NO, R.string.DIALOG_BUTTON_CANCEL),
    /**
     * NONE holds three nulls, so set adds no buttons; CommonDialog falls back to NONE when it is
     * given a null button type.
     */
    NONE;

    /** 肯定選択肢    DIALOG_BUTTON_POSITIVE */
    private Integer positive;

    /** 否定選択肢    DIALOG_BUTTON_NEGATIVE */
    private Integer negative;

    /** 中立の選択肢  DIALOG_BUTTON_NEUTRAL */
    private Integer neutral;

    /**
     * コンストラクタ
     *
     */
    private BTN_TYPE() {
        this(null, null, null);
    }

    /**
     * コンストラクタ
     *
     * @param positive
     *            DIALOG_BUTTON_POSITIVE
     */
    private BTN_TYPE(Integer positive) {
        this(positive, null, null);
    }

    /**
     * コンストラクタ
     *
     * @param positive
     *            DIALOG_BUTTON_POSITIVE
     * @param negative
     *            DIALOG_BUTTON_NEGATIVE
     */
    private BTN_TYPE(Integer positive, Integer negative) {
        this(positive, negative, null);
    }

    /**
     * コンストラクタ
     *
     * @param positive
     *            DIALOG_BUTTON_POSITIVE
     * @param negative
     *            DIALOG_BUTTON_NEGATIVE
     * @param neutral
     *            DIALOG_BUTTON_NEUTRAL
     */
    private BTN_TYPE(Integer positive, Integer negative, Integer neutral) {
        this.positive = positive;
        this.negative = negative;
        this.neutral = neutral;
    }

    /**
     * ダイアログボタン設定<br>
     *
     * @param builder アラートダイアログビルダー
     * @param listener OnClickListener
     */
    public void set(AlertDialog.Builder builder, DialogInterface.OnClickListener listener) {
        if(this.positive != null) {
            // The same listener receives every button, and it can tell them apart by the which
            // argument the framework passes.
            builder.setPositiveButton(this.positive, listener);
        }
        if(this.negative != null) {
            builder.setNegativeButton(this.negative, listener);
        }
        if(this.neutral != null) {
            builder.setNeutralButton(this.neutral, listener);
        }
    }
}
