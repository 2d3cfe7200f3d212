/*
 * Keeps the screen on or lets it sleep according to a setting, using one screen-bright wake lock.
 * onSettingChanged creates the lock if needed. It then releases the lock when sleep is allowed and
 * acquires it when sleep is not allowed. stopSleepManager releases the lock and drops it, so the
 * next onSettingChanged builds a new one.
 */
package jp.co.welrirel.android.ipremocon.common.sleep;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import jp.co.welrirel.android.ipremocon.act.SettingPreference;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

public class SleepManager {
	private static final String WAKELOCK_TAG = SleepManager.class.getName();

	private static final String CLASS_NAME = LogUtil.getClassName(SleepManager.class);

	private PowerManager.WakeLock wakeLock;

	public void startSleepManager(Application app) {
		LogUtil.in(CLASS_NAME, "startSleepManager");

		// The assert is checked only when assertions are enabled; the if below makes a second
		// start a no-op either way.
		assert wakeLock == null;

		if (wakeLock == null) {
			LogUtil.i(CLASS_NAME, "startSleepManager", "isRunning:false");

			PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
			wakeLock = power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, WAKELOCK_TAG);
		}
		LogUtil.out(CLASS_NAME, "startSleepManager");
	}

	public void stopSleepManager(Application app) {
		LogUtil.in(CLASS_NAME, "stopSleepManager");

		assert wakeLock != null;

		if (wakeLock != null) {
			LogUtil.i(CLASS_NAME, "stopSleepManager", "isRunning:true");
			// Only a held lock is released, since releasing an unheld lock throws.
			if (wakeLock.isHeld()) {
				LogUtil.d(CLASS_NAME, "stopSleepManager", "WakeLock released.");
				wakeLock.release();
			}
			wakeLock = null;
		}
		LogUtil.out(CLASS_NAME, "stopSleepManager");
	}

	public void onSettingChanged(Application app) {
		this.onSettingChanged(app, SettingPreference.isSleep(app));
	}

	public void onSettingChanged(Application app, boolean sleepOnOff) {
		LogUtil.in(CLASS_NAME, "onSettingChanged", "On/Off:%s", sleepOnOff);

		if (wakeLock == null) {
			startSleepManager(app);
		}
		// The isHeld checks keep a repeated setting from acquiring twice or releasing an unheld
		// lock.
		if (sleepOnOff) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
				LogUtil.d(CLASS_NAME, "onSettingChanged", "WakeLock released.");
			}
		} else {
			if (!wakeLock.isHeld()) {
				// acquire() has no timeout, so the screen stays on until this lock is released
				// here or in stopSleepManager.
				wakeLock.acquire();
				LogUtil.d(CLASS_NAME, "onSettingChanged", "WakeLock aquired.");
			}
		}
		LogUtil.out(CLASS_NAME, "onSettingChanged");
	}
}
