/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves. An ad
 * service is not rebuilt: this plain stand-in never has an ad loaded, so the app goes straight on.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing here; the library starts its ad SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
