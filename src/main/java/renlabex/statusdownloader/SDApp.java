package renlabex.statusdownloader;

import a.a.a.a.c;

import android.app.Application;

import renlabex.statusdownloader.helper.AdManager;
import renlabex.statusdownloader.helper.AppConstants;
import renlabex.statusdownloader.helper.DimenUtils;
import renlabex.statusdownloader.helper.PreferenceHelper;
import renlabex.statusdownloader.statussaver.durumindirici.whatsappstatussaver.R;
import renlabex.statusdownloader.storage.StatusStorage;

import com.a.a.b_2;
import com.a.a.i;
import com.onesignal.ax;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Holds app-wide helpers reached through getInstance, which returns null until onCreate assigns
 * instance.
 */
public class SDApp extends Application {

    public static SDApp instance;
    /**
     * Built at class load, so it exists before onCreate runs and is shared by every caller.
     */
    public static b_2 eventBus = new b_2(i.b);
    private DimenUtils navigator;
    private PreferenceHelper preferences;
    private StatusStorage rateManager;
    private AdManager rateState;

    public static synchronized SDApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ax.b(this)
                .a(ax.m.Notification)
                .a(true)
                .a();


        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/" + AppConstants.regularFontFile)
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        c.a(this, new com.crashlytics.android.a_2());


        // Assigned before the helpers below are constructed, so their constructors can already
        // reach getInstance.
        instance = this;

        navigator = new DimenUtils(this);
        preferences = new PreferenceHelper(this);
        rateManager = new StatusStorage(this);
        rateState = new AdManager(this);
    }

    public PreferenceHelper getPreferences() {
        return preferences;
    }

    public StatusStorage getRateManager() {
        return rateManager;
    }

    public AdManager getRateState() {
        return rateState;
    }


}
