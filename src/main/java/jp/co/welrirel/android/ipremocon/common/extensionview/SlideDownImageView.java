/*
 * Vertical-only slider whose listener fires when the dragged child is released touching the
 * container's bottom edge.
 */
package jp.co.welrirel.android.ipremocon.common.extensionview;

import android.content.Context;
import android.util.AttributeSet;

public class SlideDownImageView extends SlideImageStrategy {

	public SlideDownImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setSlideOrientation(false);
		this.addHitline(HitLine.Bottom);
	}
}
