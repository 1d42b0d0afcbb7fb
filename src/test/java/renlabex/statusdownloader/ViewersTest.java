/*
 * Drives the image and video viewer activities under Robolectric over files written by the AppTest
 * helpers. Each test opens a viewer through open(), which passes the start page and, for the saved
 * list, the name of the file to show. Menu clicks, floating-button choices and dialog presses then
 * act on that viewer. The tests check paging, the save icon, share and send intents, deletion
 * behind a confirm dialog, video autoplay and advance, and when the interstitial opens.
 */
package renlabex.statusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import renlabex.statusdownloader.activity.ShowImageActivity;
import renlabex.statusdownloader.activity.ShowVideoActivity;
import renlabex.statusdownloader.statussaver.durumindirici.whatsappstatussaver.R;

public class ViewersTest extends AppTest {

    /**
     * The from and file_name extras are added only when from is given, so a null from opens the
     * status list at the given position.
     */
    private <T extends Activity> T open(Class<T> viewer, int position, String from, String fileName) {
        Intent intent = new Intent(app, viewer).putExtra("position", position);
        if (from != null) intent.putExtra("from", from).putExtra("file_name", fileName);
        T activity = Robolectric.buildActivity(viewer, intent).setup().get();
        idle();
        return activity;
    }

    private static int page(Activity viewer) {
        return ((ViewPager) viewer.findViewById(R.id.view_pager)).getCurrentItem();
    }

    /**
     * Menu item 1 is the save action, and its icon resource tells the download icon shown before
     * saving from the done icon shown after.
     */
    private static int saveIcon(Activity viewer) {
        viewer.onWindowFocusChanged(true);
        Toolbar toolbar = viewer.findViewById(R.id.toolbar);
        return shadowOf(toolbar.getMenu().getItem(1).getIcon()).getCreatedFromResId();
    }

    @Test
    public void imageViewerPagesSavesSharesAndDeletes() throws Exception {
        File status = statusFolder();
        image(status, "a.png", 3000);
        image(status, "b.png", 2000);
        image(status, "c.png", 1000);
        // The files sort newest first as a, b, c, so position 1 shows b.png, which the save below
        // copies into the saved folder.
        ShowImageActivity viewer = open(ShowImageActivity.class, 1, null, null);
        assertEquals(1, page(viewer));
        assertEquals(viewer.getString(R.string.label_show_image), viewer.getSupportActionBar().getTitle().toString());
        assertEquals(R.drawable.ic_file_download_white_24dp, saveIcon(viewer));

        shadowOf(viewer).clickMenuItem(R.id.action_save);
        idle();
        assertTrue(new File(savedFolder(), "b.png").exists());
        assertEquals(R.drawable.ic_done_white_24dp, saveIcon(viewer));
        shadowOf(viewer).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals("image/*", share.getType());
        assertEquals(Intent.ACTION_SEND, share.getAction());

        // Option 3 on the floating button asks for confirmation before the saved copy of b.png is
        // removed.
        choose(viewer.findViewById(R.id.my_fab), 3);
        press(latestDialog(), DialogAction.POSITIVE);
        assertFalse(new File(savedFolder(), "b.png").exists());
        // Once b.png is no longer saved, the same option starts a chooser instead of showing the
        // dialog.
        choose(viewer.findViewById(R.id.my_fab), 3);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(viewer).getNextStartedActivity().getAction());

        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
        assertEquals(R.anim.fade_out, shadowOf(viewer).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void savedImageOpensAtItsName() throws Exception {
        image(savedFolder(), "x.png", 3000);
        image(savedFolder(), "y.png", 2000);
        video(savedFolder(), "z.mp4", 1000);
        // Position 0 is passed but the file name decides the page: the saved images are x.png then
        // y.png, so y.png opens on page 1.
        ShowImageActivity viewer = open(ShowImageActivity.class, 0, "saved", "y.png");
        assertEquals(1, page(viewer));
        assertEquals(viewer.getString(R.string.label_saved), viewer.getSupportActionBar().getSubtitle().toString());
        assertEquals(R.drawable.ic_done_white_24dp, saveIcon(viewer));

        choose(viewer.findViewById(R.id.my_fab), 3);
        press(latestDialog(), DialogAction.POSITIVE);
        // After y.png is deleted only x.png is left in the pager, and the share below confirms
        // that it is the one shown.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.view_pager)).getAdapter().getCount());
        choose(viewer.findViewById(R.id.my_fab), 0);
        Uri shared = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(shared.getPath().endsWith("x.png"));
    }

    /**
     * The shown page is the fragment whose user-visible hint the pager has set, and its video view
     * is the one under test.
     */
    private static VideoView shownVideo(AppCompatActivity viewer) {
        for (Fragment fragment : viewer.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) return fragment.getView().findViewById(R.id.video_view);
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void videoViewerPlaysTheSelectedPageAndMovesOnWhenOneEnds() throws Exception {
        File status = statusFolder();
        video(status, "a.mp4", 3000);
        video(status, "b.mp4", 2000);
        ShowVideoActivity viewer = open(ShowVideoActivity.class, 1, null, null);
        assertEquals(1, page(viewer));
        ((ViewPager) viewer.findViewById(R.id.view_pager)).setCurrentItem(0);
        idle();
        ShadowVideoView shown = shadowOf(shownVideo(viewer));
        assertEquals(ShadowVideoView.START, shown.getCurrentVideoState());
        assertTrue(shown.getVideoPath().endsWith("a.mp4"));

        // Ending a.mp4 moves to page 1, and ending b.mp4 on the last page wraps back to page 0.
        shown.getOnCompletionListener().onCompletion(null);
        idle();
        assertEquals(1, page(viewer));
        shadowOf(shownVideo(viewer)).getOnCompletionListener().onCompletion(null);
        idle();
        assertEquals(0, page(viewer));
    }

    @Test
    public void videoViewerOptionsSaveShareAndDelete() throws Exception {
        video(statusFolder(), "a.mp4", 3000);
        ShowVideoActivity viewer = open(ShowVideoActivity.class, 0, null, null);
        assertEquals(R.drawable.ic_file_download_white_24dp, saveIcon(viewer));
        choose(viewer.findViewById(R.id.my_fab), 0);
        assertTrue(new File(savedFolder(), "a.mp4").exists());
        assertEquals(R.drawable.ic_done_white_24dp, saveIcon(viewer));
        // Option 1 sends the video straight to the com.whatsapp package rather than through a
        // chooser.
        choose(viewer.findViewById(R.id.my_fab), 1);
        Intent send = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("video/*", send.getType());

        // Opened from the saved list, option 2 with confirmation deletes a.mp4, and the viewer is
        // then finishing.
        ShowVideoActivity saved = open(ShowVideoActivity.class, 0, "saved", "a.mp4");
        assertEquals(saved.getString(R.string.label_saved), saved.getSupportActionBar().getSubtitle().toString());
        choose(saved.findViewById(R.id.my_fab), 2);
        press(latestDialog(), DialogAction.POSITIVE);
        assertFalse(new File(savedFolder(), "a.mp4").exists());
        assertTrue(saved.isFinishing());
    }

    @Test
    public void everyThirdViewerOpeningShowsTheOtherScreensInterstitial() throws Exception {
        image(statusFolder(), "a.png", 1000);
        video(statusFolder(), "b.mp4", 1000);
        final int[] shown = {0};
        SDApp.getInstance().getAdManager().getOtherInterstitial().setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                shown[0]++;
            }
        });
        // These two openings carry no intent extras and raise the count to 2 without any
        // interstitial being shown.
        Robolectric.buildActivity(ShowImageActivity.class).setup();
        Robolectric.buildActivity(ShowVideoActivity.class).setup();
        idle();
        assertEquals(0, shown[0]);
        // The third opening brings other_screens_opened_count to 3, and the interstitial opens
        // exactly once.
        open(ShowImageActivity.class, 0, null, null);
        assertEquals(3, SDApp.getInstance().getPreferences().getInt("other_screens_opened_count", 0));
        assertEquals(1, shown[0]);
    }
}
