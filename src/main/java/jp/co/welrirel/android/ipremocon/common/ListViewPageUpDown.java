/*
 * Makes two buttons act as page-down and page-up controls for a list, and keeps their enabled
 * state in step with the scroll position. A click scrolls the list by the height of its visible
 * area, down for the next button and up for any other view, then plays the app's sound and
 * vibration. Each scroll callback checks separately whether the first item's top is fully shown
 * and whether the last item's bottom is fully shown, then disables prev or next to match. It
 * copies that state onto the optional text views set through setTargetTextView.
 */
package jp.co.welrirel.android.ipremocon.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * リスト切り替えボタン処理.
 *
 */
public class ListViewPageUpDown implements View.OnClickListener, AbsListView.OnScrollListener {

    /** ログ用定数 */
    private static final String CLASS_NAME =
        LogUtil.getClassName(ListViewPageUpDown.class);

    /** 次ページボタン */
    private final Button next;
    /** 前ページボタン */
    private final Button prev;
    /** リスト */
    private final AbsListView list;
    /** prev TextView */
    private TextView prevText = null;
    /** next TextView */
    private TextView nextText = null;
    /** 起動元Activity */
    private final Activity act;


    /**
     * コンストラクタ.
     * @param act 起動元Activity
     * @param next 次ページボタン
     * @param prev 前ページボタン
     * @param list リスト
     */
    public ListViewPageUpDown(final Activity act,
                              final Button next,
                              final Button prev,
                              final AbsListView list) {
        LogUtil.in(CLASS_NAME, "ListViewPageUpDown", "act[%s]", act);
        this.next = next;
        this.prev = prev;
        this.list = list;
        this.act = act;

        // The instance registers itself, replacing any click listener already on the buttons and
        // the list's scroll listener.
        next.setOnClickListener(this);
        prev.setOnClickListener(this);
        list.setOnScrollListener(this);
    }

    /**
     * ボタンと連動して有効/無効を切り替えるTextViewを設定する.
     * @param prevTextView 前ページ側
     * @param nextTextView 次ページ側
     */
    public void setTargetTextView(final TextView prevTextView,
                                  final TextView nextTextView) {
        // Until this is called, or if null is passed, only the buttons are enabled or disabled and
        // no text view follows them.
        prevText = prevTextView;
        nextText = nextTextView;
    }

    /**
     * リストを表示領域分スクロールする.
     * 次ページボタンの場合は下方向、それ以外の場合は上方向へスクロールする。
     *
     * @param v このメソッドを起動させた対象Viewオブジェクト
     */
    @Override
    public void onClick(final View v) {
        LogUtil.v(CLASS_NAME, "onClick",
                  "v.getId(0x%x).", v.getId());

        // リストのサイズをListViewから取得する
        Rect rect = new Rect();
        // The local visible rect is the part of the list on screen in its own coordinates, so its
        // height is one page. For example, an 800px visible area gives smoothScrollBy(800, 0) for
        // next and smoothScrollBy(-800, 0) otherwise.
        list.getLocalVisibleRect(rect);

        // Next ボタンの場合
        // 表示領域分をスクロール
        if (v.getId() == next.getId()) {
            // Views are matched by ID, so any view whose ID differs from next's, not only prev,
            // scrolls up.
            list.smoothScrollBy(rect.height(), 0);
        // Prev ボタンの場合
        } else {
            list.smoothScrollBy(-rect.height(), 0);
        }

        //リモコンアプリ共通イベント（操作音／バイブ）の追加
        IpRemoconApp app = ((IpRemoconApp) act.getApplication());
        // The cast requires the application class to be IpRemoconApp.
        app.playSound(act);
        app.playVibrator(act);

    }

    //
    // ScrollListener inplementation
    //

    /**
     * スクロール状態が変化したとき.
     * @param view リスト
     * @param scrollState スクロール状態
     */
    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {

    }

    /**
     * スクロールされたとき.
     * TOPの場合はUpボタン,
     * Bottomの場合はDownボタンを押下不可にする。
     *
     * @param listView リスト
     * @param firstVisibleItem 先頭の表示項目位置
     * @param visibleItemCount 表示項目数
     * @param totalItemCount 全項目数
     */
    @Override
    public void onScroll(final AbsListView listView,
            final int firstVisibleItem,
            final int visibleItemCount,
            final int totalItemCount) {

        LogUtil.v(CLASS_NAME, "onScroll",
                  "F[%d] L[%d] VC[%d] TC[%d]",
                  firstVisibleItem,
                  listView.getLastVisiblePosition(),
                  visibleItemCount,
                  totalItemCount);

        // isEnable is set again in every branch that reads it, so this start value is overwritten
        // before use.
        boolean isEnable = true;

        // 先頭項目の場合は
        if (firstVisibleItem == 0) {

            // 先頭項目の位置を取得する
            View child = searchChildViewByPos(listView, 0);
            // The first item is null when position 0 is not among the attached children, as in an
            // empty list, and prev is then disabled.
            if (child == null) {
                isEnable = false;
            } else {
                Rect rect = new Rect();
                child.getLocalVisibleRect(rect);

                // デバッグログ
                LogUtil.v(CLASS_NAME, "onScroll", "%d - %d",
                          rect.bottom, child.getHeight());

                // (選択されたViewのY位置が) 0 よりも大きい場合は
                // 先頭項目のTopが表示されていないということなので有効化する。
                // ただし、最上部まで到達している場合は(全表示領域よりも小さい場合は)、
                // さらに上の要素がないので無効化
                if (rect.top > 0 && rect.height() != child.getHeight()) {
                    isEnable = true;
                } else {
                    isEnable = false;
                }
            }

            // 有効無効化
            prev.setEnabled(isEnable);
            if (prevText != null) {
                prevText.setEnabled(isEnable);
            }
        } else {

            // スクロールしているので上ボタンを有効にする
            prev.setEnabled(true);
            if (prevText != null) {
                prevText.setEnabled(true);
            }
        }

        // 最下部まで達した場合
        if (totalItemCount == (firstVisibleItem + visibleItemCount)) {

            // 最下部の項目の位置を取得する
            View child = searchChildViewByPos(listView, totalItemCount - 1);
            if (child == null) {
                isEnable = false;
            } else {
                Rect rect = new Rect();
                child.getLocalVisibleRect(rect);
                LogUtil.v(CLASS_NAME, "onScroll", "%d - %d",
                          rect.bottom, child.getHeight());

                // (選択されたViewのY位置が)最下部の場合は,その下の要素がないので
                // NextボタンのEnableをfalseとする
                if (rect.bottom != child.getHeight()) {
                    isEnable = true;
                } else {
                    isEnable = false;
                }
            }

            // 有効無効化
            next.setEnabled(isEnable);
            if (nextText != null) {
                nextText.setEnabled(isEnable);
            }
        } else {

            // スクロールしているので下ボタンを有効にする
            next.setEnabled(true);
            if (nextText != null) {
                nextText.setEnabled(true);
            }
        }
    }

    /**
     * Viewの中から指定位置のViewを取得する.
     * @param view 項目を取得するView
     * @param targetPos 対象の位置
     * @return targetPosの位置にあるViewオブジェクト
     */
    private View searchChildViewByPos(final AbsListView view, final int targetPos) {
        // 指定位置の項目を探す
        View child = null;
        // Only attached children are scanned, each mapped to its adapter position. An item
        // scrolled out of view is therefore reported as null.
        int max = view.getChildCount();
        for (int index = 0; index < max; index++) {
            View target = view.getChildAt(index);
            int pos = view.getPositionForView(target);
            if (pos == targetPos) {
                child = target;
                break;
            }
        }
        return child;
    }
}
