/*
 * Launches the app through Host, checks the first screen, then draws its window into a PNG and
 * prints where the file was written.
 */
package com.ixvonex.lullabies;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android would and writes a screenshot of its first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsSavedLullaby() throws Exception {
        MainActivity activity = Host.start(60_000).get();
        Host.assertPicture(1, activity.findViewById(R.id.imageBackground));
        assertEquals("00:00:00", ((TextView) activity.findViewById(R.id.timervalue)).getText().toString());

        Host.idle(500); // Picasso fades the picture in
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the size of the decor view as Robolectric laid it out.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the first screen: " + file.getAbsolutePath());
    }
}
