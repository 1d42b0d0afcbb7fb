package renlabex.statusdownloader.helper;

import android.content.Context;
import android.os.Bundle;

import renlabex.statusdownloader.statussaver.durumindirici.whatsappstatussaver.R;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.c_2;

/**
 * Creates and loads the interstitial ads
 */

public class AdManager {

    private com.google.android.gms.ads.g mainInterstitial;
    private com.google.android.gms.ads.g otherInterstitial;
    private c_2 adRequest;
    private Context context;

    private final  int adInterval = 3;

    public AdManager(Context context) {

        this.context = context;

        initAds();
        loadAds();
    }

    private void loadAds(){
        showMainAd();
        showOtherScreensAd();
    }

    /**
     * Initiliazes and creates the ads and sets their unit Ids
     */
    private void initAds() {

        final Bundle adNetworkExtras = new Bundle();

        adNetworkExtras.putString("max_ad_content_rating", "G");

        //Main Screen Interstitial Ads
        mainInterstitial = new com.google.android.gms.ads.g(context);
        mainInterstitial.a(context.getString(!AppConstants.useTestAds ? R.string.main_interstitial : R.string.interstitial_ad_unit_id_test));

        adRequest = new c_2.a_2().a(AdMobAdapter.class, adNetworkExtras).a();

        mainInterstitial.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void c() {
                super.c();
                showMainAd();
            }
        });

        //Other Screens Interstitial Ads
        otherInterstitial = new com.google.android.gms.ads.g(context);
        otherInterstitial.a(context.getString(!AppConstants.useTestAds ? R.string.other_screens_interstitial : R.string.interstitial_ad_unit_id_test));

        adRequest = new c_2.a_2().a(AdMobAdapter.class, adNetworkExtras).a();

        otherInterstitial.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void c() {
                super.c();
                showOtherScreensAd();
            }
        });
    }

    /**
     * Loads a new interstitial for the other screens
     */
    public void showOtherScreensAd() {
        otherInterstitial.a(adRequest);
    }

    /**
     * Loads a new interstitial for the main screen
     */
    public void showMainAd(){
        mainInterstitial.a(adRequest);
    }

    public com.google.android.gms.ads.g getMainInterstitial(){
        return mainInterstitial;
    }

    public com.google.android.gms.ads.g getOtherInterstitial(){
        return otherInterstitial;
    }

    public boolean shouldShowAd(int position) {
        return (position % adInterval == 0);
    }
}
