/*
 * Moves focus to another layout when the D-pad is pressed on chosen views, without changing any
 * other focus state. The constructor merges the two ID lists, looks up each view in the activity
 * and gives every one of them the same KeyControl as both key listener and focus-change listener.
 * KeyControl records the view ID on a DPAD_UP or DPAD_DOWN key-down while that view has focus.
 * Only a matching key-up from the same still-focused view makes requestFocusOnChild give focus to
 * the prev or next layout, and any focus change clears the recorded ID in between.
 */
package jp.co.welrirel.android.ipremocon.common;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.List;

import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * キー操作にてフォーカスを切り替える.
 * @note 実装方針
 *    1. 一覧型画面など、フォーカスが当たる項目が毎回変わる場合でも対応可能なクラスとする
 *    2. logicallyFocusedの変更などは行わず、見た目上のアクションと
 *       フォーカス要求のみとする
 */
public class KeyFocusRequestOnChild {

    /** ログ用定数 */
    private static final String CLASS_NAME =
        LogUtil.getClassName(KeyFocusRequestOnChild.class);

    /** 切り替え先(next)のレイアウトID */
    private final int nextLayout;

    /** 切り替え先(prev)のレイアウトID */
    private final int prevLayout;

    /** フォーカス移動対象(next) */
    private final List<Integer> next;

    /** フォーカス移動対象(prev) */
    private final List<Integer> prev;

    /** 前回ACTION_DOWN処理が実行された項目 */
    private int beforeDownViewID;

    /**
     * コンストラクタ.
     * @param act 対象Activity
     * @param nextLayout 切り替え先(next)のレイアウトID
     * @param prevLayout 切り替え先(prev)のレイアウトID
     * @param next フォーカス移動対象(next)
     * @param prev フォーカス移動対象(prev)
     */
    public KeyFocusRequestOnChild(final Activity act,
                                  final int nextLayout,
                                  final int prevLayout,
                                  final List<Integer> next,
                                  final List<Integer> prev) {
        // The lists are kept as the caller's references and are read on every key-up, so later
        // edits to them change which views trigger a switch. Which views carry listeners stays
        // fixed at construction.
        this.nextLayout  = nextLayout;
        this.prevLayout  = prevLayout;
        this.next = next;
        this.prev = prev;

        // keyイベントを設定する項目をMergeする
        LinkedHashSet<Integer> targetIds = new LinkedHashSet<Integer>();
        // A LinkedHashSet lets an ID that appears in both lists get its listeners set once; the
        // next IDs come first, then the prev IDs.
        targetIds.addAll(next);
        targetIds.addAll(prev);

        // イベント処理の設定
        KeyControl keyctrl = new KeyControl();

        // Each ID must resolve to a view in the activity's current layout, because the result of
        // findViewById is used without a null check.
        for (int id : targetIds) {
            View target = act.findViewById(id);
            LogUtil.d(CLASS_NAME, "Constructor", "[0x%08x] %s", id, target);
            // Because one KeyControl serves all targets, they share the single beforeDownViewID
            // slot.
            target.setOnKeyListener(keyctrl);
            target.setOnFocusChangeListener(keyctrl);
        }
    }

    /**
     * フォーカス切替にかかわるイベントの実装.
     * 実装方針
     *  1. KeyEvent.ACTION_DOWNをイベントと見なし、処理実行時のviewIDを保持
     *  2. KeyEvent.ACTION_UPイベントが発生した際に、対象項目からキー入力されたか判断して、
     *     前回KeyEvent.ACTION_DOWNイベントの コントロールIDが同じかどうかを判断して判定
     *
     */
    private class KeyControl implements View.OnKeyListener, View.OnFocusChangeListener {

        /**
         * フォーカス切替を実行.
         * @param v 切替対象項目
         * @param keyCode キーイベントコード
         * @param nextLayout 切り替え先(next)のレイアウトID
         * @param prevLayout 切り替え先(prev)のレイアウトID
         * @param next フォーカス切替先アイテム群
         * @param prev フォーカス切替先アイテム群
         * @return フォーカス切替実行時にtrue
         */
        public boolean requestFocusOnChild(final View v,
                                           final int keyCode,
                                           final int nextLayout,
                                           final int prevLayout,
                                           final List<Integer> next,
                                           final List<Integer> prev) {
            // UP is checked only against prev and DOWN only against next. For example, DOWN on a
            // view listed only in prev returns false and the key is left to normal handling. The
            // layout is looked up from the root view, so it can sit anywhere in the window.
            int targetid = v.getId();
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                    if (prev.contains(targetid)) {
                        v.getRootView().findViewById(prevLayout).requestFocus();
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (next.contains(targetid)) {
                        v.getRootView().findViewById(nextLayout).requestFocus();
                        return true;
                    }
                    break;
            }
            return false;
        }

        @Override
        public void onFocusChange(final View v, final boolean hasFocus) {
            LogUtil.vin(CLASS_NAME, "onFocusChange",
                        "v.id[0x%08x], hasFocus[%s]", v.getId(), hasFocus);

            // あとの処理のためにリセットする
            beforeDownViewID = 0;
        }

        @Override
        public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
            LogUtil.vin(CLASS_NAME, "onKey",
                    "v.id[0x%08x], keyCode[0x%08x], event[%s]",
                    v.getId(), keyCode, event.getAction());

            boolean ret = false;
            switch (event.getAction()) {
                //
                // 処理の対象項目を設定する
                //
                case KeyEvent.ACTION_DOWN:
                    // Any other key-down, or a D-pad key-down on an unfocused view, clears the
                    // slot. For example, DOWN pressed, LEFT pressed, then DOWN released gives no
                    // switch.
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                            || keyCode == KeyEvent.KEYCODE_DPAD_UP)
                            && v.hasFocus()) {

                        // 処理項目を保持する
                        beforeDownViewID = v.getId();
                    } else {
                        beforeDownViewID = 0;
                    }
                    break;
                //
                // フォーカス切替イベント通知
                //
                case KeyEvent.ACTION_UP:
                    // Key-down always returns false. Only a key-up that actually moves focus is
                    // consumed.
                    if (beforeDownViewID == v.getId() && v.hasFocus()) {
                        ret = requestFocusOnChild(v, keyCode,
                                                  nextLayout, prevLayout,
                                                  next, prev);
                    } else {
                        ret = false;
                    }
                    // あとの処理のためにリセットする
                    beforeDownViewID = 0;
                    break;
            }
            // Actions other than down and up fall through and return false.
            return ret;
        }
    }/*end of KeyControl*/

}
