/*
 * Runs the lullaby player screen. It binds to LullabyService while the activity is started, sends
 * it play, stop, skip and timer commands, and updates the background image, play/pause icon and
 * countdown text from its callbacks and from local broadcasts. The current track id, the chosen
 * timer length and its radio index, and whether a countdown is running are kept in shared
 * preferences through Utils, so they survive activity restarts. lullabyService is null until the
 * connection arrives after onStart, so commands such as play, skip and play/pause check it first.
 * Banner and interstitial ads are loaded on creation, and the interstitial is shown after track
 * changes.
 */
package com.ixvonex.lullabies;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvonex.lullabies.LullabyService.State;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static com.ixvonex.lullabies.Utils.*;

public class MainActivity extends AppCompatActivity implements LullabyService.LullabyCallbacks, MyBroadcastListener {

    private ImageView mImagePlayPause;
    private TextView mTextTimer;
    private ScrollView mScrollView;
    private RadioGroup mRadioGroup;

    /**
     * Set true only once the connection delivers the binder, and cleared on disconnect or in
     * onStop.
     */
    public Boolean isBound = false;
    public LullabyService lullabyService;
    private ImageView mImageView;
    /**
     * Created in onCreate with this activity as its listener, registered in onStart and
     * unregistered in onStop.
     */
    private MyReceiver receiver;
    /**
     * Read from the "showallmode" extra; when true, the first connection to the service starts the
     * stored track, and play clears it so it acts only once.
     */
    private boolean isShowallMode;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mImageView = findViewById(R.id.imageBackground);
        mImagePlayPause = findViewById(R.id.playpause);
        mTextTimer = findViewById(R.id.timervalue);
        //built popup menu in activity main
        mScrollView = findViewById(R.id.timer_popup);
        mRadioGroup = findViewById(R.id.radioGroup);

        mAdView = findViewById(R.id.adViewMain);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.inter_main));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // The stored radio choice is restored before the change listener is attached below, so
        // checking it here does not restart the timer; the TIM value is used directly as a child
        // index of the group.
        if (isTimerRunning(this, TIMER)) {
            int tim = getTimer(this, TIM);
            RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(tim);
            radioButton.setChecked(true);
        }

        // getSoundId falls back to track 1 when nothing has been saved yet.
        changeLullabyImage(getSoundId(this, SOUND));
        receiver = new MyReceiver(this);

        Intent intent = getIntent();
        if (intent != null) {
            isShowallMode = intent.getBooleanExtra("showallmode", false);
        }

        // Each timed option passes its length in minutes to onTimeSet and saves a radio index from
        // 1 to 6 under TIM; for example, fifteen_min sets 15 minutes and index 3. Any selection
        // closes the popup afterwards.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.five_min:
                        MainActivity.this.onTimeSet(5);
                        setTimer(MainActivity.this, 1, TIM);
                        break;
                    case R.id.ten_min:
                        MainActivity.this.onTimeSet(10);
                        setTimer(MainActivity.this, 2, TIM);
                        break;
                    case R.id.fifteen_min:
                        MainActivity.this.onTimeSet(15);
                        setTimer(MainActivity.this, 3, TIM);
                        break;
                    case R.id.twenty_min:
                        MainActivity.this.onTimeSet(20);
                        setTimer(MainActivity.this, 4, TIM);
                        break;
                    case R.id.thirty_min:
                        MainActivity.this.onTimeSet(30);
                        setTimer(MainActivity.this, 5, TIM);
                        break;
                    case R.id.one_hour:
                        MainActivity.this.onTimeSet(60);
                        setTimer(MainActivity.this, 6, TIM);
                        break;
                    case R.id.no_timer:
                        setSoundDuration(MainActivity.this, 0, DURATION);  //setting currently ltrack length to zero when no timer is selected
                        // Only a playing service has a countdown to cancel; in other states,
                        // clearing the stored duration is enough, because play starts no timer
                        // when the duration is 0.
                        if (lullabyService != null && State.PLAYING.equals(lullabyService.getState().getValue())) {
                            lullabyService.stopTimer();
                            setTimerRunning(MainActivity.this, false, TIMER);
                            mTextTimer.setText("00:00:00");
                        }
                        break;
                    default:
                        break;
                }
                mScrollView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Listens only on the app-local broadcast manager, for the service's timer-finished and
     * timer-tick actions.
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LullabyService.TIMER_DONE_INTENT);
        intentFilter.addAction(LullabyService.TIMER_UPDATE_INTENT);

        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(receiver, intentFilter);
    }

    /**
     * On connect, registers this activity for service callbacks and matches the play/pause icon to
     * the service state; in showall mode it first stops any playing track and resets the timer
     * state and controls, then plays the stored track.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LullabyService.LullabyBinder lullabyBinder = (LullabyService.LullabyBinder) service;
            lullabyService = lullabyBinder.getService();
            lullabyService.setCallbacks(MainActivity.this); // register
            isBound = true;

            if (lullabyService.getState().getValue() == State.PLAYING) {
                mImagePlayPause.setImageResource(R.drawable.pause);
            }

            if (isShowallMode) {
                if (lullabyService.getState().getValue() == State.PLAYING) {
                    lullabyService.stop();
                    lullabyService.stopTimer();
                    isShowallMode = false;

                    setTimerRunning(MainActivity.this, false, TIMER);
                    setSoundDuration(MainActivity.this, 0, DURATION);
                    mImagePlayPause.setImageResource(R.drawable.play);
                    mTextTimer.setText("00:00:00");
                    RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(0);
                    radioButton.setChecked(true);
                }
                // play clears isShowallMode, so a later reconnect does not restart playback.
                play(getSoundId(MainActivity.this, SOUND));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this, the null checks skip commands until the next bind delivers a new binder.
            lullabyService = null;
            isBound = false;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        Intent bindIntent = new Intent(this, LullabyService.class);
        // BIND_AUTO_CREATE creates the service if needed; the binder arrives later in
        // onServiceConnected, not here.
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        registerBroadcastReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinds and unregisters whether or not the connection came up, pairing with onStart.
        unbindService(serviceConnection);
        isBound = false;

        if (receiver != null) {
            LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(receiver);
        }
    }

    @Override
    public void trackPlaying() {
    }

    /**
     * Moves to the next id and wraps to 1 after 21, as the service does. For example, 20 becomes
     * 21, and 21 becomes 1.
     */
    @Override
    public void trackCompleted() {
        if (getSoundId(this, SOUND) + 1 <= 21) {
            changeLullabyImage(getSoundId(this, SOUND) + 1); //change imageview
            setSoundId(this, getSoundId(this, SOUND) + 1, SOUND);
        } else {
            setSoundId(this, 1, SOUND);
            changeLullabyImage(1);
        }

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Clears the running flag and the stored duration so the next play does not start an old
     * countdown, and resets the icon and radio selection.
     */
    @Override
    public void timerDone() {
        setTimerRunning(this, false, TIMER);
        setSoundDuration(this, 0, DURATION);
        mImagePlayPause.setImageResource(R.drawable.play);
        RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(0);
        radioButton.setChecked(true);
    }

    /**
     * Receives either the "TimerFinish" marker from MyReceiver or an hh:mm:ss string to show as
     * remaining time.
     */
    @Override
    public void updateUi(String value) {
        if (value.equals("TimerFinish")) {
            mImagePlayPause.setImageResource(R.drawable.play);
            setSoundDuration(this, 0, DURATION);
            RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(0);
            radioButton.setChecked(true);
        } else {
            mTextTimer.setText(value);
        }
    }

    /**
     * Converts minutes to milliseconds, so 20 becomes 1200000. The running flag and duration are
     * cleared first, so a value of 0 or less leaves no timer; the service countdown starts here
     * only while playing, and otherwise play starts it later from the stored duration.
     */
    public void onTimeSet(int timer) {
        setTimerRunning(this, false, TIMER);
        setSoundDuration(this, 0, DURATION);

        int durationToSet = timer * 60 * 1000;

        if (durationToSet > 0) {
            setSoundDuration(this, durationToSet, DURATION);
            if (LullabyService.State.PLAYING.equals(lullabyService.getState().getValue())) {
                long len = getSoundDuration(this, DURATION);
                lullabyService.timer(len);
                setTimerRunning(this, true, TIMER); // to reset timer on activity restart
            }
        }
    }

    /**
     * Resume, pause and destroy are passed on to the banner view so it follows the activity
     * lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Starts the service as well as binding it, using startForegroundService on Android O and
     * later, so playback does not depend on the binding alone. The track URI is built from the
     * numeric id of the raw resource named image<id>; for example, id 3 looks up raw image3.
     */
    private void play(int lullabyId) {
        if (lullabyService != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, LullabyService.class));
            } else startService(new Intent(this, LullabyService.class));
            isShowallMode = false;
            mImagePlayPause.setImageResource(R.drawable.pause);
            lullabyService.playLullaby(new Lullaby(lullabyId,
                    Uri.parse(String.format("android.resource://%1$s/raw/%2$s", getPackageName(), getResources()
                            .getIdentifier(String.format(Locale.US, "image%d", lullabyId), "raw", getPackageName())))));

            // A countdown starts only when none is marked running and a duration has been chosen,
            // so replaying or skipping keeps an existing timer.
            if (!isTimerRunning(this, TIMER) && getSoundDuration(this, DURATION) > 0) {
                long len = getSoundDuration(this, DURATION);
                lullabyService.timer(len);
                setTimerRunning(this, true, TIMER); // to reset timer on activity restart
            }
        }

    }

    /**
     * Toggles playback: stopping also cancels the timer and resets the stored duration, countdown
     * text and radio selection; starting plays the stored track id.
     */
    public void onClickPlayPause(View view) {
        if (lullabyService != null) {
            if (lullabyService.getState().getValue() == State.PLAYING) {
                lullabyService.stop();
                lullabyService.stopTimer();

                setTimerRunning(this, false, TIMER);
                setSoundDuration(this, 0, DURATION);
                mImagePlayPause.setImageResource(R.drawable.play);
                mTextTimer.setText("00:00:00");
                RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(0);
                radioButton.setChecked(true);
            } else {
                play(getSoundId(MainActivity.this, SOUND));
            }
        }
    }

    public void onClickTimer(View view) {
        if (mScrollView.getVisibility() == View.VISIBLE) {
            mScrollView.setVisibility(View.GONE);
        } else {
            mScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A tap outside the popup closes it if it is open.
     */
    public void onClickRoot(View view) {
        if (mScrollView.getVisibility() == View.VISIBLE) {
            mScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Any view other than next counts as previous. Ids wrap within 1..21, so 21 + 1 becomes 1 and
     * 1 - 1 becomes 21. While playing or just completed, the new track is played and the image and
     * stored id are read back from the service's current lullaby; otherwise only the image and
     * stored id change.
     */
    public void onNextPrev(View view) {
        if (lullabyService != null) {
            int id = view.getId();
            int newId;
            if (id == R.id.next) {
                newId = getSoundId(this, SOUND) + 1;
            } else {
                newId = getSoundId(this, SOUND) - 1;
            }

            if (newId > 21) {
                newId = 1;
            } else if (newId <= 0) {
                newId = 21;
            }

            if (lullabyService.getState().getValue() == State.PLAYING
                    || lullabyService.getState().getValue() == State.COMPLETED) {
                play(newId);
                changeLullabyImage(lullabyService.whichLullaby().getId());
                setSoundId(this, lullabyService.whichLullaby().getId(), SOUND);
            } else {
                changeLullabyImage(newId);
                setSoundId(this, newId, SOUND);
            }
        }

        // Shown after every next/previous tap once loaded, even when the service is not bound.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Passes the current track id to the lyrics screen under the "lyrics" key.
     */
    public void onClickLyrics(View view) {
        Intent intent = new Intent(this, LyricsActivity.class);
        intent.putExtra("lyrics", getSoundId(this, SOUND));
        startActivity(intent);
    }

    public void onClickLanguage(View view) {
        startActivity(new Intent(this, LanguageActivity.class));
    }

    public void onClickInfo(View view) {
        startActivity(new Intent(this, InfoActivity.class));
    }

    /**
     * Pending loads tagged with this activity are cancelled first, so after a quick skip an older
     * image cannot finish loading last; the drawable named image<id> is then scaled to fit the
     * background.
     */
    public void changeLullabyImage(int nextId) {
        Picasso.get().cancelTag(this);
        int result = getResources().getIdentifier(String.format(Locale.US, "image%d", nextId), "drawable", getPackageName());
        Picasso.get().load(result).fit().tag(this).noPlaceholder().into(mImageView);

        //preload neighbouring drawables into the cache
        for (int neighbourId : neighbourIds(nextId)) {
            int preloadId = getResources().getIdentifier(String.format(Locale.US, "image%d", neighbourId), "drawable", getPackageName());
            // getIdentifier returns 0 when no drawable has that name, so such neighbours are
            // skipped; the others are only fetched into the cache.
            if (preloadId != 0) {
                Picasso.get().load(preloadId).tag(this).fetch();
            }
        }
    }

    /**
     * Returns the previous and next ids on the 1..21 ring: 5 gives {4, 6}, 1 gives {2, 21}, and 21
     * gives {20, 1}. Ids of 0 or below are treated like 21, and ids above 21 like 1.
     */
    public int[] neighbourIds(int nextId) {
        int[] ids = new int[2];
        if ((nextId > 0) && (nextId != 21)) {
            if ((nextId == 1) || (nextId > 21)) {
                ids[0] = 2;
                ids[1] = 21;
            } else {
                ids[0] = nextId - 1;
                ids[1] = nextId + 1;
            }
        } else {
            ids[0] = 20;
            ids[1] = 1;
        }
        return ids;
    }

    /**
     * Turns local broadcasts from the service into updateUi calls on its listener.
     */
    public class MyReceiver extends BroadcastReceiver {
        private MyBroadcastListener listener;

        public MyReceiver(MyBroadcastListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                // A finished timer is handled only while the bound service still reports PLAYING.
                if (action.equals(LullabyService.TIMER_DONE_INTENT)) {
                    if (lullabyService != null && lullabyService.getState().getValue() == State.PLAYING) {
                        setTimerRunning(MainActivity.this, false, TIMER);
                        setSoundDuration(MainActivity.this, 0, DURATION);

                        listener.updateUi("TimerFinish");
                    }
                } else if (action.equals(LullabyService.TIMER_UPDATE_INTENT)) {
                    // The remaining time is read as an int extra and split into hours, minutes and
                    // seconds; 3725000 ms gives "01:02:05".
                    long millisLeft = intent.getIntExtra(LullabyService.TIMER_UPDATE_VALUE, 0);
                    String time = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisLeft),
                            TimeUnit.MILLISECONDS.toMinutes(millisLeft) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(millisLeft) % TimeUnit.MINUTES.toSeconds(1));
                    listener.updateUi(time);
                }
            }
        }
    }
}
