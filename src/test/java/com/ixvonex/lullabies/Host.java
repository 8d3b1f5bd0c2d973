/*
 * Builds a Robolectric test host for the lullaby player and gives the test classes their shared
 * helpers. start gives Picasso its content provider, makes every sound last a fixed time, creates
 * one LullabyService and routes binds to its binder, then launches the activity the manifest names
 * for the launcher. The service is kept in the static field service, so start must run before
 * assertPlays or any direct read of service. idle moves the main looper's virtual clock, and click
 * and assertPicture use it so that posted work and timers run.
 */
package com.ixvonex.lullabies;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import com.squareup.picasso.PicassoProvider;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Does the host's part that Robolectric leaves out, then starts the app from its launcher intent. */
final class Host {
    /**
     * Set by each call to start, so every test reads the service of its own start.
     */
    static LullabyService service;

    private Host() {}

    /** Each sound lasts durationMs on Robolectric's clock. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> start(int durationMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Picasso takes its context from this provider, which Robolectric does not create by
        // itself.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Every data source reports durationMs as its length and prepares with no delay, so a
        // lullaby ends after durationMs of idle time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        service = Robolectric.buildService(LullabyService.class).create().get();
        // Binding to LullabyService returns this very service's binder, so the activity and the
        // test act on one instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LullabyService.class), service.onBind(null));
        // The activity class comes from the launcher intent, so the test starts whatever activity
        // the manifest marks as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(
                (Class<MainActivity>) Class.forName(launch.getComponent().getClassName()), launch).setup();
        // Runs the work that setup posted, such as delivering the service connection.
        idle(0);
        return controller;
    }

    static void assertPlays(int n) {
        assertEquals(LullabyService.State.PLAYING, service.getState().getValue());
        // The expected URI uses the raw resource id of "image" + n, so for n = 2 it ends in raw/
        // followed by image2's id.
        assertEquals(Uri.parse("android.resource://com.ixvonex.lullabies/raw/"
                + service.getResources().getIdentifier("image" + n, "raw", service.getPackageName())),
                service.whichLullaby().getUri());
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /**
     * getDrawable returns a new object on each call, so the constant states are compared: equal
     * states mean the same drawable resource.
     */
    static boolean shows(Activity activity, int viewId, int drawable) {
        return ((ImageView) activity.findViewById(viewId)).getDrawable().getConstantState()
                == activity.getDrawable(drawable).getConstantState();
    }

    /**
     * Runs every task due within millis of virtual time; idle(0) runs only what is already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The player has lullaby n saved and shows its picture. */
    static void assertShown(int n, MainActivity activity) throws InterruptedException {
        assertEquals(n, Utils.getSoundId(activity, Utils.SOUND));
        assertPicture(n, activity.findViewById(R.id.imageBackground));
    }

    /** Waits for Picasso's threads until the view shows lullaby n's picture. */
    static void assertPicture(int n, ImageView view) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier("image" + n, "drawable", app.getPackageName());
        // The drawable's top-left pixel is the value that the view's centre pixel must reach.
        int expected = BitmapFactory.decodeResource(app.getResources(), id).getPixel(0, 0);
        // Picasso decodes on its own threads, so the loop alternates looper time, which delivers
        // results, with short real sleeps, for up to ten seconds of wall time.
        long deadline = System.currentTimeMillis() + 10_000;
        while (centre(view) != expected && System.currentTimeMillis() < deadline) {
            idle(250);
            Thread.sleep(10);
        }
        assertEquals("picture of lullaby " + n, expected, centre(view));
    }

    private static int centre(ImageView view) {
        // A view that holds no bitmap yet gives 0, which keeps the loop waiting.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
