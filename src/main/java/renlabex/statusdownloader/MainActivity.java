/*
 * Main screen. It shows three tabbed pages of fragments once write access to external storage is
 * granted, and shows a blocking dialog that asks again when it is not. A floating action layout is
 * shown and hidden with scale animations, driven by page changes and by scroll events from the
 * shared Otto bus. The bus is subscribed to only between onResume and onPause. The screen also
 * loads a banner ad and shows an interstitial on launches after the first. Back must be pressed
 * twice within two seconds to exit, with a rating dialog offered first until the user has chosen
 * to rate.
 */
package renlabex.statusdownloader;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import renlabex.statusdownloader.fragments.ImagesFragment;
import renlabex.statusdownloader.fragments.SavedFragment;
import renlabex.statusdownloader.fragments.VideoListFragment;
import renlabex.statusdownloader.helper.AppConstants;
import renlabex.statusdownloader.helper.BusEvents;
import renlabex.statusdownloader.helper.DimenUtils;
import renlabex.statusdownloader.helper.TitleSpan;
import renlabex.statusdownloader.statussaver.durumindirici.whatsappstatussaver.R;

import com.squareup.otto.Subscribe;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity implements ImagesFragment.ImagesFragmentListener, SavedFragment.SavedFragmentListener, VideoListFragment.OnFragmentInteractionListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Non-cancelable. Its OK button repeats the Dexter check with permissionListener, so a denial
     * reopens the dialog until the user grants access or taps Cancel.
     */
    private MaterialDialog permissionDialog;
    private LinearLayout fabLayout;
    private Animation fabShowAnimation;
    private Animation fabHideAnimation;
    private AdView adView;
    /**
     * Set by a back press and cleared by a delayed task 2000 ms later, so a second press counts
     * only within that window.
     */
    private boolean backPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupTitle();

        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);

        // On a grant it builds the pager, tabs and guide exactly as the already-granted path below
        // does. The rationale case continues the request without showing any explanation.
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                setupViewPager(viewPager);
                setupTabs();
                showGuideIfNeeded();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                permissionDialog.show();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                token.continuePermissionRequest();
            }
        };


        // permissionListener is declared before this builder because the OK callback captures it.
        // Cancel only closes the dialog, which leaves the pager without an adapter.
        permissionDialog = new MaterialDialog.Builder(this)
                .title(R.string.dialog_on_denied_permission_title)
                .content(R.string.dialog_on_denied_permission_content)
                .typeface(AppConstants.semiboldFont, AppConstants.regularFont)
                .cancelable(false)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        Dexter.withActivity(MainActivity.this)
                                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .withListener(permissionListener)
                                .onSameThread()
                                .check();
                    }
                })
                .neutralText(R.string.cancel)
                .build();

        // The null check avoids a NullPointerException when the dialog has no window yet.
        if (permissionDialog.getWindow() != null) {
            permissionDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_MaterialDialogs_Normal;
        }


        // Before Android M, storage permission is granted at install, so setup runs at once. On M
        // and later, a denied permission shows the explanation dialog first, and the system
        // request starts only when the user taps OK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                permissionDialog.show();
            } else {
                setupViewPager(viewPager);
                setupTabs();
                showGuideIfNeeded();
            }
        } else {
            setupViewPager(viewPager);
            setupTabs();
            showGuideIfNeeded();
        }


        // Runs whether or not the adapter was set above, so it also runs while permission is still
        // pending.
        tabLayout.setupWithViewPager(viewPager);

        // Any page selection brings the floating layout back, even if a scroll event had hidden
        // it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                MainActivity.this.showFab();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Colors change only when a tab's custom view is, or contains, a view with the id
        // android.R.id.text1. Tabs without a custom view are left as they are.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView textView = view.findViewById(android.R.id.text1);
                    if (textView != null) {
                        textView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.tab_selected));
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView textView = view.findViewById(android.R.id.text1);
                    if (textView != null) {
                        textView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.tab_normal));
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // The listeners below read the fabLayout field only when an animation runs, so assigning
        // that field further down is in time.
        fabShowAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        fabHideAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_down);

        // The layout stays visible while it scales down and becomes INVISIBLE, not GONE, at the
        // end, so it keeps its place in the layout.
        fabHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                fabLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fabLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Setting VISIBLE at the start means a second showFab call during the animation sees
        // VISIBLE and does not restart it.
        fabShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                fabLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fabLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        fabLayout = findViewById(R.id.my_fab_layout);
        ImageButton fab = findViewById(R.id.my_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(MainActivity.this)
                        .title(R.string.more_options_dialog)
                        .items(R.array.more_options_dialog_items)
                        .typeface(AppConstants.semiboldFont, AppConstants.regularFont)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Positions 0, 1 and 2 follow the order of
                                // more_options_dialog_items. Any other position does nothing.
                                switch (which) {
                                    case 0:
                                        SDApp.eventBus.post(new BusEvents.ListTypeChangedEvent());
                                        break;
                                    case 1:
                                        DimenUtils.showGuideDialog(MainActivity.this);
                                        break;
                                    case 2:
                                        DimenUtils.shareApp(MainActivity.this);
                                        break;
                                }
                            }
                        })
                        .show();
            }
        });


        // With permission still pending, the tab count is 0 and this does nothing. Otherwise it
        // replaces the custom views made earlier, again coloring tab 0 as selected.
        setupTabs();

        adView = findViewById(R.id.ad_view);

        // The request starts before the listener is attached on the next statement.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fabLayout.getLayoutParams();
                // Once a banner is loaded, the floating layout gets a 16 dp right margin and a 64
                // dp bottom margin. The other margins are set to 0.
                lp.setMargins(0, 0, DimenUtils.dpToPx(16), DimenUtils.dpToPx(64));
                fabLayout.setLayoutParams(lp);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {

            }
        });

        // Defaults to true, so the first run only clears the flag. showInterstitialAd runs from the
        // second launch on.
        final boolean firstLaunch = SDApp.getInstance().getPreferences().getBoolean("first_launch", true);

        // The flag is cleared on the first launch, so every later launch goes on to try the
        // interstitial.
        if (firstLaunch) {
            SDApp.getInstance().getPreferences().setBoolean("first_launch", false);
        } else {
            showInterstitialAd();
        }
    }

    /**
     * Shows the interstitial only if it has already finished loading. Otherwise nothing is shown
     * on this launch and nothing waits for the load.
     */
    private void showInterstitialAd() {
        if (SDApp.getInstance().getAdManager().getMainInterstitial().isLoaded()) {
            SDApp.getInstance().getAdManager().getMainInterstitial().show();
        }
    }

    /**
     * Public with a single View parameter, the signature Android requires for a handler named in a
     * layout's onClick attribute.
     */
    public void needHelp(View v) {
        DimenUtils.showGuideDialog(this);
    }


    /**
     * Otto delivers this only while the activity is registered, between onResume and onPause.
     */
    @Subscribe
    public void onShowFab(BusEvents.ScrollDownEvent event) {
        showFab();
    }

    /**
     * The visibility check keeps repeated events from restarting the animation. It relies on the
     * show listener setting VISIBLE at the start.
     */
    private void showFab() {
        if (fabLayout.getVisibility() != View.VISIBLE) {
            fabLayout.startAnimation(fabShowAnimation);
        }
    }

    @Subscribe
    public void onHideFab(BusEvents.ScrollUpEvent event) {
        hideFab();
    }

    /**
     * The layout stays VISIBLE until the hide animation ends, so repeated scroll-up events during
     * the animation start it again.
     */
    private void hideFab() {
        if (fabLayout.getVisibility() == View.VISIBLE) {
            fabLayout.startAnimation(fabHideAnimation);
        }
    }

    /**
     * The preference is only read here and is never written in this class.
     */
    private void showGuideIfNeeded() {
        final boolean guideDialogShown = SDApp.getInstance().getPreferences().getBoolean("guide_dialog_shown", false);

        if (!guideDialogShown) {
            DimenUtils.showGuideDialog(this);
        }
    }


    /**
     * Gives each existing tab a freshly inflated title view. Tab 0 gets the selected color,
     * because it is taken to be the current tab at setup.
     */
    private void setupTabs() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_title_view, null);
            if (i == 0) {
                textView.setTextColor(ContextCompat.getColor(this, R.color.tab_selected));
            } else {
                textView.setTextColor(ContextCompat.getColor(this, R.color.tab_normal));
            }
            // A new Typeface is loaded from assets for every tab on each call.
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + AppConstants.semiboldFont));
            if (tabLayout.getTabAt(i) != null) {
                tabLayout.getTabAt(i).setCustomView(textView);
            }
        }
    }

    private void setupTitle() {

        SpannableString title = new SpannableString(getString(R.string.app_name));
        // The span covers the whole title, from index 0 to its length.
        title.setSpan(new TitleSpan(this, AppConstants.semiboldFont), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * The order of the addFragment calls sets the tab order: images, videos, saved. The titles
     * come from the same calls through getPageTitle.
     */
    private void setupViewPager(ViewPager viewPager) {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ImagesFragment(), getString(R.string.fragment_images));
        adapter.addFragment(new VideoListFragment(), getString(R.string.fragment_videos));
        adapter.addFragment(new SavedFragment(), getString(R.string.fragment_saved));
        viewPager.setAdapter(adapter);
    }

    /**
     * Skipped while the activity is finishing. If building the dialog throws
     * IllegalArgumentException, dialog stays null and the activity finishes instead.
     */
    public void showRateDialog() {
        if (!isFinishing()) {
            MaterialDialog dialog = null;
            try {
                dialog = new MaterialDialog.Builder(this)
                        .title(R.string.rate_dialog_title)
                        .content(R.string.rate_dialog_content)
                        .iconRes(R.mipmap.ic_launcher)
                        .typeface(AppConstants.semiboldFont, AppConstants.regularFont)
                        .cancelable(true)
                        .positiveText(R.string.rate_us)
                        .negativeText(R.string.no_thanks)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction action) {
                                // Once this flag is set, a double back press exits without showing
                                // the dialog again.
                                SDApp.getInstance().getPreferences().setBoolean("rate_dialog_shown", true);
                                DimenUtils.rateApp(MainActivity.this);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction action) {
                                // Declining the rating closes the activity.
                                MainActivity.this.finish();
                            }
                        })
                        .build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            if (dialog != null) {
                // The dialog's window animation is set before show so that it applies when the
                // dialog appears.
                dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_MaterialDialogs_Normal;
                dialog.show();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // IDs that match no case fall through, and every item is still passed to super.
        switch (item.getItemId()) {
            case R.id.action_rate:
                DimenUtils.rateApp(this);
                break;
            case R.id.action_about:
                DimenUtils.showAboutDialog(this);
                break;
            case R.id.action_share:
                DimenUtils.shareApp(this);
                break;
            case R.id.action_wa:
                DimenUtils.openWhatsApp(this);
                break;
            case R.id.action_write_me:
                DimenUtils.sendFeedbackEmail(this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        // The ad resumes after super.onResume. In onPause it is paused before super.onPause,
        // mirroring this order.
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
        // Paired with eventBus.unregister(this) in onPause, which ties the @Subscribe handlers to the resumed
        // state.
        SDApp.eventBus.register(this);

    }

    /**
     * Unregistering here stops scroll events from reaching the FAB handlers while the activity is
     * not in the foreground.
     */
    @Override
    protected void onPause() {

        if (adView != null) {
            adView.pause();
        }

        SDApp.eventBus.unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Releases the banner's resources before the activity is destroyed.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    /**
     * First press: the flag is false, so it is set, a toast is shown and a reset is posted for
     * 2000 ms later. Second press within that time: if rating was already chosen, the activity
     * exits. Otherwise the rating dialog is shown and execution continues below, repeating the
     * flag, toast and reset.
     */
    @Override
    public void onBackPressed() {

        if (backPressedOnce) {
            if (SDApp.getInstance().getPreferences().getBoolean("rate_dialog_shown", false)) {
                super.onBackPressed();
                return;
            }

            showRateDialog();

        }

        this.backPressedOnce = true;
        Toast.makeText(this, getString(R.string.click_back_again), Toast.LENGTH_SHORT).show();

        // Handler() binds to the calling thread's looper, which here is the main thread, so the
        // reset runs there after 2000 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its configured default font to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Keeps fragments and titles in two parallel lists that share one index. addFragment appends
     * to both so that they stay aligned. FragmentPagerAdapter calls getItem only when no fragment
     * exists yet for a position.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
