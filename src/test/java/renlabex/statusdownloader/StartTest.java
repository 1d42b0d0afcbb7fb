/*
 * Covers the splash screen's window colour, the logo's size and position scaled from a
 * 640-pixel-wide layout, its delayed hand-off to MainActivity, and the reloading of both
 * interstitials on later launches.
 */
package renlabex.statusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import renlabex.statusdownloader.activity.SplashActivity;
import renlabex.statusdownloader.helper.AdManager;
import renlabex.statusdownloader.helper.AppConstants;
import renlabex.statusdownloader.statussaver.durumindirici.whatsappstatussaver.R;

public class StartTest extends AppTest {

    @Test
    public void splashOpensMainAfterTheDelayAndFinishes() {
        assertTrue(app instanceof SDApp);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Color.parseColor(AppConstants.navigationBarColor), splash.getWindow().getNavigationBarColor());
        View logo = splash.findViewById(R.id.logo);
        // Sizes scale with the screen width over 640. For example, a 1280-pixel-wide screen gives
        // scale 2, a logo width of (int) 456.72 = 456, and a top of 776.
        float scale = splash.getResources().getDisplayMetrics().widthPixels / 640F;
        assertEquals((int) (scale * 519F * 0.44F), logo.getLayoutParams().width);
        assertEquals(388F * scale, logo.getY(), 0.01F);

        // The delay is split into two halves: after the first nothing has started, and only after
        // the second does MainActivity start with the fade_in animation while the splash finishes.
        ShadowLooper.idleMainLooper(AppConstants.splashDelayMillis / 2, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(AppConstants.splashDelayMillis / 2, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.anim.fade_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void interstitialsLoadAgainFromTheSecondLaunch() {
        AdManager ads = SDApp.getInstance().getAdManager();
        InterstitialAd[] interstitials = {ads.getMainInterstitial(), ads.getOtherInterstitial()};
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Each interstitial is shown once, after which it reports not loaded.
        for (InterstitialAd interstitial : interstitials) {
            interstitial.setAdListener(new AdListener() {
            });
            interstitial.show();
            assertFalse(interstitial.isLoaded());
        }
        // A second splash must load both interstitials again.
        Robolectric.buildActivity(SplashActivity.class).setup();
        for (InterstitialAd interstitial : interstitials) {
            assertTrue(interstitial.isLoaded());
        }
    }
}
