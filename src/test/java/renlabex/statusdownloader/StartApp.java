/*
 * The steps depend on their order. Files are staged before any activity starts, the splash must
 * run past its delay before its next intent exists, and each tab must be selected and the looper
 * idled before its page's list is read. The last loop waits in real time and idles repeatedly, so
 * that work handed back to the main looper lands before the screen is drawn.
 */
package renlabex.statusdownloader;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import renlabex.statusdownloader.helper.AppConstants;
import renlabex.statusdownloader.statussaver.durumindirici.whatsappstatussaver.R;

/**
 * Starts the app as a device does, with Robolectric as its host: the launcher activity named by
 * the manifest, storage permission granted, the splash delay let pass. The files of the folder
 * named by the status.files property are copied into the status folder first. It prints the
 * screen reached, the tab titles and each list's item count, and draws the screen into
 * target/screen.png.
 *
 * mvn -B test -Dtest=StartApp -Dstatus.files=/path/to/folder
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File statusFolder = new File(Environment.getExternalStorageDirectory() + EncodedStrings.statusFolder);
        statusFolder.mkdirs();
        // The property defaults to empty, which copies nothing and starts the app with an empty
        // status folder.
        String source = System.getProperty("status.files", "");
        File[] files = source.isEmpty() ? new File[0] : new File(source).listFiles();
        for (File file : files) {
            // Only plain files are copied, and subfolders are skipped. Files.copy fails if the
            // status folder already has a file of that name.
            if (file.isFile()) Files.copy(file.toPath(), new File(statusFolder, file.getName()).toPath());
        }

        // The manifest's launcher activity is resolved the way a home screen finds it, and its
        // class is set on the intent so the activity receives the same launch intent.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, launcher.activityInfo.name);
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // Advances the main looper clock by the splash delay, so the splash's delayed start of the
        // next screen runs.
        ShadowLooper.idleMainLooper(AppConstants.splashDelayMillis, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric only records the splash's startActivity, so the next screen is built from
        // that recorded intent.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());

        TabLayout tabs = screen.findViewById(R.id.tabs);
        ViewPager pager = screen.findViewById(R.id.viewpager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Selecting without smooth scroll and then idling lets the pager attach that page
            // before the fragment's view is read.
            pager.setCurrentItem(i, false);
            shadowOf(getMainLooper()).idle();
            Fragment page = pages.getItem(i);
            RecyclerView list = page.getView().findViewById(R.id.recycler_view);
            System.out.println("Tab " + tabs.getTabAt(i).getText() + ": " + list.getAdapter().getItemCount() + " items");
        }
        pager.setCurrentItem(0, false);
        // Twenty rounds of 100 ms sleep plus idle give other threads about two seconds to post
        // their results to the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }

        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's size from the layout done by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project folder when run
        // through Maven.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn: " + png.getAbsolutePath());
    }
}
