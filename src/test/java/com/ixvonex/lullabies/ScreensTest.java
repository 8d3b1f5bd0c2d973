/*
 * Tests the screens reached from the player: lyrics, language choice, gallery and info. Each click
 * that starts an activity is followed with follow, which builds the activity that the started
 * intent names, so every step runs as it would on a device. clickFor returns the intent a click
 * started, and chosen unwraps the intent inside a chooser. Host.start supplies the player and its
 * service for each test.
 */
package com.ixvonex.lullabies;

import static com.ixvonex.lullabies.Host.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String PACKAGE = "com.ixvonex.lullabies";

    /** Starts the activity that the last click asked for. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    private static Intent clickFor(Activity activity, int id) {
        click(activity, id);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the real intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void lyricsShowTheSavedLullabysEntry() throws Exception {
        MainActivity main = Host.start(60_000).get();
        // Lullaby ids count from 1 and the lyrics array from 0, so id 5 shows entry 4.
        Utils.setSoundId(main, 5, Utils.SOUND);
        click(main, R.id.lyrics);
        LyricsActivity lyrics = follow(main);
        assertEquals(lyrics.getResources().getStringArray(R.array.lyrics)[4],
                ((TextView) lyrics.findViewById(R.id.textlyrics)).getText().toString());
    }

    @Test
    public void languageOpensTheGalleryWithOnlyThatList() throws Exception {
        MainActivity main = Host.start(60_000).get();
        click(main, R.id.language);
        LanguageActivity language = follow(main);

        // layout_1 opens the gallery with only the English list, and layout_2 opens it with only
        // the Hindi list.
        click(language, R.id.layout_1);
        GalleryActivity english = follow(language);
        assertEquals(View.VISIBLE, english.findViewById(R.id.layout_english).getVisibility());
        assertEquals(View.GONE, english.findViewById(R.id.layout_hindi).getVisibility());
        click(english, R.id.imageviewBackGallery);
        assertTrue(english.isFinishing());

        click(language, R.id.layout_2);
        GalleryActivity hindi = follow(language);
        assertEquals(View.GONE, hindi.findViewById(R.id.layout_english).getVisibility());
        assertEquals(View.VISIBLE, hindi.findViewById(R.id.layout_hindi).getVisibility());

        click(language, R.id.imageviewBackLang);
        assertTrue(language.isFinishing());
    }

    @Test
    public void galleryTileStopsWhatPlaysAndPlaysItsLullaby() throws Exception {
        MainActivity main = Host.start(60_000).get();
        click(main, R.id.playpause);
        click(main, R.id.five_min);
        // The gallery is built directly with the Language extra set to Hindi.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(main, GalleryActivity.class).putExtra("Language", "Hindi")).setup().get();

        gallery.onClick(main.findViewById(R.id.playpause)); // not a tile: ignored
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(gallery.isFinishing());

        // A tile finishes the gallery, saves its id and starts the player, which plays that
        // lullaby with the five-minute timer cleared.
        click(gallery, R.id.layout_13);
        assertTrue(gallery.isFinishing());
        assertEquals(13, Utils.getSoundId(gallery, Utils.SOUND));
        MainActivity player = follow(gallery);
        Host.idle(0);
        Host.assertPlays(13);
        assertFalse(Utils.isTimerRunning(player, Utils.TIMER));
        assertEquals(0, Utils.getSoundDuration(player, Utils.DURATION));
        Host.assertPicture(13, player.findViewById(R.id.imageBackground));
    }

    @Test
    public void infoLinksShareAndBack() throws Exception {
        MainActivity main = Host.start(60_000).get();
        click(main, R.id.info);
        InfoActivity info = follow(main);

        Intent mail = chosen(clickFor(info, R.id.txt_contact_us));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Lullabies", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent other = clickFor(info, R.id.txt_other_apps);
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals(Uri.parse(info.getString(R.string.dev)), other.getData());

        // Rating first asks to view the market link for this package.
        assertEquals(Uri.parse("market://details?id=" + PACKAGE), clickFor(info, R.id.txt_rate_us).getData());
        // where no app takes the market link, the web link is viewed
        Uri web = Uri.parse(info.getString(R.string.app_link) + PACKAGE);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // With checkActivities on, starting an intent that no app resolves fails as on a device.
        // The browser entry lets only the web link resolve, and checking is turned off again for
        // the later clicks.
        shadowOf(info.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(info.getApplication()).checkActivities(true);
        assertEquals(web, clickFor(info, R.id.txt_rate_us).getData());
        shadowOf(info.getApplication()).checkActivities(false);

        Intent share = chosen(clickFor(info, R.id.txt_share));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the app's share name, a newline, then the web link.
        assertEquals(info.getString(R.string.app_name_share) + "\n" + web, share.getStringExtra(Intent.EXTRA_TEXT));

        // Both the back key and the back image finish the info screen.
        info.onBackPressed();
        assertTrue(info.isFinishing());
        InfoActivity again = Robolectric.buildActivity(InfoActivity.class).setup().get();
        click(again, R.id.imageviewBackInfo);
        assertTrue(again.isFinishing());
    }
}
