/*
 * Plays short sound resources and vibrates the device, each only when the matching switch in the
 * SOUND_VIBRATE preferences is on; a missing switch counts as on. The two key constants are shared
 * with JpushUtil.
 */
package com.torretro.boss.utils;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.torretro.boss.BsApplication;

public class MusicUtil {
    public final static String VIBRATOR_DEFAULT     = "vibrator_default";
    public final static String PLAYMEDIA_DEFAULT    = "playmedia_default";
    /**
     * SoundPool 变量
     */
    static SoundPool            soundPool           = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);

    
    /**
     * Loading runs on a new thread, and playback waits for the pool's load-complete callback; it
     * plays at full volume on both channels, with no loop and at normal rate.
     */
    public static void playMedia(final int media) {
        boolean isPlayMedia = SPUtil.getSharedPreferences("SOUND_VIBRATE").getBoolean(PLAYMEDIA_DEFAULT, true);
        if (isPlayMedia) {

            Thread thread = new Thread(new Runnable() {
                public void run() {
                    final int sourceid = soundPool.load(BsApplication.context, media, 0);
                    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            soundPool.play(sourceid, 1, 1, 0, 0, 1);
                        }
                    });
                }
            });
            thread.start();
        }

    }
    /**
     * Needs BsApplication.context to be set; milliseconds goes straight to the system vibrator.
     */
    public static void vibrate(long milliseconds) {
        boolean isVibrator = SPUtil.getSharedPreferences("SOUND_VIBRATE").getBoolean(VIBRATOR_DEFAULT, true);
         Vibrator vibrator;
         if (isVibrator) {
             vibrator = (Vibrator) BsApplication.context.getSystemService(BsApplication.context.VIBRATOR_SERVICE);
             vibrator.vibrate(milliseconds);
         }
    }
}
