/*
 * Repeating runnable that calls its GestureTouch body's callBackTimer and reposts itself after the
 * body's timeout for as long as that call returns true. recycle(true) runs the first tick
 * immediately on the calling thread, and recycle(false) removes pending posts.
 */
package jp.co.welrirel.android.ipremocon.common.touch;

import android.os.Handler;

import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

class CycleTimer implements Runnable {

	private static final String CLASS_NAME = LogUtil.getClassName(CycleTimer.class);

	private GestureTouch body = null;
	private final Handler handle;

	public CycleTimer(GestureTouch body) {
		setBody(body);
		// The no-argument Handler binds to the constructing thread's Looper, so the reposted ticks
		// run on that thread.
		handle = new Handler();
	}

	public void setBody(GestureTouch body) {
		this.body = body;
	}

	@Override
	public void run() {
		LogUtil.vin(CLASS_NAME, "run", "body %s", this.body);
		if (this.body.callBackTimer()) {
			handle.postDelayed(this, this.body.getTimeout());
		}
	}

	void recycle(boolean next) {
		LogUtil.in(CLASS_NAME, "recycle", "next=%b", next);

		synchronized (CycleTimer.class) {
			if (next) {
				this.run();
			} else {
				handle.removeCallbacks(this);
			}
		}
	}
}
