/*
 * Info screen with links to email, other apps, the store rating page and a share sheet, plus a
 * banner and an interstitial ad. onCreate loads the banner and preloads the interstitial so it can
 * be shown when Back is pressed. onClick turns each tapped text into an implicit intent, and most
 * cases fall through to one startActivity at the end. The banner follows the activity lifecycle
 * through onPause, onResume and onDestroy.
 */
package com.ixvonex.lullabies;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class InfoActivity extends Activity {
    private AdView mAdView;
    /**
     * Created and loaded in onCreate; only onBackPressed reads it.
     */
    private InterstitialAd mInterstitialAd;

    public void onBackPressed() {
        // While an interstitial is loaded, Back shows it instead of leaving, so the user stays on
        // this screen. If none has loaded yet, Back behaves normally.
        if (this.mInterstitialAd.isLoaded()) {
            this.mInterstitialAd.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each case either starts its own activity and returns, or sets the intent and breaks to the
     * shared startActivity at the end.
     */
    public void onClick(View view) {
        Intent intent;
        Uri uri;
        switch (view.getId()) {
            case R.id.imageviewBackInfo:
                finish();
                return;
            case R.id.txt_contact_us:
                // ACTION_SENDTO with a mailto URI limits the choices to email apps. The chooser
                // lets the user pick one, and the intent carries a subject.
                uri = Uri.parse("mailto: contact@lullabies.example");
                intent = Intent.createChooser(new Intent(Intent.ACTION_SENDTO).setData(uri).putExtra(Intent.EXTRA_SUBJECT, "Lullabies"), "Send email..");
                break;
            case R.id.txt_other_apps:
                // The developer page URL comes from the string resource dev and opens in whatever
                // app handles ACTION_VIEW for it.
                uri = Uri.parse(getResources().getString(R.string.dev));
                intent = new Intent(Intent.ACTION_VIEW, uri);
                break;
            case R.id.txt_rate_us:
                // Tries the market: scheme first, with this app's package name as the details id.
                uri = Uri.parse("market://details?id=" + getPackageName());
                intent = new Intent(Intent.ACTION_VIEW, uri);
                // These flags open the store page as its own document task and keep it out of the
                // back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    // No app handles market: links, so a second URI is built from app_link plus
                    // the package name and opened by the shared startActivity below.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_link) + getPackageName()));
                    break;
                }
            case R.id.txt_share:
                try {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_link));
                    // The shared text is the app_name_share string, a newline, then app_link
                    // followed by the package name.
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name_share) + "\n" + getResources().getString(R.string.app_link) + getPackageName());
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.choose_one)));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
        // Reached only by the contact, other-apps and rate-us fallback cases.
        startActivity(intent);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_info);
        this.mAdView = findViewById(R.id.adViewInfo);
        this.mAdView.loadAd(new AdRequest.Builder().build());
        // The interstitial unit id comes from the banner_settings_Inter string. Loading starts
        // here so the ad may be ready by the time Back is pressed.
        this.mInterstitialAd = new InterstitialAd(this);
        this.mInterstitialAd.setAdUnitId(getResources().getString(R.string.banner_settings_Inter));
        this.mInterstitialAd.loadAd(new AdRequest.Builder().build());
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
