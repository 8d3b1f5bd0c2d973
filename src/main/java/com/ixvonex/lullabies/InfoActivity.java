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
    private InterstitialAd mInterstitialAd;

    /**
     * Back shows the interstitial instead of leaving, but only once it has finished loading. Until
     * then, Back leaves at once.
     */
    public void onBackPressed() {
        if (this.mInterstitialAd.isLoaded()) {
            this.mInterstitialAd.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each case either starts its own activity and returns, or sets createChooser and breaks to
     * the shared startActivity at the end.
     */
    public void onClick(View view) {
        Intent createChooser;
        Uri parse;
        switch (view.getId()) {
            case R.id.imageviewBackInfo:
                finish();
                return;
            case R.id.txt_contact_us:
                parse = Uri.parse("mailto: contact@lullabies.example");
                // A SENDTO chooser offers only apps that handle mailto links. The subject is
                // prefilled.
                createChooser = Intent.createChooser(new Intent("android.intent.action.SENDTO").setData(parse).putExtra("android.intent.extra.SUBJECT", "Lullabies"), "Send email..");
                break;
            case R.id.txt_other_apps:
                parse = Uri.parse(getResources().getString(R.string.dev));
                createChooser = new Intent("android.intent.action.VIEW", parse);
                break;
            case R.id.txt_rate_us:
                parse = Uri.parse("market://details?id=" + getPackageName());
                createChooser = new Intent("android.intent.action.VIEW", parse);
                createChooser.addFlags(1208483840);
                try {
                    startActivity(createChooser);
                    return;
                } catch (ActivityNotFoundException e) {
                    createChooser = new Intent("android.intent.action.VIEW", Uri.parse(getResources().getString(R.string.app_link) + getPackageName()));
                    break;
                }
            case R.id.txt_share:
                try {
                    createChooser = new Intent("android.intent.action.SEND");
                    createChooser.setType("text/plain");
                    createChooser.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.app_link));
                    // The text is app_name_share, a newline, then app_link followed by the package
                    // name.
                    createChooser.putExtra("android.intent.extra.TEXT", new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(getResources().getString(R.string.app_name_share))).append("\n").toString())).append(getResources().getString(R.string.app_link)).append(getPackageName()).toString());
                    startActivity(Intent.createChooser(createChooser, getResources().getString(R.string.choose_one)));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
        startActivity(createChooser);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_info);
        this.mAdView = (AdView) findViewById(R.id.adViewInfo);
        this.mAdView.loadAd(new AdRequest.Builder().build());
        // The interstitial is requested once per screen. onBackPressed relies on this load having
        // finished.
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
