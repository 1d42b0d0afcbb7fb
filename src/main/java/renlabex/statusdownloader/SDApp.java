/*
 * Application entry point. In onCreate it starts push notifications, the default Calligraphy font
 * and Crashlytics, then stores itself in a static field and builds the preference, storage and ad
 * helpers. Other classes reach the app through getInstance and a static Otto bus bound to the main
 * thread.
 */
package renlabex.statusdownloader;

import io.fabric.sdk.android.Fabric;

import android.app.Application;

import renlabex.statusdownloader.helper.AdManager;
import renlabex.statusdownloader.helper.AppConstants;
import renlabex.statusdownloader.helper.DimenUtils;
import renlabex.statusdownloader.helper.PreferenceHelper;
import renlabex.statusdownloader.statussaver.durumindirici.whatsappstatussaver.R;
import renlabex.statusdownloader.storage.StatusStorage;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.onesignal.OneSignal;
import com.crashlytics.android.Crashlytics;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class SDApp extends Application {

    /**
     * Stays null until onCreate runs, so getInstance returns null before that.
     */
    public static SDApp instance;
    /**
     * ThreadEnforcer.MAIN makes Otto throw if register, unregister or post is called off the main
     * thread.
     */
    public static Bus eventBus = new Bus(ThreadEnforcer.MAIN);
    private DimenUtils dimenUtils;
    private PreferenceHelper preferences;
    private StatusStorage statusStorage;
    private AdManager adManager;

    public static synchronized SDApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();


        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/" + AppConstants.regularFont)
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        Fabric.with(this, new Crashlytics());


        // Assigned before the helpers below are built, so getInstance already returns this app
        // while they are constructed.
        instance = this;

        dimenUtils = new DimenUtils(this);
        preferences = new PreferenceHelper(this);
        statusStorage = new StatusStorage(this);
        adManager = new AdManager(this);
    }

    /**
     * Returns null if called before onCreate has built the helper.
     */
    public PreferenceHelper getPreferences() {
        return preferences;
    }

    public StatusStorage getStatusStorage() {
        return statusStorage;
    }

    public AdManager getAdManager() {
        return adManager;
    }


}
