/*
 * Counts the key-click sound effects played through AudioManager and plays no sound; every other
 * effect type is ignored, and keyClicks is package-private so code in this package can read the
 * count.
 */
package jp.co.welrirel.android.ipremocon.host;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The phone's speaker for the app's key click: Robolectric's audio manager plays no sound effect
 * and keeps no trace of one, so this counts the key clicks the app plays.
 */
@Implements(AudioManager.class)
public class ShadowKeyClicks extends ShadowAudioManager {

    /**
     * This count only goes up, because nothing here resets it, so a caller checking for new clicks
     * compares two readings.
     */
    int keyClicks;

    @Implementation
    protected void playSoundEffect(int effectType, float volume) {
        if (effectType == AudioManager.FX_KEY_CLICK) {
            keyClicks++;
        }
    }
}
