/*
 * Lets the user drag the single ViewGroup child of this LinearLayout along one axis, keeps it
 * inside the container, and snaps it back when released. onAttachedToWindow registers the layout
 * as that child's touch listener. On ACTION_DOWN, onTouch records the raw start point and the
 * resting rect. On each ACTION_MOVE it moves the child with layout(). On ACTION_UP it notifies the
 * OnMoveEndListener if the clamped rect touches an enabled hit line. Subclasses choose the axis
 * with setSlideOrientation (true horizontal, false vertical) and the edges with addHitline in
 * their constructors.
 */
package jp.co.welrirel.android.ipremocon.common.extensionview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.EnumSet;

import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

public class SlideImageStrategy extends LinearLayout implements View.OnTouchListener {

	public static enum HitLine {
		Top, Bottom, Left, Right;
	}

	private static final String CLASS_NAME = LogUtil.getClassName(SlideImageStrategy.class);

	/**
	 * Edges that count as a hit on release; while this is empty the listener never fires.
	 */
	private final EnumSet<HitLine> hitline = EnumSet.noneOf(HitLine.class);

	private boolean slideOrientation = false;
	private OnMoveEndListener listener;

	/**
	 * Id of the child wired in onAttachedToWindow; onTouch ignores views with any other id.
	 */
	private int targetid;
	/**
	 * Container bounds and the child's resting hit rect are both captured on the first ACTION_DOWN
	 * and reused for every later drag.
	 */
	private Rect outRect;
	private Rect startHitRect;
	private float startx, starty;
	/**
	 * Set on ACTION_DOWN and cleared on release; ACTION_MOVE is ignored while this is null.
	 */
	private View targetview;

	protected SlideImageStrategy(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public View setOnMoveEndListener(OnMoveEndListener listener) {
		this.listener = listener;

		return this;
	}

	public boolean getSlideOrientation() {
		return slideOrientation;
	}

	public void setSlideOrientation(boolean slideOrientation) {
		this.slideOrientation = slideOrientation;
	}

	public void addHitline(HitLine item) {
		hitline.add(item);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		final int childcnt = this.getChildCount();

		final View linear = this.getChildAt(0);
		// Wires up the child only when the layout holds exactly one child and it is a ViewGroup;
		// with no children getChildAt(0) is null, so the instanceof test fails.
		if (childcnt == 1 && linear instanceof ViewGroup) {
			targetid = linear.getId();
			linear.setOnTouchListener(this);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;

		if (v.getId() == targetid) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startx = event.getRawX();
				starty = event.getRawY();

				if (outRect == null) {
					outRect = new Rect();
					outRect.left = 0;
					outRect.top = 0;
					outRect.right = getWidth();
					outRect.bottom = getHeight();
				}

				if (startHitRect == null) {
					startHitRect = new Rect();
					v.getHitRect(startHitRect);
				}
			}

			// The candidate rect is the resting rect shifted by the raw finger travel on one axis
			// only, so the child never moves diagonally.
			Rect nowRect = new Rect(startHitRect);
			final int nowX = (int) (event.getRawX() - startx);
			final int nowY = (int) (event.getRawY() - starty);

			if (slideOrientation) {
				nowRect.offset(nowX, 0);
			} else {
				nowRect.offset(0, nowY);
			}

			// Push the rect back inside the container; e.g. with container height 300 and resting
			// rect 200..280, a 50 px drag down gives 250..330, which is pulled up by 30 to
			// 220..300.
			if (nowRect.left < outRect.left) {
				nowRect.offset(-nowRect.left, 0);
			}

			if (nowRect.top < outRect.top) {
				nowRect.offset(0, -nowRect.top);
			}

			if (nowRect.right > outRect.right) {
				nowRect.offset(outRect.right - nowRect.right, 0);
			}

			if (nowRect.bottom > outRect.bottom) {
				nowRect.offset(0, outRect.bottom - nowRect.bottom);
			}

			LogUtil.v(CLASS_NAME, "onTouch", "Act[%s] %s, outRect %s", event.getAction(), nowRect, outRect);

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					targetview = v;
					handled = true;

					break;
				case MotionEvent.ACTION_MOVE:
					if (targetview == null) {
						handled = false;
						break;
					}
					v.layout(nowRect.left, nowRect.top, nowRect.right, nowRect.bottom);
					handled = true;

					break;
				case MotionEvent.ACTION_UP:
					// Continuing the example, the bottom of 300 equals the container bottom, so a
					// Bottom hit line makes the listener receive this layout.
					if (isInsetHitLine(nowRect) && listener != null) {
						listener.onMoveEnd(this);
					}
					// fall through
				case MotionEvent.ACTION_CANCEL:
					// The child always returns to its resting rect after release, whether or not
					// the listener fired. A drag that a parent takes over ends the same way,
					// without the listener.
					v.layout(startHitRect.left, startHitRect.top, startHitRect.right, startHitRect.bottom);
					targetview = null;
					handled = true;

					break;
				default:
					handled = false;

					break;
			}

		}
		return handled;
	}

	private boolean isInsetHitLine(Rect nowRect) {

		// nowRect is already clamped, so each comparison holds only when the rect sits exactly on
		// that edge, and then only if that edge is enabled.
		return (outRect.left >= nowRect.left && hitline.contains(HitLine.Left))
				|| (outRect.top >= nowRect.top && hitline.contains(HitLine.Top))
				|| (outRect.right <= nowRect.right && hitline.contains(HitLine.Right))
				|| (outRect.bottom <= nowRect.bottom && hitline.contains(HitLine.Bottom));
	}

}
