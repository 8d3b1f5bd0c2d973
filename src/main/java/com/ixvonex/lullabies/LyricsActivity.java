/*
 * Shows the lyrics of one lullaby, chosen by the 1-based "lyrics" extra, with a banner ad that
 * follows the activity lifecycle.
 */
package com.ixvonex.lullabies;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class LyricsActivity extends Activity {
    private String[] lyricsArray;
    private int lyricsNumber;
    private TextView lyrics;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyrics);

        this.lyricsArray = this.getResources().getStringArray(R.array.lyrics);
        // The extra is 1-based and must be between 1 and the array length; for example, 3 shows
        // lyricsArray[2].
        this.lyricsNumber = getIntent().getIntExtra("lyrics", 0);

        lyrics = findViewById(R.id.textlyrics);
        lyrics.setText(lyricsArray[lyricsNumber - 1]);

        this.mAdView = findViewById(R.id.adViewLyrics);
        // The banner is loaded once here and is paused, resumed and destroyed by the methods
        // below.
        mAdView.loadAd(new AdRequest.Builder().build());

    }

    public void onDestroy() {
        if (this.mAdView != null) {
            this.mAdView.destroy();
        }
        super.onDestroy();
    }

    public void onPause() {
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
