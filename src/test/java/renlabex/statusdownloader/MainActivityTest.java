/*
 * Checks MainActivity's screen-level behaviour: the storage permission gate, tabs, the guide
 * dialog, the options button, toolbar menu, back handling and ads. Each test builds the activity
 * through the AppTest helpers, acts through clicks, menu items, back presses or bus events, and
 * checks the newest dialog, the newest toast, the next started intent or a stored preference.
 * Robolectric only records started activities, so a test that needs the next screen builds it from
 * that intent. ShadowDialog.reset is called where the next dialog, or the absence of one, must not
 * be confused with an earlier dialog.
 */
package renlabex.statusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import renlabex.statusdownloader.helper.DimenUtils;
import renlabex.statusdownloader.statussaver.durumindirici.whatsappstatussaver.R;

public class MainActivityTest extends AppTest {

    @Test
    public void pagesWaitForTheStoragePermission() {
        // The activity is built without startMain, so storage is not granted. The
        // denied-permission dialog must show, and the pager must stay without an adapter.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        MaterialDialog dialog = latestDialog();
        assertEquals(main.getString(R.string.dialog_on_denied_permission_title), dialog.getTitleView().getText().toString());
        assertNull(pager.getAdapter());

        // The positive button asks through Dexter, whose activity is only recorded, so the test
        // builds it and feeds it the user's answer itself.
        press(dialog, DialogAction.POSITIVE);
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        // Cleared so that the dialog shown after the denial is the newest one.
        ShadowDialog.reset();
        dexter.onRequestPermissionsResult(42, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(latestDialog().isShowing());
        assertNull(pager.getAdapter());

        // The second request is answered after granting, and only then does the pager get its
        // three pages.
        press(latestDialog(), DialogAction.POSITIVE);
        grantStorage();
        Robolectric.buildActivity(DexterActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void tabsAreTitledAndColouredBySelection() throws Exception {
        image(statusFolder(), "a.png", 1000);
        MainActivity main = startMain();
        TabLayout tabs = main.findViewById(R.id.tabs);
        int selected = ContextCompat.getColor(main, R.color.tab_selected);
        int normal = ContextCompat.getColor(main, R.color.tab_normal);
        String[] titles = {"Images", "Videos", "Saved"};
        for (int i = 0; i < 3; i++) {
            // Each tab carries a custom TextView. The test reads that view's colour, because the
            // colour is applied there and not through the tab's own text.
            TextView title = (TextView) tabs.getTabAt(i).getCustomView();
            assertEquals(titles[i], tabs.getTabAt(i).getText());
            assertEquals(i == 0 ? selected : normal, title.getCurrentTextColor());
        }
        tabs.getTabAt(2).select();
        idle();
        assertEquals(normal, ((TextView) tabs.getTabAt(0).getCustomView()).getCurrentTextColor());
        assertEquals(selected, ((TextView) tabs.getTabAt(2).getCustomView()).getCurrentTextColor());
    }

    @Test
    public void guideShowsUntilAnsweredOnce() throws Exception {
        image(statusFolder(), "a.png", 1000);
        startMain();
        MaterialDialog guide = latestDialog();
        assertEquals(app.getString(R.string.guide_dialog_title), guide.getTitleView().getText().toString());
        // On the guide's positive button the app looks for the messenger app, and the test host
        // has none, so the fallback toast appears.
        press(guide, DialogAction.POSITIVE);
        assertEquals(app.getString(R.string.no_any_wa_app_found), ShadowToast.getTextOfLatestToast());

        // In the same test the second start must show no dialog at all, so the answer to the guide
        // is kept across activities.
        ShadowDialog.reset();
        startMain();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void optionsSwitchListTypeOpenGuideAndShareApp() throws Exception {
        image(statusFolder(), "a.png", 1000);
        MainActivity main = startMain();
        // The options list is indexed as: 0 switches the list type, 1 reopens the guide, 2 shares
        // the app. Switching is stored under list_type and swaps the images list away from a grid.
        choose(main.findViewById(R.id.my_fab), 0);
        assertEquals(DimenUtils.LIST_TYPE_LINEAR, SDApp.getInstance().getPreferences().getInt("list_type", -1));
        RecyclerView images = main.findViewById(R.id.viewpager).findViewById(R.id.recycler_view);
        assertFalse(images.getLayoutManager() instanceof GridLayoutManager);

        choose(main.findViewById(R.id.my_fab), 1);
        assertEquals(main.getString(R.string.guide_dialog_title), latestDialog().getTitleView().getText().toString());

        choose(main.findViewById(R.id.my_fab), 2);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.app_name)));
    }

    @Test
    public void optionsButtonHidesOnScrollAndReturnsOnPageChange() {
        MainActivity main = startMain();
        View fabLayout = main.findViewById(R.id.my_fab_layout);
        // The options button layout follows scroll events posted on the bus. Each animation is
        // played to its end because the test host draws no frames and would otherwise never reach
        // the visibility set when it finishes.
        SDApp.eventBus.post(new renlabex.statusdownloader.helper.BusEvents.ScrollUpEvent());
        playAnimation(fabLayout);
        assertEquals(View.INVISIBLE, fabLayout.getVisibility());
        SDApp.eventBus.post(new renlabex.statusdownloader.helper.BusEvents.ScrollDownEvent());
        playAnimation(fabLayout);
        assertEquals(View.VISIBLE, fabLayout.getVisibility());

        // After hiding it again, a page change alone must bring it back.
        SDApp.eventBus.post(new renlabex.statusdownloader.helper.BusEvents.ScrollUpEvent());
        playAnimation(fabLayout);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        playAnimation(fabLayout);
        assertEquals(View.VISIBLE, fabLayout.getVisibility());
    }

    @Test
    public void toolbarMenuActions() {
        MainActivity main = startMain();
        // With activity checking on, starting an intent that nothing resolves throws. Only the
        // rate intent has a registered handler, so mail and the messenger item fall back to their
        // toasts.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                "https://play.google.com/store/apps/details?id=" + main.getPackageName()));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        shadowOf(main).clickMenuItem(R.id.action_rate);
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());

        shadowOf(main).clickMenuItem(R.id.action_write_me);
        assertEquals(main.getString(R.string.no_mail_client_error), ShadowToast.getTextOfLatestToast());
        shadowOf(main).clickMenuItem(R.id.action_wa);
        assertEquals(main.getString(R.string.no_any_wa_app_found), ShadowToast.getTextOfLatestToast());

        // Checking is turned off so that the share and privacy policy intents are recorded without
        // needing a handler.
        shadowOf(app).checkActivities(false);
        shadowOf(main).clickMenuItem(R.id.action_share);
        assertEquals("text/plain", shadowOf(main).getNextStartedActivity().getType());
        shadowOf(main).clickMenuItem(R.id.action_about);
        MaterialDialog about = latestDialog();
        // The about dialog's title shows the app's version name.
        assertEquals("Version 1.0.0", about.getTitleView().getText().toString());
        about.getCustomView().findViewById(R.id.textview_privacy_policy).performClick();
        assertEquals(main.getString(R.string.privacy_policy_url),
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void secondBackOffersRatingOrLeaves() {
        MainActivity main = startMain();
        // The first back only toasts and keeps the activity open. The second opens the rate
        // dialog, whose positive button stores rate_dialog_shown and opens a market URI.
        main.onBackPressed();
        assertEquals(main.getString(R.string.click_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        MaterialDialog rate = latestDialog();
        assertEquals(main.getString(R.string.rate_dialog_title), rate.getTitleView().getText().toString());
        press(rate, DialogAction.POSITIVE);
        assertTrue(SDApp.getInstance().getPreferences().getBoolean("rate_dialog_shown", false));
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());

        // With the flag stored, a new activity skips the rate dialog and finishes on the second
        // back.
        MainActivity again = startMain();
        again.onBackPressed();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void rateDialogsNoThanksLeaves() {
        MainActivity main = startMain();
        main.onBackPressed();
        main.onBackPressed();
        press(latestDialog(), DialogAction.NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void bannerLiftsOptionsButtonAndInterstitialShowsFromSecondLaunch() {
        // A one-element array, so the anonymous listener can count interstitial openings.
        final int[] shown = {0};
        AdListener counter = new AdListener() {
            @Override
            public void onAdOpened() {
                shown[0]++;
            }
        };
        SDApp.getInstance().getAdManager().getMainInterstitial().setAdListener(counter);
        MainActivity main = startMain();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) main.findViewById(R.id.my_fab_layout).getLayoutParams();
        // The banner lifts the options button layout by a 64 dp bottom margin.
        assertEquals(DimenUtils.dpToPx(64), params.bottomMargin);
        assertEquals(0, shown[0]);

        // The first launch opens no interstitial. The second launch in the same test opens the
        // main interstitial once.
        startMain();
        assertEquals(1, shown[0]);
    }

    @Test
    public void emptyListAsksForHelp() {
        MainActivity main = startMain();
        // Clears the guide shown at start, so the newest dialog is the one opened by tapping the
        // empty view. No status files exist, so the images page shows that view.
        ShadowDialog.reset();
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.findViewById(R.id.empty_view).performClick();
        assertEquals(main.getString(R.string.guide_dialog_title), latestDialog().getTitleView().getText().toString());
    }
}
