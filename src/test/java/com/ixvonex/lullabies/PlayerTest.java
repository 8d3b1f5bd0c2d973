/*
 * Tests the player screen and LullabyService together through Host: play and stop, skipping, the
 * sleep timer, the timer broadcasts, moving on when a lullaby ends, and playing in the background.
 * Each test calls Host.start with a sound length, an hour so nothing ends by itself or 1000 ms to
 * watch a lullaby end. It then presses views with click and moves the clock with idle. Each check
 * reads the shared service's state, values stored through Utils, or what the views show.
 */
package com.ixvonex.lullabies;

import static com.ixvonex.lullabies.Host.assertPlays;
import static com.ixvonex.lullabies.Host.click;
import static com.ixvonex.lullabies.Host.idle;
import static com.ixvonex.lullabies.Host.service;
import static com.ixvonex.lullabies.Host.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * One hour in milliseconds, longer than any idle here, so no sound ends during these tests.
     */
    private static final int HOUR = 3_600_000;

    private static String timerText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.timervalue)).getText().toString();
    }

    /**
     * The state after playback stops: play icon, no_timer checked, no timer running and a stored
     * duration of zero.
     */
    private static void assertReset(MainActivity activity) {
        assertTrue(shows(activity, R.id.playpause, R.drawable.play));
        assertTrue(((RadioButton) activity.findViewById(R.id.no_timer)).isChecked());
        assertFalse(Utils.isTimerRunning(activity, Utils.TIMER));
        assertEquals(0, Utils.getSoundDuration(activity, Utils.DURATION));
    }

    @Test
    public void playThenStop() throws Exception {
        MainActivity activity = Host.start(HOUR).get();
        click(activity, R.id.playpause);
        // Nothing is saved yet, so lullaby 1 plays.
        assertPlays(1);
        // Play starts the service as well as binding it, and the service posts a foreground
        // notification.
        assertEquals(LullabyService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(shows(activity, R.id.playpause, R.drawable.pause));

        click(activity, R.id.playpause);
        assertEquals(LullabyService.State.STOPPED, service.getState().getValue());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals("00:00:00", timerText(activity));
        assertReset(activity);
    }

    @Test
    public void nextAndPreviousWrapAndPlayWhilePlaying() throws Exception {
        MainActivity activity = Host.start(HOUR).get();
        // Previous from lullaby 1 wraps to 21, and next from 21 wraps back to 1.
        click(activity, R.id.previous);
        Host.assertShown(21, activity);
        click(activity, R.id.next);
        Host.assertShown(1, activity);

        click(activity, R.id.playpause);
        // Next while playing switches to lullaby 2 and keeps playing it.
        click(activity, R.id.next);
        assertPlays(2);
        Host.assertShown(2, activity);
    }

    @Test
    public void sleepTimerCountsDownAndStopsPlayback() throws Exception {
        ActivityController<MainActivity> controller = Host.start(HOUR);
        MainActivity activity = controller.get();
        View popup = activity.findViewById(R.id.timer_popup);
        // The timer button opens the popup, and a second press hides it.
        click(activity, R.id.timer);
        assertEquals(View.VISIBLE, popup.getVisibility());
        click(activity, R.id.timer);
        assertEquals(View.GONE, popup.getVisibility());

        click(activity, R.id.playpause);
        click(activity, R.id.timer);
        // Choosing five minutes hides the popup, saves 300000 ms and stores timer choice 1.
        click(activity, R.id.five_min);
        assertEquals(View.GONE, popup.getVisibility());
        assertEquals(300_000, Utils.getSoundDuration(activity, Utils.DURATION));
        assertEquals(1, Utils.getTimer(activity, Utils.TIM));
        // After one second of virtual time, the remaining time reads 00:04:5 followed by one
        // digit.
        idle(1000);
        assertTrue(timerText(activity).matches("00:04:5\\d"));

        // created again while the countdown runs, the screen shows the choice
        MainActivity again = controller.recreate().get();
        // Lets the recreated activity run its posted work before its radio buttons are read.
        idle(0);
        assertTrue(((RadioButton) again.findViewById(R.id.five_min)).isChecked());

        // The whole five minutes pass, so the countdown finishes, playback stops and the new
        // screen resets.
        idle(300_000);
        assertEquals(LullabyService.State.STOPPED, service.getState().getValue());
        assertReset(again);
    }

    @Test
    public void destroyedServiceEndsItsCountdown() throws Exception {
        MainActivity activity = Host.start(HOUR).get();
        click(activity, R.id.playpause);
        click(activity, R.id.five_min);
        idle(1000);
        String shown = timerText(activity);
        // After onDestroy no more ticks reach the screen, so five more minutes leave the text
        // unchanged.
        service.onDestroy();
        idle(300_000);
        assertEquals(shown, timerText(activity));
    }

    @Test
    public void noTimerStopsTheCountdown() throws Exception {
        MainActivity activity = Host.start(HOUR).get();
        click(activity, R.id.playpause);
        click(activity, R.id.ten_min);
        idle(1000);
        // Choosing no timer clears the text at once, stops further ticks and sets the stored
        // duration to zero.
        click(activity, R.id.no_timer);
        assertEquals("00:00:00", timerText(activity));
        idle(5000);
        assertEquals("00:00:00", timerText(activity));
        assertEquals(0, Utils.getSoundDuration(activity, Utils.DURATION));
    }

    @Test
    public void timerChosenBeforePlayStartsWithPlay() throws Exception {
        MainActivity activity = Host.start(HOUR).get();
        // A timer chosen while stopped is stored but does not run, and no ticks arrive until play
        // starts it.
        click(activity, R.id.fifteen_min);
        assertFalse(Utils.isTimerRunning(activity, Utils.TIMER));
        idle(1000);
        assertEquals("00:00:00", timerText(activity));

        click(activity, R.id.playpause);
        assertTrue(Utils.isTimerRunning(activity, Utils.TIMER));
        idle(1000);
        assertTrue(timerText(activity).matches("00:14:5\\d"));
    }

    @Test
    public void receiverShowsTicksAndActsOnTimerFinishOnlyWhilePlaying() throws Exception {
        MainActivity activity = Host.start(HOUR).get();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        // 3723000 ms is 1 h 2 min 3 s, shown as 01:02:03; a tick without a value shows 00:00:00.
        broadcasts.sendBroadcast(new Intent(LullabyService.TIMER_UPDATE_INTENT)
                .putExtra(LullabyService.TIMER_UPDATE_VALUE, 3_723_000));
        idle(0);
        assertEquals("01:02:03", timerText(activity));
        broadcasts.sendBroadcast(new Intent(LullabyService.TIMER_UPDATE_INTENT));
        idle(0);
        assertEquals("00:00:00", timerText(activity));

        click(activity, R.id.twenty_min);
        // TIMER_DONE while stopped leaves the stored twenty-minute choice of 1200000 ms in place.
        broadcasts.sendBroadcast(new Intent(LullabyService.TIMER_DONE_INTENT));
        idle(0);
        assertEquals(1_200_000, Utils.getSoundDuration(activity, Utils.DURATION));

        click(activity, R.id.playpause);
        // TIMER_DONE while playing stops playback and resets the screen.
        broadcasts.sendBroadcast(new Intent(LullabyService.TIMER_DONE_INTENT));
        idle(0);
        assertReset(activity);
    }

    @Test
    public void endedLullabyAdvancesAndTheScreenFollows() throws Exception {
        // Each sound lasts 1000 ms, so starting from lullaby 20, one second moves to 21 and one
        // more wraps to 1.
        MainActivity activity = Host.start(1000).get();
        Utils.setSoundId(activity, 20, Utils.SOUND);
        click(activity, R.id.playpause);
        idle(1000);
        assertPlays(21);
        Host.assertShown(21, activity);
        idle(1000);
        assertPlays(1);
        Host.assertShown(1, activity);
    }

    @Test
    public void playbackGoesOnInTheBackground() throws Exception {
        ActivityController<MainActivity> controller = Host.start(HOUR);
        click(controller.get(), R.id.playpause);
        // The activity stops and the unbind is done by hand, and a minute later the sound still
        // plays in the foreground.
        controller.pause().stop();
        service.onUnbind(new Intent(controller.get(), LullabyService.class)); // the host's part
        idle(60_000);
        assertPlays(1);
        assertFalse(shadowOf(service).isForegroundStopped());
        // its notification opens the player, which binds again
        Intent open = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // A new player binds to the running service and shows the pause icon.
        MainActivity player = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        idle(0);
        assertTrue(shows(player, R.id.playpause, R.drawable.pause));
    }
}
