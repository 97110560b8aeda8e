/*
 * Controls JPush delivery: it starts the service, binds the device to an alias and tags, stops
 * delivery, and decides how incoming notifications alert the user. The sound and vibrate switches
 * come from the SOUND_VIBRATE preferences that MusicUtil also reads. They are turned into
 * Notification default flags and installed on a notification builder. Every method except
 * initJpush uses BsApplication.context, so the application must have set it first.
 */
package com.torretro.boss.utils;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.torretro.boss.BsApplication;

import java.util.HashSet;
import java.util.Set;

public class JpushUtil {
    
    /**
     * resumePush follows init so delivery runs again even if it had been stopped with stopPush.
     */
    public static void initJpush(Context context,boolean isDebug){
        JPushInterface.setDebugMode(isDebug);
        JPushInterface.init(context);
        JPushInterface.resumePush(context);
    }
    
    
    
    /**
     * Resumes push before binding, then sends the alias with the varargs tags gathered into a set,
     * so repeated tags collapse and a call with no tags sends an empty set; the callback only logs
     * the response code and alias.
     */
    public static void registerJpush(String aliaName,String ...ts){
        JPushInterface.resumePush(BsApplication.context);
        Set<String> tags = new HashSet<String>();
        for (String tag : ts) {
            tags.add(tag);
        }
        JPushInterface.setAliasAndTags(BsApplication.context, aliaName, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                System.out.println(responseCode+":"+alias);
                Log.i("JPush", "setAliasAndTags response code:"+responseCode+"   arg1:"+alias);
            }
        });
    }
    
    public static void stopJpush(){
        JPushInterface.stopPush(BsApplication.context);
    }
    
    public static void setSoundShake(boolean isSound,boolean isShark) {
        BasicPushNotificationBuilder bpnb = new BasicPushNotificationBuilder(BsApplication.context);
        // FLAG_AUTO_CANCEL dismisses a notification once the user taps it; the same builder is
        // installed both as the default and under builder id 1.
        bpnb.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        bpnb.notificationDefaults = getSoundShake(isSound,isShark);
        JPushInterface.setDefaultPushNotificationBuilder(bpnb);
        JPushInterface.setPushNotificationBuilder(1, bpnb);
    }
    
    // Maps the sound/vibrate switches to Notification default flags; lights only when both are off
    public static int getSoundShake(boolean isSound,boolean isShark) {
        int notificationDefaults = 0;
        if (isShark) {
            if (isSound) {
                // -1 has every bit set, so all default flags apply, sound and vibrate included;
                // for example isSound true with isShark true gives -1, while isSound false with
                // isShark true gives DEFAULT_VIBRATE.
                notificationDefaults = -1;
            }else {
                notificationDefaults = Notification.DEFAULT_VIBRATE;
            }
        }else {
            if (isSound) {
                notificationDefaults = Notification.DEFAULT_SOUND;
            }else {
                notificationDefaults = Notification.DEFAULT_LIGHTS;
            }
        }
        return notificationDefaults;
    }
    public static void autoSoundShake() {
        // Missing keys read as false here, so with nothing saved the builder gets DEFAULT_LIGHTS
        // only.
        SharedPreferences msp   = SPUtil.getSharedPreferences("SOUND_VIBRATE");
        boolean shakeCheck = msp.getBoolean(MusicUtil.VIBRATOR_DEFAULT, false);
        boolean soundCheck = msp.getBoolean(MusicUtil.PLAYMEDIA_DEFAULT, false);
        setSoundShake(soundCheck, shakeCheck);
    }
    
    public static int getSoundShake() {
        SharedPreferences msp   = SPUtil.getSharedPreferences("SOUND_VIBRATE");
        boolean shakeCheck = msp.getBoolean(MusicUtil.VIBRATOR_DEFAULT, false);
        boolean soundCheck = msp.getBoolean(MusicUtil.PLAYMEDIA_DEFAULT, false);
        return getSoundShake(soundCheck, shakeCheck);
    }
    
    
}
