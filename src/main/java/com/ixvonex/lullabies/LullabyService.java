/*
 * Bound service that plays lullaby tracks with MediaPlayer, runs an optional sleep timer and keeps
 * playback in the foreground while no client is bound. playLullaby resets the player and prepares
 * it asynchronously. onPrepared starts playback, and onCompletion either posts COMPLETED through
 * LiveData or moves to the next of 21 raw tracks. timer makes the player loop and counts down,
 * sending the remaining time as a local broadcast each second and stopping playback at the end.
 * Observers get state through getState, while single events go to a LullabyCallbacks object that
 * must be set before playback begins.
 */
package com.ixvonex.lullabies;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

public class LullabyService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * Local broadcast actions. Each timer tick carries the remaining milliseconds as an int extra
     * under TIMER_UPDATE_VALUE, and TIMER_DONE_INTENT carries no extras.
     */
    public static final String TIMER_DONE_INTENT = "timer_done_intent";
    public static final String TIMER_UPDATE_INTENT = "timer_update_intent";
    public static final String TIMER_UPDATE_VALUE = "timer_update_value";
    /**
     * Set to this service in onCreate. The notification's content intent is built with it, and
     * stop passes it to Utils to check whether the service is running.
     */
    public static Context context;
    public LocalBroadcastManager broadcastManager;
    private CountDownTimer countDownTimer;
    private Lullaby currentLullaby;
    private final IBinder lullabyBinder = new LullabyBinder();
    /**
     * Used without a null check, so setCallbacks must run before a track is prepared or completes,
     * and before the timer ends.
     */
    private LullabyCallbacks lullabyCallback;
    private MediaPlayer player;
    private final MutableLiveData<State> state = new MutableLiveData<>();
    private String for1 = "Lullabies";

    class TimerCountDown extends CountDownTimer {
        TimerCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onTick(long millisUntilFinished) {
            Intent intent = new Intent(LullabyService.TIMER_UPDATE_INTENT);
            // The long is cast to int, which holds countdowns up to Integer.MAX_VALUE ms, about
            // 24.8 days.
            intent.putExtra(LullabyService.TIMER_UPDATE_VALUE, (int) millisUntilFinished);
            LullabyService.this.broadcastManager.sendBroadcast(intent);
        }

        public void onFinish() {
            LullabyService.this.timerDoneBroadcast();
        }
    }

    public interface LullabyCallbacks {
        void timerDone();

        void trackCompleted();

        void trackPlaying();
    }

    /**
     * Returned from onBind so a bound client can call the service's public methods directly.
     */
    public class LullabyBinder extends Binder {
        public LullabyService getService() {
            return LullabyService.this;
        }
    }

    public enum State {
        PAUSED,
        STOPPED,
        PLAYING,
        PREPARING,
        COMPLETED
    }

    private void showNotification() {
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = getString(R.string.apppack);
        NotificationChannel notificationChannel;
        NotificationManager notificationManager;
        Notification notification;
        // On Android O and later a channel is required. It is created with no sound, so the
        // notification stays silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(channelId, "Lullaby Playback", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("no sound");
            notificationChannel.setSound(null, null);
            notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            try {
                // The small icon is looked up by reflection. If that throws
                // ClassNotFoundException, the error is printed and the service does not enter the
                // foreground.
                notification = new NotificationCompat.Builder(this, channelId).setSmallIcon(findR(getPackageName(), "drawable", "noti")).setContentTitle(getString(R.string.app_name)).setContentText("Click to open").setShowWhen(false).setColorized(true).setColor(Color.parseColor("#332e66")).setContentIntent(contentIntent).setCategory(NotificationCompat.CATEGORY_TRANSPORT).setPriority(NotificationCompat.PRIORITY_LOW).build();
                startForeground(1, notification);
                return;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            }
        }
        notification = new NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.icon).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon)).setContentTitle(getString(R.string.app_name)).setContentText("Click to open").setShowWhen(false).setContentIntent(contentIntent).setCategory(NotificationCompat.CATEGORY_TRANSPORT).setPriority(NotificationCompat.PRIORITY_LOW).build();
        // Below O, the icon resource is used directly and no channel is needed; both paths use
        // notification id 1.
        startForeground(1, notification);
    }

    // Looks up a resource id by reflection on the package's generated R class.
    public int findR(String packageName, String type, String name) throws ClassNotFoundException {
        int i = 0;
        // Walks the nested classes of R, such as R$drawable. The part of the name after $ is
        // compared with type, for example "drawable", and the static int field called name is read
        // from the matching class.
        for (int index = 0; index < Class.forName(packageName + ".R").getClasses().length; index++) {
            try {
                if (Class.forName(packageName + ".R").getClasses()[index].getName().split("\\$")[1].equals(type)) {
                    if (Class.forName(packageName + ".R").getClasses()[index] != null) {
                        i = Class.forName(packageName + ".R").getClasses()[index].getField(name).getInt(Class.forName(packageName + ".R").getClasses()[index]);
                    }
                    // Returns at the first class whose type matches. If the field is missing
                    // there, the exception is swallowed, the loop runs on without another match
                    // and the method returns 0.
                    return i;
                }
            } catch (ClassNotFoundException e) {
            } catch (IllegalArgumentException e) {
            } catch (SecurityException e) {
            } catch (IllegalAccessException e) {
            } catch (NoSuchFieldException e) {
            }
        }
        return 0;
    }

    public LiveData<State> getState() {
        return this.state;
    }

    public void lowerVolume(int level) {
        // Maps a level out of 40 onto MediaPlayer's 0.0 to 1.0 range; for example, level 10 gives
        // 0.25 on both channels. Any exception from setVolume is ignored.
        float volume = level / 40.0f;
        try {
            this.player.setVolume(volume, volume);
        } catch (Exception e) {
        }
    }

    public IBinder onBind(Intent intent) {
        return this.lullabyBinder;
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        // Looping is only set by timer, so this branch runs only outside timer mode.
        if (!mediaPlayer.isLooping()) {
            // With an active observer, the COMPLETED state is posted and nothing else happens.
            // Otherwise the callback is told and the next track starts.
            if (this.state.hasActiveObservers()) {
                this.state.postValue(State.COMPLETED);
                return;
            }
            this.lullabyCallback.trackCompleted();
            // Track ids wrap within 1 to 21: after track 21 the id 22 becomes 1, and a value of 0
            // or less becomes 21.
            int id = this.currentLullaby.getId() + 1;
            if (id <= 0) {
                id = 21;
            } else if (id > 21) {
                id = 1;
            }
            // The URI names the raw resource by its numeric id, which is found from the name image
            // followed by the track number, for example image5 for track 5.
            playLullaby(new Lullaby(id, Uri.parse(String.format("android.resource://%1$s/raw/%2$s", getPackageName(), getResources().getIdentifier(String.format(Locale.US, "image%d", id), "raw", getPackageName())))));
        }
    }

    public void onCreate() {
        super.onCreate();
        this.state.postValue(State.STOPPED);
        context = this;
        this.player = new MediaPlayer();
        // These listeners send prepare, completion and error events back into this service.
        this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.player.setOnPreparedListener(this);
        this.player.setOnCompletionListener(this);
        this.player.setOnErrorListener(this);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    public void onDestroy() {
        stopTimer();
        stopForeground(true);
        this.player.release();
    }

    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        mediaPlayer.reset();
        this.state.postValue(State.STOPPED);
        // Returning false marks the error as unhandled, so MediaPlayer then calls onCompletion as
        // well.
        return false;
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        this.state.postValue(State.PLAYING);
        // Runs on every prepare, including the automatic moves to the next track from
        // onCompletion.
        this.lullabyCallback.trackPlaying();
    }

    public void onRebind(Intent intent) {
        stopForeground(true);
        super.onRebind(intent);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it. The service stays alive
        // through binding and startForeground.
        return START_NOT_STICKY;
    }

    /**
     * Returning true makes a later bind call onRebind, which leaves the foreground. On unbind, the
     * notification appears only while playing or preparing.
     */
    public boolean onUnbind(Intent intent) {
        boolean isPlaying = false;
        try {
            isPlaying = this.player.isPlaying();
        } catch (Exception e) {
        }
        if (isPlaying || State.PREPARING.equals(this.state.getValue())) {
            showNotification();
        }
        return true;
    }

    public void playLullaby(Lullaby lullaby) {
        // reset returns the player to idle whatever state it was in, so a new data source can be
        // set.
        this.player.reset();
        try {
            this.state.postValue(State.PREPARING);
            this.player.setDataSource(this, lullaby.getUri());
            // Looping is cleared for each new track, so starting a track ends timer looping even
            // while a countdown is still running.
            this.player.setLooping(false);
            this.currentLullaby = lullaby;
            this.player.prepareAsync();
            // The notification goes up as soon as preparation starts.
            showNotification();
        } catch (Exception e) {
        }
    }

    public void setCallbacks(LullabyCallbacks lullabyCallbacks) {
        this.lullabyCallback = lullabyCallbacks;
    }

    public void stop() {
        // The player is stopped only from PLAYING or PAUSED; in any other state, only the
        // foreground and the service itself are stopped.
        if (State.PLAYING.equals(this.state.getValue()) || State.PAUSED.equals(this.state.getValue())) {
            this.player.stop();
            this.player.reset();
            this.state.postValue(State.STOPPED);
        }
        stopForeground(true);
        // stopSelf runs only when Utils reports that the service is running.
        if (Utils.isMyServiceRunning(context)) {
            stopSelf();
        }
    }

    public void stopTimer() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
    }

    public void timer(long millis) {
        stopTimer();
        // A value of 0 only cancels any running countdown. Any other value restarts it; for
        // example, 600000 counts ten minutes with one tick each second.
        if (millis != 0) {
            // Looping keeps the current track repeating until the countdown ends, because
            // onCompletion does nothing for a looping player.
            this.player.setLooping(true);
            this.countDownTimer = new TimerCountDown(millis, 1000).start();
        }
    }

    public void timerDoneBroadcast() {
        this.broadcastManager.sendBroadcast(new Intent(TIMER_DONE_INTENT));
        // stop also drops the foreground, and stopTimer then clears the finished timer reference.
        stop();
        stopTimer();
        this.lullabyCallback.timerDone();
    }

    public Lullaby whichLullaby() {
        // Returns the current track only while PLAYING or PAUSED; during PREPARING, STOPPED or
        // COMPLETED it returns null.
        if (State.PLAYING.equals(this.state.getValue())) {
            return this.currentLullaby;
        }
        if (State.PAUSED.equals(this.state.getValue())) {
            return this.currentLullaby;
        }
        return null;
    }
}
