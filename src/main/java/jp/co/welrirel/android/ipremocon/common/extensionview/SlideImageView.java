/*
 * Horizontal-only slider whose listener fires when the dragged child is released touching the
 * container's right edge.
 */
package jp.co.welrirel.android.ipremocon.common.extensionview;

import android.content.Context;
import android.util.AttributeSet;

public class SlideImageView extends SlideImageStrategy {

	public SlideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setSlideOrientation(true);
		this.addHitline(HitLine.Right);
	}
}
