/*
 * Gives audible key-click feedback for actions. The constructor calls create with resource 0, so
 * no SoundPool is built and the pool and ID array stay null. play uses the system click effect
 * through AudioManager instead, and only when the notification-sound preference is on.
 */
package jp.co.welrirel.android.ipremocon.app;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import jp.co.welrirel.android.ipremocon.act.SettingPreference;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * アプリ内のサウンドを鳴らすクラス.
 * 
 *
 */
final class Sounds {
    /** CLASS_NAME */
    private static final String CLASS_NAME = LogUtil.getClassName(IpRemoconApp.class);

    /** SoundPool */
    private SoundPool soundPool;

    /** sounds. */
    private int[] sounds;

    /**
     * コンストラクタ.
     * 
     * @param app
     *            アプリケーション
     */
    public Sounds(Application app) {
        create(app, 0);

    }

    /**
     * サウンドのロード.
     * 
     * @param app
     *            アプリケーション
     * @param resourceId
     *            リソースID
     */
    public void create(Application app, int resourceId) {
        // A nonzero resource ID is loaded into a one-stream pool on the ring stream, and its sound
        // ID is kept in the single-element array.
        if (resourceId != 0) {
            soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
            sounds = new int[1];
            sounds[0] = soundPool.load(app, resourceId, 1);
        }

    }

    /**
     * サウンドの再生.
     * 
     * @param app
     *            アプリケーション
     */
    public void play(Application app) {
        LogUtil.v(CLASS_NAME, "playSound", "play sound.");
        if (SettingPreference.isNotifycationSound(app)) {
            AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            // The click is played at half volume (0.5f).
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.5f);
        }

    }
}
