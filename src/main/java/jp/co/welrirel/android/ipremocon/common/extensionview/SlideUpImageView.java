/*
 * Vertical-only slider whose listener fires when the dragged child is released touching the
 * container's top edge.
 */
package jp.co.welrirel.android.ipremocon.common.extensionview;

import android.content.Context;
import android.util.AttributeSet;

public class SlideUpImageView extends SlideImageStrategy {

	public SlideUpImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setSlideOrientation(false);
		this.addHitline(HitLine.Top);
	}

}
