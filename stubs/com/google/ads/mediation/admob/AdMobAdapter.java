// Stand-in for Google Mobile Ads' AdMob mediation adapter: only used as the key of request extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
