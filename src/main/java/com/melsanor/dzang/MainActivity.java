/*
 * Lays out the user centre fragment, banner and splash container, then starts the splash ad and
 * the parallel native ad. On each resume it may show an interstitial, resumes both ad managers,
 * and pulls the native ad again when the screen was stopped for at least the banner interval.
 * onStop and onDestroy pass the lifecycle on to the managers.
 */
package com.melsanor.dzang;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.android.app.content.avds.splash.SplashLoadManager;
import com.melsanor.dzang.about.UserCenterFragment;
import com.melsanor.dzang.ads.banner.BannerAdManager;
import com.melsanor.dzang.parallelad.banner.InterstitialAdManager;
import com.melsanor.dzang.parallelad.banner.NativeAdParallelManager;

/**
 * The main screen: the user centre, the banner below it, the splash ad over both, and an interstitial on resume; the
 * banner follows the screen's lifecycle and is pulled again on return after the banner interval.
 */
public class MainActivity extends FragmentActivity {
    private NativeAdParallelManager nativeAdParallelManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // commitNow attaches the fragment synchronously, before the banner is set up below.
        getSupportFragmentManager().beginTransaction().replace(R.id.user_center, new UserCenterFragment()).commitNow();
        BannerAdManager.getInstance().initBanner(this, findViewById(R.id.banner_root), false, false);
        ViewGroup splashContainer = findViewById(R.id.splash_container);
        SplashLoadManager splashLoadManager = new SplashLoadManager();
        splashLoadManager.loadSplash(this, 1, ad -> {
            // showAd goes through runOnUiThread, so it runs on the main thread whatever thread the
            // callback uses; a null ad leaves the container empty.
            if (ad != null) runOnUiThread(() -> splashLoadManager.showAd(this, splashContainer));
        });
        nativeAdParallelManager = new NativeAdParallelManager(this);
        nativeAdParallelManager.getParallelNativeAd(this, 1, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (InterstitialAdManager.isInsertTimeOk(this)) {
            InterstitialAdManager interstitialAdManager = new InterstitialAdManager();
            if (interstitialAdManager.initInsertParallel(this, 1)) interstitialAdManager.showInterstitialAd(this);
        }
        BannerAdManager.getInstance().onResume();
        nativeAdParallelManager.onResume2();
        long stopTime = nativeAdParallelManager.getStopTime();
        // A stop time of -1 means no stop was recorded, so nothing is pulled; e.g. with a 20 s
        // interval, returning 25 s after stopping gives 25,000 >= 20,000 and a new pull.
        if (stopTime != -1 && System.currentTimeMillis() - stopTime >= nativeAdParallelManager.getBannerInterval(this) * 1000L) {
            nativeAdParallelManager.getParallelNativeAd(this, 1, 3);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        nativeAdParallelManager.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        nativeAdParallelManager.release();
        BannerAdManager.getInstance().destory();
    }
}
