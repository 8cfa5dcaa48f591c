/*
 * Stand-in for the ad service's SDK, which is not rebuilt here: with no network, loadAd marks an
 * ad loaded, and show() of a loaded ad logs that an interstitial was shown and reports it closed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        Log.i("InterstitialAd", "interstitial shown: " + adUnitId);
        if (adListener != null)
            adListener.onAdClosed();
    }
}
