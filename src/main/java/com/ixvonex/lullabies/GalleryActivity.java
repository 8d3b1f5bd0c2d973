/*
 * Shows 21 lullaby tiles for one language and passes the chosen track to the player screen.
 * onCreate reads the "Language" extra, loads a banner ad and hides the language layout that does
 * not match. onClick maps each tile to a track number. launch records that number through Utils,
 * starts MainActivity and finishes this screen. The banner is paused, resumed and destroyed along
 * with the activity lifecycle.
 */
package com.ixvonex.lullabies;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GalleryActivity extends AppCompatActivity {
    /**
     * Banner found in onCreate; the lifecycle methods below null-check it before passing on pause,
     * resume and destroy.
     */
    private AdView mAdView;
    /**
     * Container for the English tiles; onCreate hides it unless the language is exactly "English".
     */
    private LinearLayout mLayoutEnglish;
    /**
     * Container for the Hindi tiles; onCreate hides it when the language is "English".
     */
    private LinearLayout mLayoutHindi;

    /**
     * Opens the player at track id, which is 1 to 21 to match the tiles. The number is stored under
     * "SOUND" before the player starts. Finishing here means Back from the player skips this
     * screen.
     */
    private void launch(int id) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Passes the mode flag and the track id to MainActivity as extras.
        intent.putExtra("showallmode", true);
        intent.putExtra("mPosition", id);
        Utils.setSoundId(this, id, Utils.SOUND);
        startActivity(intent);
        finish();
    }

    public void onClick(View view) {
        // Each tile id layout_N calls launch(N), so tapping layout_7 opens track 7. The back image
        // only finishes this screen, and any other view is ignored.
        switch (view.getId()) {
            case R.id.layout_1:
                launch(1);
                return;
            case R.id.layout_2:
                launch(2);
                return;
            case R.id.layout_3:
                launch(3);
                return;
            case R.id.layout_4:
                launch(4);
                return;
            case R.id.layout_5:
                launch(5);
                return;
            case R.id.layout_6:
                launch(6);
                return;
            case R.id.layout_7:
                launch(7);
                return;
            case R.id.layout_8:
                launch(8);
                return;
            case R.id.layout_9:
                launch(9);
                return;
            case R.id.layout_10:
                launch(10);
                return;
            case R.id.layout_11:
                launch(11);
                return;
            case R.id.layout_12:
                launch(12);
                return;
            case R.id.layout_13:
                launch(13);
                return;
            case R.id.layout_14:
                launch(14);
                return;
            case R.id.layout_15:
                launch(15);
                return;
            case R.id.layout_16:
                launch(16);
                return;
            case R.id.layout_17:
                launch(17);
                return;
            case R.id.layout_18:
                launch(18);
                return;
            case R.id.layout_19:
                launch(19);
                return;
            case R.id.layout_20:
                launch(20);
                return;
            case R.id.layout_21:
                launch(21);
                return;
            case R.id.imageviewBackGallery:
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_gallery);
        // LanguageActivity sets this to "English" or "Hindi".
        String language = getIntent().getStringExtra("Language");
        this.mLayoutEnglish = findViewById(R.id.layout_english);
        this.mLayoutHindi = findViewById(R.id.layout_hindi);
        this.mAdView = findViewById(R.id.adViewGallery);
        this.mAdView.loadAd(new AdRequest.Builder().build());
        // Only the exact string "English" keeps the English tiles. Any other non-null value, such
        // as "Hindi", hides them and leaves the Hindi tiles visible.
        if (language.equals("English")) {
            this.mLayoutHindi.setVisibility(View.GONE);
        } else {
            this.mLayoutEnglish.setVisibility(View.GONE);
        }
    }

    public void onDestroy() {
        if (this.mAdView != null) {
            this.mAdView.destroy();
        }
        super.onDestroy();
    }

    public void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume, so it stays
        // paused for the whole time the activity is not resumed.
        if (this.mAdView != null) {
            this.mAdView.pause();
        }
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        if (this.mAdView != null) {
            this.mAdView.resume();
        }
    }
}
