/*
 * Full-screen pager for video statuses. The intent picks either the status list or the saved list,
 * and each page is a fragment that plays one file from the shared static list. A page change posts
 * StartVideoEvent so the visible page restarts. A finished video posts NextVideoEvent, which the
 * activity answers by moving to the next page and wrapping to the first after the last. The
 * activity and its fragments listen to the event bus only between onResume and onPause, and the
 * save, share and delete actions all act on currentPosition.
 */
package renlabex.statusdownloader.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import renlabex.statusdownloader.SDApp;
import renlabex.statusdownloader.helper.AppConstants;
import renlabex.statusdownloader.helper.BusEvents;
import renlabex.statusdownloader.helper.DimenUtils;
import renlabex.statusdownloader.helper.TitleSpan;
import renlabex.statusdownloader.statussaver.durumindirici.whatsappstatussaver.R;
import renlabex.statusdownloader.storage.StatusStorage;
import renlabex.statusdownloader.view.HackyViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class ShowVideoActivity extends AppCompatActivity {

    private LinearLayout fabLayout;
    private ImageButton fabButton;
    private Toolbar toolbar;
    private HackyViewPager viewPager;
    /**
     * source is expected to be "saved" or "another". fileName matters only in saved mode, where it
     * is turned into a page index.
     */
    private String source, fileName;
    private int initialPosition;
    private ShowVideoActivity.VideoPagerAdapter pagerAdapter;
    /**
     * Static so the static VideoPageFragment can index into it. Each onCreate of this activity
     * replaces it, and deleteVideo reloads it.
     */
    private static ArrayList<File> videoFiles;
    /**
     * Static for the same reason: fragments compare it with their pageIndex in onStartVideo, and
     * every action method indexes videoFiles with it.
     */
    private static int currentPosition;
    /**
     * Kept from onCreateOptionsMenu. While it is still null, updateSaveIcon does nothing.
     */
    private Menu menu;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setupTitle();

        fabLayout = findViewById(R.id.my_fab_layout);
        fabButton = findViewById(R.id.my_fab);

        // Without extras the pager opens at 0 with source "another", and fileName stays null.
        if(getIntent().getExtras() != null) {
            initialPosition = getIntent().getExtras().getInt("position", 0);
            fileName = getIntent().getExtras().getString("file_name", "");
            source = getIntent().getExtras().getString("from", "another");
        } else {
            initialPosition = 0;
            source = "another";
        }

        if(source.equals("saved")) {
            setupSavedTitle();
        }

        // In saved mode the position sent in the intent is replaced by the index of fileName in
        // the saved list, so the caller's ordering does not have to match.
        if(source.equals("saved")) {
            initialPosition = SDApp.getInstance().getStatusStorage().indexOfSavedVideo(fileName);
        }

        currentPosition = initialPosition;
        // Only "another" reads the status list. Any other source, including "saved", reads the
        // saved list, but only "saved" remapped the index above.
        if(source.equals("another")) {
            videoFiles = SDApp.getInstance().getStatusStorage().listVideos();
        } else {
            videoFiles = SDApp.getInstance().getStatusStorage().listSavedVideos();
        }

        // The adapter is attached after videoFiles is filled, because getCount and every page read
        // that list.
        pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires repeatedly during a drag, reporting the page at the left of
                // the offset. So currentPosition and the save icon follow the drag, not only the
                // settled page.
                currentPosition = position;
                updateSaveIcon(currentPosition);
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Registered fragments receive this; onStartVideo decides which one restarts from
                // 0.
                SDApp.eventBus.post(new BusEvents.StartVideoEvent());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(initialPosition);

        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads currentPosition at click time, so the dialog concerns whichever page is
                // current then.
                showOptionsDialog(currentPosition);
            }
        });

        adView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Once a banner has loaded, the button layout gets a 16dp right and 64dp bottom
                // margin. Before loading, or if loading fails, the inflated margins stay.
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)fabLayout.getLayoutParams();
                params.setMargins(0, 0, DimenUtils.dpToPx(16), DimenUtils.dpToPx(64));
                fabLayout.setLayoutParams(params);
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

        // The preference counter goes up on every onCreate, including recreation after a
        // configuration change. The new value is then passed to shouldShowAd.
        SDApp.getInstance().getPreferences().setInt("other_screens_opened_count", SDApp.getInstance().getPreferences().getInt("other_screens_opened_count", 0) + 1);
        if(SDApp.getInstance().getAdManager().shouldShowAd(SDApp.getInstance().getPreferences().getInt("other_screens_opened_count", 0))) {
            showInterstitialAd();
        }
    }

    private void showInterstitialAd() {
        // show() is called only when isLoaded() returns true; otherwise nothing is shown on this open.
        if(SDApp.getInstance().getAdManager().getOtherInterstitial().isLoaded()) {
            SDApp.getInstance().getAdManager().getOtherInterstitial().show();
        }
    }

    private void setupTitle() {
        SpannableString title = new SpannableString(getString(R.string.label_show_video));
        // The span covers the whole string, from 0 to its length, so the entire title uses the
        // semibold typeface.
        title.setSpan(new TitleSpan(this, AppConstants.semiboldFont), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // No null check here, unlike setupSavedTitle. It relies on setSupportActionBar having run
        // just before in onCreate.
        getSupportActionBar().setTitle(title);
    }

    private void setupSavedTitle() {
        SpannableString title = new SpannableString(getString(R.string.label_saved));
        title.setSpan(new TitleSpan(this, AppConstants.semiboldFont), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The subtitle is set only in saved mode; the main title is the same in both modes.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_show_image_or_video, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            // Save and share act on currentPosition. Every branch still falls through to super,
            // whose return value is passed back.
            case R.id.action_save:
                saveVideo();
                break;
            case R.id.action_share:
                shareVideo();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public class VideoPagerAdapter extends FragmentStatePagerAdapter {

        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Zero pages while videoFiles is null, so the pager can be built before a list exists.
            return videoFiles != null ? videoFiles.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return VideoPageFragment.newInstance(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged drop and rebuild every page.
            // After deleteVideo, the remaining pages therefore re-read their files from the new
            // list by index.
            return POSITION_NONE;
        }
    }

    public static class VideoPageFragment extends Fragment {

        /**
         * Index into the static videoFiles, fixed for the life of this fragment.
         */
        private int pageIndex;
        private VideoView videoView;
        private MediaController mediaController;
        /**
         * Holds the last value passed to setUserVisibleHint, which can arrive while there is no
         * view.
         */
        private boolean visibleToUser = false;

        /**
         * The index travels in the arguments Bundle, so a fragment the manager recreates after
         * state restore keeps the same page.
         */
        static VideoPageFragment newInstance(int num) {
            VideoPageFragment pageFragment = new VideoPageFragment();
            Bundle args = new Bundle();
            args.putInt("num", num);
            pageFragment.setArguments(args);
            return pageFragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With no arguments the index falls back to 1.
            pageIndex = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View layout = inflater.inflate(R.layout.fragment_pager_show_video_act, container, false);

            videoView = layout.findViewById(R.id.video_view);
            // The controller is built once per fragment instance and reused when the view is
            // recreated. onDestroyView() nulls it, so the next view creation builds a fresh one.
            if(mediaController == null) {
                mediaController = new MediaController(getActivity());
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);
            }

            // The path is read from the static list when the view is created. pageIndex must be
            // within videoFiles, or get throws.
            videoView.setVideoPath(videoFiles.get(pageIndex).getAbsolutePath());
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(mediaController != null) {
                        mediaController.hide();
                    }
                    // On completion the controls are hidden and the activity is asked, through
                    // onGoToNextVideo, to move to the next page.
                    SDApp.eventBus.post(new BusEvents.NextVideoEvent());
                }
            });

            if(getActivity() != null) {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                ViewGroup.LayoutParams params = videoView.getLayoutParams();
                // The video view is sized to the full display in pixels, taken from the default
                // display's metrics.
                params.width = displaymetrics.widthPixels;
                params.height = displaymetrics.heightPixels;
                videoView.setLayoutParams(params);
            }

            // setUserVisibleHint(boolean) may run before the view exists. The flag keeps that state so a page that
            // is already visible starts when its view is created.
            if(visibleToUser) {
                videoView.start();
            }

            return layout;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Paired with eventBus.unregister(this) in onPause(), which also hides the controller and pauses
            // playback.
            SDApp.eventBus.register(this);
        }

        @Override
        public void onPause() {
            // Unregistering first means a paused fragment no longer reacts to StartVideoEvent
            // while its playback is being paused.
            SDApp.eventBus.unregister(this);

            if(mediaController != null) {
                mediaController.hide();
            }

            if(videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }

            super.onPause();
        }

        @Override
        public void onDestroyView() {
            if(mediaController != null) {
                mediaController.hide();
                mediaController.removeAllViews();
                mediaController = null;
            }

            // stopPlayback is called only if the video is playing. The view reference is dropped
            // either way.
            if(videoView != null && videoView.isPlaying()) {
                videoView.stopPlayback();
            }

            if(videoView != null) {
                videoView = null;
            }
            super.onDestroyView();
        }

        @Subscribe
        public void onStartVideo(BusEvents.StartVideoEvent event) {
            // Every fragment holding a view gets this event. Only one for which getUserVisibleHint() is true, or
            // whose index equals currentPosition, restarts from the beginning.
            if(getUserVisibleHint()) {
                videoView.seekTo(0);
                videoView.start();
            } else if(pageIndex == currentPosition) {
                videoView.seekTo(0);
                videoView.start();
            }
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            visibleToUser = isVisibleToUser;

            // Hiding a page pauses it without resetting the position. onStartVideo seeks to 0 when
            // the page is started again.
            if(!isVisibleToUser) {
                if(videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                }
                if(mediaController != null) {
                    mediaController.hide();
                }
            }

            super.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Subscribe
    public void onVideoSaved(BusEvents.VideoSavedEvent event) {
        // Refreshes the icon for the page the activity considers current.
        updateSaveIcon(currentPosition);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus also comes back when a dialog over the activity closes, so the icon is rechecked
        // after any save done from the options dialog.
        if(hasFocus) {
            updateSaveIcon(currentPosition);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adView != null) {
            adView.resume();
        }

        // Paired with eventBus.unregister(this) in onPause. Events arriving while paused do not reach this
        // activity's handlers.
        SDApp.eventBus.register(this);
    }

    @Override
    protected void onPause() {
        // Unregistering before super stops VideoSavedEvent and NextVideoEvent from reaching a
        // paused activity.
        SDApp.eventBus.unregister(this);
        if(adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void updateSaveIcon(int position) {
        if(menu != null) {
            // An empty or null list leaves the icon as it is. Otherwise position must be a valid
            // index, and the item at menu index 1 is the one whose icon changes.
            if(videoFiles != null && videoFiles.size() > 0) {
                MenuItem item = menu.getItem(1);
                // The check goes by file name only: the done icon shows if storage has a saved
                // file with this name, and the download icon shows otherwise.
                if (SDApp.getInstance().getStatusStorage().hasSavedFile(videoFiles.get(position).getName())) {
                    item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_done_white_24dp));
                } else {
                    item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_file_download_white_24dp));
                }
            }
        }
    }

    private void showOptionsDialog(int position) {
        // Saved state is decided once, when the dialog opens. Choice indexes map to fixed actions:
        // saved gives 0 share, 1 targeted share, 2 delete after confirmation; unsaved gives 0
        // save, 1 share, 2 targeted share. The string arrays must keep this order.
        final boolean isSaved = SDApp.getInstance().getStatusStorage().hasSavedFile(videoFiles.get(position).getName());

        // No dialog is built while the activity is finishing, which avoids showing a window on a
        // closing activity.
        if(!isFinishing()) {
            new MaterialDialog.Builder(this)
                    .title(R.string.use_status_dialog_title)
                    .items(isSaved ? R.array.use_status_options_for_saved_videos : R.array.use_status_options_for_videos)
                    .typeface(AppConstants.semiboldFont, AppConstants.regularFont)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (isSaved) {
                                switch (which) {
                                    case 0:
                                        shareVideo();
                                        break;
                                    case 1:
                                        shareVideoToWhatsApp();
                                        break;
                                    case 2:
                                        new MaterialDialog.Builder(ShowVideoActivity.this)
                                                .title(getString(R.string.delete_dialog_title))
                                                .content(R.string.delete_dialog_content)
                                                .typeface(AppConstants.semiboldFont, AppConstants.regularFont)
                                                .cancelable(true)
                                                .positiveText(R.string.yes)
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        // Deletion happens only on the positive button.
                                                        // Cancel or dismissal leaves the file in place.
                                                        deleteVideo();
                                                    }
                                                })
                                                .negativeText(R.string.cancel)
                                                .build()
                                                .show();
                                        break;
                                }
                            } else {
                                switch (which) {
                                    case 0:
                                        saveVideo();
                                        break;
                                    case 1:
                                        shareVideo();
                                        break;
                                    case 2:
                                        shareVideoToWhatsApp();
                                        break;
                                }
                            }
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is set after super.onBackPressed starts finishing the activity.
        overridePendingTransition(R.anim.stay, R.anim.fade_out);
    }

    @Subscribe
    public void onGoToNextVideo(BusEvents.NextVideoEvent event) {
        showNextVideo();
    }

    private void showNextVideo() {
        // Wraps around. With 3 videos, position 2 goes to 0 and position 0 goes to 1. The page
        // change then fires onPageSelected, which posts StartVideoEvent so the new page plays.
        if(currentPosition < (videoFiles.size() - 1)) {
            currentPosition++;
        } else {
            currentPosition = 0;
        }
        viewPager.setCurrentItem(currentPosition);
    }

    public void saveVideo() {
        // Storage receives only the file name and the VIDEO type. Completion is reported
        // elsewhere, through VideoSavedEvent.
        SDApp.getInstance().getStatusStorage().saveFile(this, videoFiles.get(currentPosition).getName(), StatusStorage.MediaType.VIDEO);
    }

    public void shareVideo() {
        File videoToShare = new File(videoFiles.get(currentPosition).getAbsolutePath());
        Uri uri;
        // Up to KITKAT a plain file URI is shared. Later versions get a content URI from the
        // FileProvider whose authority is the package name plus ".provider".
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            uri = Uri.fromFile(videoToShare);
        } else {
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", videoToShare);
        }
        Intent shareIntent = ShareCompat.IntentBuilder.from(this)
                .setStream(uri)
                .getIntent();
        // The URI is set both as the stream extra and as the intent data. The read grant flag lets
        // the receiving app open the content URI.
        shareIntent.setData(uri);
        shareIntent.setType(getString(R.string.share_intent_type_any_video));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(shareIntent);
    }

    public void shareVideoToWhatsApp() {
        File videoShare = new File(videoFiles.get(currentPosition).getAbsolutePath());
        // Unlike shareVideo, this always builds a FileProvider URI, whatever the SDK version.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", videoShare);
        Intent shareIntent = ShareCompat.IntentBuilder.from(this)
                .setStream(uri)
                .getIntent();
        shareIntent.setData(uri);
        shareIntent.setType(getString(R.string.share_intent_type_any_video));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // setPackage limits delivery to that single package. If it is not installed, startActivity
        // throws ActivityNotFoundException, which is caught and answered with a toast.
        shareIntent.setPackage("com.whatsapp");
        try {
            startActivity(shareIntent);
        } catch(ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.no_any_wa_app_found), Toast.LENGTH_SHORT).show();
        }
    }

    public void deleteVideo() {
        // The file is deleted by name, then the list is re-read from the same source this screen
        // was opened with.
        SDApp.getInstance().getStatusStorage().deleteFile(videoFiles.get(currentPosition).getName(), StatusStorage.MediaType.VIDEO);
        videoFiles = source.equals("another") ? SDApp.getInstance().getStatusStorage().listVideos()
                : SDApp.getInstance().getStatusStorage().listSavedVideos();
        // With nothing left the activity finishes, though notifyDataSetChanged still runs.
        // currentPosition is not changed here.
        if(videoFiles.isEmpty()) finish();
        pagerAdapter.notifyDataSetChanged();
    }
}
