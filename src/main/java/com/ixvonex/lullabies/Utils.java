/*
 * Holds the preference keys and static helpers that read and write the player's state in a private
 * shared-preferences file named after the app_name string, plus a check for whether LullabyService
 * is running. Every setter uses commit, so its write has finished by the time it returns.
 */
package com.ixvonex.lullabies;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

public class Utils {

    public static final String myServiceName = "com.ixvonex.lullabies.LullabyService";
    public static final String TIMER = "TIMER";
    public static final String SOUND = "SOUND";
    public static final String DURATION = "DURATION";
    public static final String TIM = "TIM";

    public static boolean isMyServiceRunning(Context classContext) {
        ActivityManager manager = (ActivityManager) classContext.getSystemService(Context.ACTIVITY_SERVICE);

        // Asks the system for every running service, logs each class name, and returns true at the
        // first one that matches myServiceName.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            Log.e("name", info.service.getClassName());
            if (myServiceName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when the key has never been written.
     */
    public static boolean isTimerRunning(Context context, String key) {
        return context.getSharedPreferences(context.getString(R.string.app_name),
                Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setTimerRunning(Context context, boolean isTimerRunning, String key) {
        context.getSharedPreferences(context.getString(R.string.app_name),
                Context.MODE_PRIVATE).edit().putBoolean(key, isTimerRunning).commit();
    }

    public static void setSoundDuration(Context context, long soundDuration, String key) {
        context.getSharedPreferences(context.getString(R.string.app_name),
                Context.MODE_PRIVATE).edit().putLong(key, soundDuration).commit();
    }

    /**
     * The value is in milliseconds and defaults to 0, which play treats as no timer.
     */
    public static long getSoundDuration(Context context, String key){
        return context.getSharedPreferences(context.getString(R.string.app_name),
                Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static void setSoundId(Context context, int soundId, String key) {
        context.getSharedPreferences(context.getString(R.string.app_name),
                Context.MODE_PRIVATE).edit().putInt(key, soundId).commit();
    }

    /**
     * Track ids default to 1 when none has been saved.
     */
    public static int getSoundId(Context context, String key){
        return context.getSharedPreferences(context.getString(R.string.app_name),
                Context.MODE_PRIVATE).getInt(key, 1);
    }

    /**
     * Returns the stored radio index, or 0 when it is unset.
     */
    public static int getTimer(Context context, String key) {
        return context.getSharedPreferences(context.getString(R.string.app_name),
                Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void setTimer(Context context, int timerValue, String key) {
        context.getSharedPreferences(context.getString(R.string.app_name),
                Context.MODE_PRIVATE).edit().putInt(key, timerValue).commit();
    }
}
