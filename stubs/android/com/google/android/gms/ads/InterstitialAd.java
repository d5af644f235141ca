/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves. An ad
 * service is not rebuilt: this plain stand-in never has an ad loaded, so the app goes straight on.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Unlike the library, loadAd here fetches nothing, so isLoaded always returns false.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** There is no ad service to ask, so nothing is ever loaded. */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Never reached while nothing is loaded. */
    public void show() {
    }
}
