/*
 * Splash screen that initializes mobile ads and either records the first launch or tells the ad
 * manager the app was reopened. It then sizes its logo relative to the screen width. After
 * AppConstants.splashDelayMillis it starts MainActivity and finishes itself. The delayed start is
 * posted to a Handler whose pending callbacks are cleared in onDestroy.
 */
package renlabex.statusdownloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import renlabex.statusdownloader.MainActivity;
import renlabex.statusdownloader.SDApp;
import renlabex.statusdownloader.helper.AppConstants;
import renlabex.statusdownloader.helper.DimenUtils;
import renlabex.statusdownloader.helper.WindowUtils;
import renlabex.statusdownloader.statussaver.durumindirici.whatsappstatussaver.R;

import com.google.android.gms.ads.MobileAds;

public class SplashActivity extends AppCompatActivity {

    private float screenWidth = 640F;
    private float screenHeight = 1136F;
    /**
     * designRatio is computed at construction from the starting values 640 and 1136, before
     * setupLayout overwrites screenWidth and screenHeight, so it keeps that ratio (about 0.5634).
     */
    private float designRatio = screenWidth / screenHeight;
    private float scale = 1F, scaleY = 1F;
    private float statusBarHeight = 0F;

    private FrameLayout frameLayout;
    private ImageView logoView;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobileAds.initialize(this, getString(R.string.admob_app_id));

        // "first_launch" defaults to true. The first run only stores false, and every later launch
        // calls onAppReopened.
        if(!SDApp.getInstance().getPreferences().getBoolean("first_launch", true)) {
            SDApp.getInstance().getAdManager().onAppReopened();
        } else {
            SDApp.getInstance().getPreferences().setBoolean("first_launch", false);
        }

        setContentView(R.layout.activity_splash);
        WindowUtils.applyNavigationBarColor(getWindow());

        setupLayout();
        navigateToMain();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing all callbacks removes the pending navigation, so a splash destroyed before the
        // delay does not open MainActivity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void navigateToMain() {
        // Delay is AppConstants.splashDelayMillis on the main thread. The splash finishes
        // so that Back does not return to it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(mainIntent);
                SplashActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.stay);
                SplashActivity.this.finish();
            }
        }, AppConstants.splashDelayMillis);
    }

    private void setupLayout() {
        statusBarHeight = DimenUtils.getStatusBarHeight();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Example: on a 1080x1920 display, scale = 1080/640 = 1.6875. The display ratio is 0.5625,
        // so scaleY = 0.5634/0.5625 ≈ 1.0016.
        scale = screenWidth / 640F;
        scaleY = screenWidth / screenHeight;
        scaleY = designRatio / scaleY;

        frameLayout = findViewById(R.id.frame);
        // The frame is forced to the exact display size in pixels.
        frameLayout.getLayoutParams().width = (int)screenWidth;
        frameLayout.getLayoutParams().height = (int)screenHeight;

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER_HORIZONTAL;

        logoView = findViewById(R.id.logo);
        // The logo is square and scales with width only. At scale 1.6875 it is 1.6875 × 519 × 0.44
        // ≈ 385 px on each side.
        logoView.getLayoutParams().width = (int)(scale * 519F * 0.44F);
        logoView.getLayoutParams().height = (int)(scale * 519F * 0.44F);
        // The vertical offset also scales with width: 388 × 1.6875 ≈ 655 px on the 1080-wide
        // example.
        logoView.setY(388F * scale);
    }
}
