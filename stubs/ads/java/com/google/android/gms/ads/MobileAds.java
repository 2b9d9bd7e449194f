/*
 * Plain stand-in for Google Mobile Ads, an ad service: it loads and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
