/*
 * Plain stand-in for Google Mobile Ads, an ad service: it loads and shows no ad.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
