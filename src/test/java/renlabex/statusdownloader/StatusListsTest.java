/*
 * Exercises the images, videos and saved pages inside MainActivity. Each test writes files first,
 * starts the activity with a preset list type, lays out a page's list to reach an item's buttons,
 * and then clicks them or picks from their menus. Results are checked on disk, in the list counts,
 * in toasts, in started intents, and in the media store inserts recorded by the content resolver's
 * shadow.
 */
package renlabex.statusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import renlabex.statusdownloader.activity.ShowImageActivity;
import renlabex.statusdownloader.activity.ShowVideoActivity;
import renlabex.statusdownloader.helper.DimenUtils;
import renlabex.statusdownloader.statussaver.durumindirici.whatsappstatussaver.R;

public class StatusListsTest extends AppTest {

    /**
     * Page indices in the pager's order, as in the tab titles Images, Videos, Saved.
     */
    private static final int IMAGES = 0, VIDEOS = 1, SAVED = 2;

    private MainActivity main;

    private MainActivity startMain(int listType) {
        // Written to the default preferences file with commit, so the activity reads them at
        // start. The guide flag is set so that the guide dialog does not open on start.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putInt("list_type", listType).putBoolean("guide_dialog_shown", true).commit();
        main = startMain();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(VIDEOS);
        idle();
        return main;
    }

    private View page(int page) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
    }

    private RecyclerView list(int page) {
        return page(page).findViewById(R.id.recycler_view);
    }

    private View item(int page, int position, int id) {
        RecyclerView list = list(page);
        // An unlaid list has no view holders. Measuring and laying it out at 1080 by 1920 binds
        // the visible items, so the holder at that position can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void listsSplitStatusFilesAndRefreshOnSwipe() throws Exception {
        File status = statusFolder();
        // The video's bytes do not decode as an image, so the status files split into two images
        // and one video. The saved folder adds a fourth list.
        image(status, "old.png", 1000);
        image(status, "new.png", 3000);
        video(status, "clip.mp4", 2000);
        image(savedFolder(), "kept.png", 500);
        startMain(DimenUtils.LIST_TYPE_GRID);
        assertEquals(2, list(IMAGES).getAdapter().getItemCount());
        assertEquals(1, list(VIDEOS).getAdapter().getItemCount());
        assertEquals(1, list(SAVED).getAdapter().getItemCount());
        assertTrue(item(SAVED, 0, R.id.preview_image) != null);

        video(status, "more.mp4", 4000);
        SwipeRefreshLayout refresh = page(VIDEOS).findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        assertEquals(2, list(VIDEOS).getAdapter().getItemCount());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void emptyImagesShowEmptyViewAndGuide() {
        // The status folder is empty. The guide opens anyway, even though its flag was preset.
        startMain(DimenUtils.LIST_TYPE_GRID);
        assertEquals(View.VISIBLE, page(IMAGES).findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, list(IMAGES).getVisibility());
        assertEquals(main.getString(R.string.guide_dialog_title), latestDialog().getTitleView().getText().toString());
    }

    @Test
    public void itemsOpenTheirViewer() throws Exception {
        image(statusFolder(), "a.png", 1000);
        video(statusFolder(), "b.mp4", 1000);
        video(savedFolder(), "c.mp4", 1000);
        startMain(DimenUtils.LIST_TYPE_GRID);
        item(IMAGES, 0, R.id.preview_image).performClick();
        Intent image = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), image.getComponent().getClassName());
        // Image items pass their position. Saved items also pass where they came from and the file
        // name.
        assertEquals(0, image.getIntExtra("position", -1));
        item(VIDEOS, 0, R.id.preview_image).performClick();
        assertEquals(ShowVideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        item(SAVED, 0, R.id.preview_image).performClick();
        Intent saved = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowVideoActivity.class.getName(), saved.getComponent().getClassName());
        assertEquals("saved", saved.getStringExtra("from"));
        assertEquals("c.mp4", saved.getStringExtra("file_name"));
    }

    @Test
    public void savingCopiesMarksReloadsAndCountsActions() throws Exception {
        image(statusFolder(), "a.png", 1000);
        final int[] shown = {0};
        SDApp.getInstance().getAdManager().getMainInterstitial().setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                shown[0]++;
            }
        });
        startMain(DimenUtils.LIST_TYPE_LINEAR);
        // Saving copies the file into the saved folder, changes the button to a done icon, reloads
        // the saved list and inserts a row into the images collection.
        item(IMAGES, 0, R.id.save_image).performClick();
        idle();
        assertTrue(new File(savedFolder(), "a.png").exists());
        assertEquals(main.getString(R.string.image_saved_to_gallery), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(SAVED).getAdapter().getItemCount());
        ImageButton save = (ImageButton) item(IMAGES, 0, R.id.save_image);
        assertEquals(R.drawable.ic_done_white_24dp, shadowOf(save.getDrawable()).getCreatedFromResId());
        ShadowContentResolver.InsertStatement gallery = shadowOf(main.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getUri());

        assertEquals(0, shown[0]);
        // Item 3 of the status image's menu, confirmed, removes the saved copy. Counting the save,
        // this removal and item 0 gives 3 in-app actions. The main interstitial opens only after
        // the third action.
        choose(item(IMAGES, 0, R.id.use_status), 3);
        press(latestDialog(), DialogAction.POSITIVE);
        assertFalse(new File(savedFolder(), "a.png").exists());
        assertEquals(0, shown[0]);
        choose(item(IMAGES, 0, R.id.use_status), 0);
        assertEquals(3, SDApp.getInstance().getPreferences().getInt("in_app_actions_count", 0));
        assertEquals(1, shown[0]);
    }

    @Test
    public void savingAVideoAddsItWithItsDuration() throws Exception {
        video(statusFolder(), "b.mp4", 1000);
        File saved = new File(savedFolder(), "b.mp4");
        // Metadata is registered for the copy's path before saving, so the duration read from the
        // saved file is 3000 ms and is written into the inserted row.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(saved)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        startMain(DimenUtils.LIST_TYPE_GRID);
        choose(item(VIDEOS, 0, R.id.more_options), 0);
        assertTrue(saved.exists());
        ShadowContentResolver.InsertStatement gallery = shadowOf(main.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, gallery.getUri());
        assertEquals(3000L, gallery.getContentValues().getAsLong(MediaStore.Video.VideoColumns.DURATION).longValue());
        assertEquals(main.getString(R.string.video_saved_to_gallery), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingASavedFileAfterConfirmation() throws Exception {
        image(savedFolder(), "kept.png", 1000);
        video(savedFolder(), "kept.mp4", 2000);
        startMain(DimenUtils.LIST_TYPE_LINEAR);
        // Saved files are listed newest first, so kept.mp4 (2000) is at 0 and kept.png (1000) is
        // at 1. The image's delete, menu item 3, waits for the positive button before removing the
        // file.
        choose(item(SAVED, 1, R.id.use_status), 3);
        assertTrue(new File(savedFolder(), "kept.png").exists());
        press(latestDialog(), DialogAction.POSITIVE);
        assertFalse(new File(savedFolder(), "kept.png").exists());
        assertEquals(main.getString(R.string.image_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(SAVED).getAdapter().getItemCount());

        // In the video's menu, delete sits at index 2.
        choose(item(SAVED, 0, R.id.use_status), 2);
        press(latestDialog(), DialogAction.POSITIVE);
        assertEquals(main.getString(R.string.video_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(SAVED).getAdapter().getItemCount());
    }

    @Test
    public void shareSendAndSetAsHandOnAContentUri() throws Exception {
        image(statusFolder(), "a.png", 1000);
        video(statusFolder(), "b.mp4", 1000);
        startMain(DimenUtils.LIST_TYPE_GRID);
        // Sharing hands on a content URI with a read grant, not a file path.
        choose(item(IMAGES, 0, R.id.more_options), 1);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        choose(item(IMAGES, 0, R.id.more_options), 3);
        // Set-as is wrapped in a chooser, so the ATTACH_DATA intent is read from its EXTRA_INTENT.
        Intent setAs = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("content", setAs.getData().getScheme());

        choose(item(VIDEOS, 0, R.id.more_options), 2);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("video/*", send.getType());

        // With activity checking on and the target package not installed, sending an image falls
        // back to the toast.
        shadowOf(app).checkActivities(true);
        choose(item(IMAGES, 0, R.id.more_options), 2);
        assertEquals(main.getString(R.string.no_any_wa_app_found), ShadowToast.getTextOfLatestToast());
    }
}
