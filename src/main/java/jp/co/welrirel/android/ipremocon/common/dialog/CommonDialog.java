/*
 * Base for app dialogs that serialize themselves into a Bundle and use the Activity's managed
 * showDialog(0, bundle) mechanism. A subclass constructor fixes the type, message and buttons,
 * then calls create, which stores this object under the key own and shows dialog id 0. makeDialog
 * later builds the AlertDialog from that object and installs click, show and dismiss wrappers. The
 * wrappers call the subclass hooks, then do shared work: sound and vibration on click, removing
 * dialog 0 on dismiss and, for ERROR dialogs, restarting the main screen. An application-level
 * flag stops a second ERROR dialog from appearing while one is up.
 */
package jp.co.welrirel.android.ipremocon.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.io.Serializable;
import java.util.List;

import jp.co.welrirel.android.ipremocon.IpRemocon;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.BaseException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * ダイアログ表示抽象基底クラス<br>
 */
abstract class CommonDialog implements Serializable {
    /**
     * シリアルバージョン
     */
    private static final long serialVersionUID = 628717194083170967L;

    /**
     * Transient, so it is not stored in the Bundle; the constructor replaces it with a name that
     * also contains the subclass, for logging.
     */
    private transient String CLASS_NAME = LogUtil.getClassName(CommonDialog.class);

    /** ダイアログ種別 */
    private final DIALOG_TYPE dialogType;

    /** ボタン種別 */
    private final BTN_TYPE buttonType;

    /** 表示文字ID */
    private final Integer message;

    /** 文字パラメータ */
    private List<String> messageParams;

    /** ボタンクリック済みの場合はtrue */
    private boolean isClicked = false;

    /**
     * コンストラクタ<br>
     *
     * @param act
     *            呼び出し元のActivity
     * @param dialogType
     *            ダイアログ種別
     * @param message
     *            ダイアログメッセージ
     * @param buttonType
     *            ボタンタイプ
     */
    protected CommonDialog(Activity act, DIALOG_TYPE dialogType, int message, BTN_TYPE buttonType) {
        CLASS_NAME = LogUtil.getClassName(CommonDialog.class)+"$"+LogUtil.getClassName(this.getClass());
        LogUtil.vin(CLASS_NAME, "CommonDialog", "dialogType=%s, buttonType=%s, message=%s", dialogType, buttonType, message);

        this.message = message;
        this.dialogType = dialogType;
        // A null button type becomes NONE so makeDialog can call set without a null check.
        this.buttonType = buttonType == null ? BTN_TYPE.NONE : buttonType;
        this.messageParams = null;
    }

    /**
     * コンストラクタ<br>
     *
     * @param act
     *            呼び出し元のActivity
     * @param dialogType
     *            ダイアログ種別
     * @param message
     *            ダイアログメッセージ
     */
    protected CommonDialog(Activity act, DIALOG_TYPE dialogType, int message) {
        // ボタン種別省略＝＞ボタンタイプはデフォルト（BTN_TYPE.OK）
        this(act, dialogType, message, BTN_TYPE.OK);
    }

    /**
     * コンストラクタ<br>
     *
     * @param act
     *            呼び出し元のActivity
     * @param e
     *            エラータイプを含有するもの
     */
    protected CommonDialog(Activity act, BaseException e) {
        // ボタン種別省略＝＞ボタンタイプはデフォルト（BTN_TYPE.OK）
        this(act,
                e.getErrorType().getDialogType(),
                e.getErrorType().getMessageResId(),
                BTN_TYPE.OK);
        // Assigned after chaining because the delegated constructor clears it; a non-null list
        // switches makeDialog to formatted messages.
        this.messageParams = e.getMessageParams();
    }

    /**
     * ダイアログ立ち上げ(実装用)<br>
     *
     * @param act
     *            呼び出し元のActivity
     * @param args
     *            Bundle
     * @return 作成したダイアログ
     */
    final Dialog makeDialog(Activity act, Bundle args) {
        LogUtil.vin(CLASS_NAME, "makeDialog", "own = %s", this);

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setIcon(dialogType.getIconId());
        builder.setTitle(dialogType.getTitleId());
        // Without params, the resource id is passed as is; with params, the string is resolved and
        // used as a String.format pattern, so a message containing %s and a one-element list gets
        // that element substituted.
        if (message != null) {
            if (messageParams == null) {
                builder.setMessage(message);
            } else {
                builder.setMessage(String.format(act.getString(message), messageParams.toArray()));
            }
        }
        // Every button shares one ClickOverride, which in turn calls defineOnClickListener.
        buttonType.set(builder, new ClickOverride());

        // The hook runs before builder.create, so subclasses can still change the builder.
        postCreate(builder);

        AlertDialog dialog = builder.create();
        // ERROR dialogs get the dismiss handler that restarts the main screen; every other type
        // only runs the subclass hook and removes the dialog.
        if (DIALOG_TYPE.ERROR.equals(dialogType)) {
            dialog.setOnDismissListener(new ErrorDismissOverride());
        } else {
            dialog.setOnDismissListener(new DismissOverride());
        }

        // Reset here because the same object can build a dialog again, and a leftover true would
        // make ClickOverride skip the subclass listener.
        isClicked = false;

        dialog.setOnShowListener(new ShowOverride());

        LogUtil.vout(CLASS_NAME, "makeDialog");

        return dialog;
    }
    /**
     * AlertDialog.Builder生成後処理<br>
     *
     * @param builder Dialogビルダー
     */
    protected void postCreate(AlertDialog.Builder builder) {
    }

    /**
     * ダイアログ表示<br>
     *
     * @param act 呼び出し元のActivity
     */
    protected final void create(Activity act) {
        IpRemoconApp mediator = ((IpRemoconApp) act.getApplication());
        LogUtil.vin(CLASS_NAME, "create", "dialogType = %s, isDispErrorDialog = %s",
                dialogType, mediator.isDispErrorDialog());

        // A finishing Activity gets no dialog, and the error flag is left untouched.
        if (act.isFinishing()) {
            // 終了判定
            LogUtil.out(CLASS_NAME, "create", "isFinishing is true.");
        } else {
            final Bundle bundle = new Bundle();
            // The whole object is serialized into the Bundle, so every non-transient field a
            // subclass adds must be serializable.
            bundle.putSerializable("own", this);
            if(DIALOG_TYPE.ERROR.equals(dialogType)) {
                // Fatal Errorの場合

                // エラーダイアログの重複表示防止
                if(mediator.isDispErrorDialog()) {
                    // If an error dialog is already marked as shown, this one is dropped, not
                    // queued.
                    LogUtil.out(CLASS_NAME, "create", "isDispErrorDialog is true.");
                    return;
                } else {
                    // エラーダイアログ表示中に設定
                    mediator.setDispErrorDialog(true);
                }
                LogUtil.i(CLASS_NAME, "create", "removeDialog");
                // Removing dialog 0 makes the next showDialog build a new dialog from this bundle
                // instead of reusing the cached one.
                act.removeDialog(0);
                // onDismiss後にダイアログを表示するようPOSTで処理
                new Handler().post(
                        new Runnable(){
                            public void run() {
                                act.showDialog(0, bundle);
                            }
                        });
            } else {
                // Fatal Error以外の場合
                act.showDialog(0, bundle);
            }
            LogUtil.vout(CLASS_NAME, "create");
        }
    }

    /**
     * ダイアログ消去 <br>
     *
     * @param act ダイアログが動作しているActivity
     */
    public final void dismiss(Activity act) {
        LogUtil.vin(CLASS_NAME, "dismiss");
        // All dialogs here share id 0, so this removes whichever managed dialog is current, not
        // necessarily this one.
        act.removeDialog(0);
        LogUtil.vout(CLASS_NAME, "dismiss");
    }

    /**
     * ボタンクリックイベントの定義<br>
     * @return OnClickListenerを返す。（デフォルト実装ではnullを返す）
     */
    public DialogInterface.OnClickListener defineOnClickListener() {
        // Subclasses override these three hooks; null means no behaviour beyond the shared
        // wrappers.
        return null;
    }

    /**
     * ダイアログ表示直前イベントの定義<br>
     * @return OnShowListenerを返す。（デフォルト実装ではnullを返す）
     */
    public DialogInterface.OnShowListener defineOnShowListener() {
        return null;
    }

    /**
     * ダイアログ消去イベントの定義<br>
     * @return OnDismissListenerを返す。（デフォルト実装ではnullを返す）
     */
    public DialogInterface.OnDismissListener defineOnDismissListener() {
        return null;
    }

    /**
     * ボタンクリックイベントオーバーライド実装クラス<br>
     *
     */
    private class ClickOverride implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            LogUtil.vin(CLASS_NAME, "onClick", "ClickOverride");

            // The owner activity is set because the dialog was created through
            // Activity.showDialog; sound and vibration play on every click, even repeated ones.
            final Activity act = ((AlertDialog)dialog).getOwnerActivity();
            ((IpRemoconApp)act.getApplication()).playSound(act);
            ((IpRemoconApp)act.getApplication()).playVibrator(act);
            // isClicked stops a second tap from running the subclass action twice; makeDialog
            // clears it for the next build.
            if (!isClicked) {
                isClicked = true;
                final DialogInterface.OnClickListener listener = defineOnClickListener();
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        }
    }

    /**
     * ダイアログ消去時に画面を終了する実装クラス<br>
     *
     */
    protected final class DismissFinish implements DialogInterface.OnDismissListener {
        public void onDismiss(DialogInterface dialog) {
            LogUtil.vin(CLASS_NAME, "onDismiss", "DismissFinish");

            // Subclasses return this as their dismiss hook; it removes dialog 0, then finishes the
            // owning Activity.
            final Activity act = ((AlertDialog)dialog).getOwnerActivity();
            dismiss(act);
            act.finish();
        }
    }

    /**
     * ダイアログ消去イベントオーバーライド実装クラス<br>
     *
     */
    private class DismissOverride implements DialogInterface.OnDismissListener {
        public void onDismiss(DialogInterface dialog) {
            LogUtil.vin(CLASS_NAME, "onDismiss", "DismissOverride");

            final DialogInterface.OnDismissListener userdis = defineOnDismissListener();
            if (userdis != null) {
                userdis.onDismiss(dialog);
            }
            final Activity act = ((AlertDialog)dialog).getOwnerActivity();
            dismiss(act);
        }
    }

    /**
     * エラーダイアログ消去イベントオーバーライド実装クラス<br>
     *
     */
    private class ErrorDismissOverride implements DialogInterface.OnDismissListener {
        public void onDismiss(DialogInterface dialog) {
            LogUtil.vin(CLASS_NAME, "onDismiss", "ErrorDismissOverride");
            final DialogInterface.OnDismissListener userdis = defineOnDismissListener();
            if (userdis != null) {
                userdis.onDismiss(dialog);
            }

            // The error flag is cleared on both branches, so a dismiss caused by a configuration
            // change also lets the next error dialog show.
            Activity act = ((AlertDialog)dialog).getOwnerActivity();
            dismiss(act);
            // 構成変更による破棄の場合には画面を再起動しない
            if (act.getChangingConfigurations() == 0) {
                // メイン画面を起動する
                Intent intent = new Intent(act, IpRemocon.class);
                // CLEAR_TOP returns to an existing main screen and closes the activities above it,
                // instead of stacking a new main screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_MAIN);
                act.startActivity(intent);
            }
            // ダイアログ表示できる状態にする。
            ((IpRemoconApp) act.getApplication()).setDispErrorDialog(false);
        }
    }

    /**
     * ダイアログを表示したときのイベントオーバーライド実装クラス<br>
     */
    private class ShowOverride implements DialogInterface.OnShowListener{
        /**
         * button1, button2 and button3 are the positive, negative and neutral buttons. Their
         * system click sound is turned off because ClickOverride plays its own. Absent buttons
         * give null. The subclass listener runs first.
         */
        public void onShow(DialogInterface dialog) {
            final DialogInterface.OnShowListener usershow = defineOnShowListener();
            if (usershow != null) {
                usershow.onShow(dialog);
            }
        	// ボタンの効果音を抑制
        	AlertDialog alertDialog = (AlertDialog)dialog;
        	View button1View = alertDialog.findViewById(android.R.id.button1);
        	if (null != button1View) {
        		button1View.setSoundEffectsEnabled(false);
        	}
        	View button2View = alertDialog.findViewById(android.R.id.button2);
        	if (null != button2View) {
        		button2View.setSoundEffectsEnabled(false);
        	}
        	View button3View = alertDialog.findViewById(android.R.id.button3);
        	if (null != button3View) {
        		button3View.setSoundEffectsEnabled(false);
        	}
        }
    }
}
