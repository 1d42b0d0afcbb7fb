/*
 * Manages two AdMob interstitials, one for the main screen and one for the other screens, both
 * loaded with a request that limits ad content to the "G" rating. The constructor creates both and
 * starts loading them. Each ad's close listener reloads that same ad, so a fresh one is fetched
 * after every showing, and onAppReopened loads both again. Callers get the ads through the getters
 * and use shouldShowAd to decide by position.
 */
package renlabex.statusdownloader.helper;

import android.content.Context;
import android.os.Bundle;

import renlabex.statusdownloader.statussaver.durumindirici.whatsappstatussaver.R;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Creates and loads the interstitial ads
 */

public class AdManager {

    private InterstitialAd mainInterstitial;
    private InterstitialAd otherInterstitial;
    private AdRequest adRequest;
    private Context context;

    /**
     * Used by shouldShowAd to pick every third position.
     */
    private final  int adInterval = 3;

    public AdManager(Context context) {

        this.context = context;

        // initAds must run before loadAds, since loading uses the interstitials and the request
        // that it creates.
        initAds();
        loadAds();
    }

    public void onAppReopened() {
        loadAds();
    }

    private void loadAds(){
        loadMainAd();
        loadOtherScreensAd();
    }

    /**
     * Initiliazes and creates the ads and sets their unit Ids
     */
    private void initAds() {

        final Bundle adNetworkExtras = new Bundle();

        // Sent to the AdMob adapter as network extras to cap the ad content rating at "G".
        adNetworkExtras.putString("max_ad_content_rating", "G");

        //Main Screen Interstitial Ads
        mainInterstitial = new InterstitialAd(context);
        // Uses the test unit id when AppConstants.useTestAds is true and the real one otherwise.
        mainInterstitial.setAdUnitId(context.getString(!AppConstants.useTestAds ? R.string.main_interstitial : R.string.interstitial_ad_unit_id_test));

        adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, adNetworkExtras).build();

        mainInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Preloads the next main-screen ad as soon as the shown one is dismissed.
                loadMainAd();
            }
        });

        //Other Screens Interstitial Ads
        otherInterstitial = new InterstitialAd(context);
        otherInterstitial.setAdUnitId(context.getString(!AppConstants.useTestAds ? R.string.other_screens_interstitial : R.string.interstitial_ad_unit_id_test));

        // Replaces adRequest with an identical request; both interstitials load with this last
        // one.
        adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, adNetworkExtras).build();

        otherInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadOtherScreensAd();
            }
        });
    }

    /**
     * Loads a new interstitial for the other screens
     */
    public void loadOtherScreensAd() {
        otherInterstitial.loadAd(adRequest);
    }

    /**
     * Loads a new interstitial for the main screen
     */
    public void loadMainAd(){
        mainInterstitial.loadAd(adRequest);
    }

    public InterstitialAd getMainInterstitial(){
        return mainInterstitial;
    }

    public InterstitialAd getOtherInterstitial(){
        return otherInterstitial;
    }

    /**
     * True when position is a multiple of adInterval: with 3, positions 0, 3 and 6 give true,
     * while 1, 2 and 4 give false.
     */
    public boolean shouldShowAd(int position) {
        return (position % adInterval == 0);
    }
}
