/*
 * Lets the user pick the lullaby language and opens GalleryActivity with it, while a banner ad
 * follows the activity lifecycle. Tile layout_1 passes "English" and layout_2 passes "Hindi" under
 * the "Language" extra. GalleryActivity uses that extra to choose which tile set is visible.
 */
package com.ixvonex.lullabies;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class LanguageActivity extends AppCompatActivity {
    private AdView mAdView;

    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // This screen is not finished here, so Back from the gallery returns to it.
            case R.id.layout_1:
                intent = new Intent(this, GalleryActivity.class);
                intent.putExtra("Language", "English");
                startActivity(intent);
                return;
            case R.id.layout_2:
                intent = new Intent(this, GalleryActivity.class);
                intent.putExtra("Language", "Hindi");
                startActivity(intent);
                return;
            case R.id.imageviewBackLang:
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_language);
        this.mAdView = findViewById(R.id.adViewLang);
        this.mAdView.loadAd(new AdRequest.Builder().build());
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
