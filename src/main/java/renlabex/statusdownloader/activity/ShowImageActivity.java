/*
 * Shows status images full screen in a swipeable pager and offers save, share, WhatsApp share,
 * set-as and delete actions on the image currently in view. onCreate reads the extras and loads
 * the list from StatusStorage into the static imageFiles. Each pager fragment reads that list by
 * its own index. currentPosition is updated by the page-scroll listener, and every action reads
 * it, as do the FAB options dialog and the save icon in the toolbar. The activity is registered on
 * the event bus only between onResume and onPause, so save events refresh the icon only while it
 * is in the foreground. Each opening also bumps a shared counter that may trigger an interstitial
 * ad.
 */
package renlabex.statusdownloader.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import renlabex.statusdownloader.SDApp;
import renlabex.statusdownloader.helper.AppConstants;
import renlabex.statusdownloader.helper.BusEvents;
import renlabex.statusdownloader.helper.DimenUtils;
import renlabex.statusdownloader.helper.TitleSpan;
import renlabex.statusdownloader.statussaver.durumindirici.whatsappstatussaver.R;
import renlabex.statusdownloader.storage.StatusStorage;
import renlabex.statusdownloader.view.HackyViewPager;

import com.squareup.otto.Subscribe;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class ShowImageActivity extends AppCompatActivity {
    /**
     * Static so that the static nested ImagePageFragment can index it without a reference to the
     * activity. It is replaced in onCreate and in deleteImage, and any fragment created afterwards
     * reads the new list.
     */
    private static ArrayList<File> imageFiles;
    private ImagePagerAdapter pagerAdapter;
    private HackyViewPager viewPager;
    /**
     * The page to open first, taken from the "position" extra, or resolved from fileName when the
     * viewer is opened with from equal to "saved".
     */
    private int startPosition;
    private String fileName;
    /**
     * Only "another" selects listImages; any other value, including "saved", selects
     * listSavedImages. Only the exact value "saved" also sets the subtitle and looks the start
     * index up by file name.
     */
    private String from;
    private Toolbar toolbar;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why updateSaveIcon checks it before use.
     */
    private Menu menu;

    /**
     * Index of the image that every action works on; it follows the pager through onPageScrolled.
     */
    private int currentPosition;
    private LinearLayout fabLayout;
    private ImageButton fabButton;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        toolbar  = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Runs after setSupportActionBar, so getSupportActionBar returns the toolbar's action bar
        // and the title is applied.
        setImageTitle();
        fabLayout        = findViewById(R.id.my_fab_layout);
        fabButton = findViewById(R.id.my_fab);

        if (getIntent().getExtras() != null) {
            startPosition = getIntent().getExtras().getInt("position", 0);
            fileName = getIntent().getExtras().getString("file_name", "");
            from = getIntent().getExtras().getString("from", "another");
        } else {
            // Without extras, fileName stays null; that is harmless here because from is
            // "another", and the lookup by name happens only for "saved".
            startPosition = 0;
            from = "another";
        }

        if (from.equals("saved")) {
            setSavedTitle();
        }

        if (from.equals("saved")) {
            // For saved images the file name is the reliable key, so the "position" extra is
            // overridden by the index of that name in the saved list.
            startPosition = SDApp.getInstance().getStatusStorage().indexOfSavedImage(fileName);
        }
        // Seeded before any scroll so the FAB dialog and the icon act on the first page shown.
        currentPosition = startPosition;
        // Assigned before the adapter is attached, so the first getCount call already sees the
        // chosen list.
        imageFiles =  from.equals("another") ? SDApp.getInstance().getStatusStorage().listImages()
                : SDApp.getInstance().getStatusStorage().listSavedImages() ;

        pagerAdapter = new ImagePagerAdapter(ShowImageActivity.this.getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);

        viewPager.setAdapter(pagerAdapter);
        // Must follow setAdapter; before that the pager has no pages to jump to.
        viewPager.setCurrentItem(startPosition);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The position passed here is the leftmost visible page. For example, while
                // dragging from page 3 toward page 4 it stays 3, and it becomes 4 once the pager
                // settles. That gives currentPosition the settled page, while onPageSelected does
                // nothing.
                currentPosition = position;
                updateSaveIcon(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });



        fabButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads currentPosition at click time, not when the listener is created,
                        // so the dialog matches the page on screen.
                        showOptionsDialog(currentPosition);
                    }
                }
        );


        adView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // When the banner loads, the FAB's bottom margin becomes 64dp and its right margin 16dp,
        // lifting it above the banner. The cast assumes fabLayout sits directly inside a
        // CoordinatorLayout.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fabLayout.getLayoutParams();
                params .setMargins(0, 0, DimenUtils.dpToPx(16), DimenUtils.dpToPx(64));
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

        // Every opening adds one to a counter kept in preferences, then passes the new value to
        // shouldShowAd. For example, a stored value of 4 is written back as 5, and 5 is the value
        // checked.
        SDApp.getInstance().getPreferences().setInt("other_screens_opened_count",
                SDApp.getInstance().getPreferences().getInt("other_screens_opened_count", 0)
                        +1);
        if (SDApp.getInstance().getAdManager().shouldShowAd(SDApp.getInstance().getPreferences().getInt("other_screens_opened_count", 0))) {
            showInterstitialAd();
        }
    }

    /**
     * If the interstitial has not finished loading, nothing is shown and no load is started here.
     */
    private void showInterstitialAd() {
        if (SDApp.getInstance().getAdManager().getOtherInterstitial().isLoaded()) {
            SDApp.getInstance().getAdManager().getOtherInterstitial().show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When focus comes back, for example after a dialog or another app closes, the icon is
        // refreshed in case the file was saved in the meantime.
        if (hasFocus) {
            updateSaveIcon(currentPosition);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Paired with the unregister in onPause, so onImageSaved runs only while the activity is
        // resumed.
        SDApp.eventBus.register(this);
    }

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
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }


    /**
     * Otto calls this for each ImageSavedEvent posted while the activity is registered. It
     * refreshes the icon for the page in view, not for the saved file.
     */
    @Subscribe
    public void onImageSaved(BusEvents.ImageSavedEvent event) {
        updateSaveIcon(currentPosition);

    }

    /**
     * Shows the done icon if StatusStorage already holds a saved file with the same name as the
     * image at position, and the download icon otherwise. It uses the menu's second item. An empty
     * or null list leaves the icon unchanged, but a non-empty list with position out of range
     * would throw.
     */
    private void updateSaveIcon(int position) {
        if (menu != null) {
            if (imageFiles != null && imageFiles.size() > 0) {
                menu.getItem(1).setIcon(ContextCompat.getDrawable(
                        this,
                        SDApp.getInstance().getStatusStorage().hasSavedFile(imageFiles.get(position).getName()) ? R.drawable.ic_done_white_24dp : R.drawable.ic_file_download_white_24dp));
            }

        }
    }

    private void showOptionsDialog(final int position) {
        // Computed once when the dialog opens, so the option list and the switch below both follow
        // the saved state at that moment.
        final boolean saved = SDApp.getInstance().getStatusStorage().hasSavedFile(imageFiles.get(position).getName());
        if (!isFinishing()) {
            new MaterialDialog.Builder(ShowImageActivity.this).title(R.string.use_status_dialog_title)
                    .items(saved ? R.array.use_status_options_for_saved_images : R.array.use_status_options_for_images)
                    .typeface(AppConstants.semiboldFont, AppConstants.regularFont)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            // The branch order must match the string arrays: saved images offer
                            // share, WhatsApp, set as, delete; unsaved images offer save, share,
                            // WhatsApp, set as. Here position is the tapped row, which shadows the
                            // outer argument. Each action reads currentPosition instead.
                            if (saved) {
                                switch (position) {
                                    case 0: {
                                        //share to others
                                        shareImage();
                                        break;
                                    }
                                    case 1:
                                        //share to WhatsApp
                                    {
                                        shareToWhatsApp();
                                        break;
                                    }
                                    case 2: {
                                        //set as
                                        setAsWallpaper();
                                        break;
                                    }
                                    case 3:
                                        //delete image
                                    {
                                        // Deletion waits for a second confirmation; cancelling or
                                        // dismissing it leaves the file in place.
                                        new MaterialDialog.Builder(ShowImageActivity.this)
                                                .title(getString(R.string.delete_dialog_title))
                                                .content(R.string.delete_dialog_content)
                                                .typeface(AppConstants.semiboldFont, AppConstants.regularFont)
                                                .cancelable(true)
                                                .positiveText(R.string.yes)
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        deleteImage();
                                                    }
                                                })
                                                .negativeText(R.string.cancel)
                                                .build()
                                                .show();
                                        break;
                                    }
                                }
                            } else {
                                switch (position) {
                                    case 0: {
                                        //save
                                        saveImage();
                                        break;
                                    }
                                    case 1:
                                        //share to others
                                    {
                                        shareImage();
                                        break;
                                    }
                                    case 2: {
                                        //share to WhatsApp
                                        shareToWhatsApp();
                                        break;
                                    }
                                    case 3: {
                                        //set as
                                        setAsWallpaper();
                                        break;
                                    }
                                }

                            }
                        }
                    })
                    .show();

        }
    }

    private void setImageTitle() {
        SpannableString title = new SpannableString(getString(R.string.label_show_image));
        // The span covers the whole string, from 0 to its length, so the entire title is drawn in
        // the semibold font.
        title.setSpan(new TitleSpan(ShowImageActivity.this, AppConstants.semiboldFont), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    private void setSavedTitle() {
        SpannableString title = new SpannableString(getString(R.string.label_saved));
        title.setSpan(new TitleSpan(ShowImageActivity.this, AppConstants.semiboldFont), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (getSupportActionBar() != null) {
            // Sets the subtitle, not the title, so the title set earlier by setImageTitle stays
            // visible above it.
            getSupportActionBar().setSubtitle(title);
        }
    }

    /**
     * Static, so the framework can recreate it from its arguments alone. It still depends on the
     * outer imageFiles being filled when its view is built.
     */
    public static class ImagePageFragment extends Fragment {
        int position;

        static ImagePageFragment newInstance(int num) {
            ImagePageFragment f = new ImagePageFragment();

            // Supply num input as an argument.
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The page index comes from the "num" argument; without arguments it falls back to 1.
            position = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_pager_show_image_act, container, false);
            PhotoView photoView = v.findViewById(R.id.photo_view);
            // Loads by absolute path at view creation, so position must still be a valid index in
            // the current imageFiles.
            Glide.with(this)
                    .load(imageFiles.get(position).getAbsolutePath())
                    .into(photoView);
            return v;
        }

        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
            super.onSaveInstanceState(savedInstanceState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_show_image_or_video, menu);
        // Kept so that updateSaveIcon can change the icon later.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, save and share are handled; in every case, handled or not, the result of super is
        // returned.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }

            case R.id.action_save: {
                saveImage();
                break;
            }

            case R.id.action_share: {
                shareImage();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the closing transition uses the stay and fade_out
        // animations.
        overridePendingTransition(R.anim.stay, R.anim.fade_out);

    }

    public void saveImage() {
        // Delegates to StatusStorage by file name with the IMAGE type; this method does not touch
        // the icon.
        SDApp.getInstance().getStatusStorage().saveFile(this, imageFiles.get(currentPosition).getName(), StatusStorage.MediaType.IMAGE);
    }

    public void shareImage() {
        File file = new File(imageFiles.get(currentPosition).getAbsolutePath());
        Uri uri;
        // Up to KitKat a plain file Uri is used. Later versions get a content Uri from
        // FileProvider, whose authority, the package name plus ".provider", must match a provider
        // declared in the manifest.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
        }

        // ShareCompat builds a send intent carrying the Uri as its stream extra.
        Intent shareIntent = ShareCompat.IntentBuilder.from(ShowImageActivity.this)
                .setStream(uri)
                .getIntent();
        shareIntent.setData(uri);
        shareIntent.setType(getString(R.string.share_intent_type_any_image));
        // Lets the receiving app read the content Uri without holding storage permission itself.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(shareIntent);
    }

    public void shareToWhatsApp() {
        File file = new File(imageFiles.get(currentPosition).getAbsolutePath());
        // Unlike shareImage, this always uses FileProvider, whatever the SDK level.
        Uri uri =  FileProvider.getUriForFile(this, getPackageName() + ".provider",file);

        Intent shareIntent = ShareCompat.IntentBuilder.from(ShowImageActivity.this)
                .setStream(uri)
                .getIntent();
        shareIntent.setData(uri);
        shareIntent.setType(getString(R.string.share_intent_type_any_image));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Limits delivery to WhatsApp. If no such app is installed, startActivity throws
        // ActivityNotFoundException, which is caught below and reported with a toast.
        shareIntent.setPackage("com.whatsapp");

        try {
            ShowImageActivity.this.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(ShowImageActivity.this, getString(R.string.no_any_wa_app_found), Toast.LENGTH_SHORT).show();

        }
    }

    public  void setAsWallpaper() {
        File file = new File(imageFiles.get(currentPosition).getAbsolutePath());
        Uri uri =  FileProvider.getUriForFile(this, getPackageName() + ".provider",file);

        // ATTACH_DATA with a chooser lets the user pick any app that accepts an image, such as a
        // wallpaper or contact photo setter.
        Intent shareIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.setDataAndType(uri, getString(R.string.share_intent_type_any_image));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) ;
        shareIntent.putExtra("mimeType", getString(R.string.share_intent_type_any_image));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.set_as_sth)));

    }

    public void deleteImage(){
        // Deletes by file name, then reloads from the same source chosen in onCreate. If the list
        // is now empty the activity finishes; the adapter is notified either way.
        SDApp.getInstance().getStatusStorage().deleteFile(imageFiles.get(currentPosition).getName(), StatusStorage.MediaType.IMAGE);
        imageFiles = from.equals("another") ? SDApp.getInstance().getStatusStorage().listImages()
                : SDApp.getInstance().getStatusStorage().listSavedImages();
        if (imageFiles.isEmpty()) finish();
        pagerAdapter.notifyDataSetChanged();

    }

    /**
     * An inner class, so it reads the shared imageFiles each time it is asked for a count or a
     * page.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return imageFiles != null ? imageFiles.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Only the index is passed; the fragment resolves the file itself when its view is
            // created.
            return ImagePageFragment.newInstance(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so after a
            // delete the pages reload from the new list instead of showing stale files.
            return POSITION_NONE;
        }
    }
}
