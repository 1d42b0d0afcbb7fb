package renlabex.statusdownloader;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import renlabex.statusdownloader.statussaver.durumindirici.whatsappstatussaver.R;

/**
 * Runs each test in the app as Robolectric hosts it, with the status and saved folders on its
 * external storage.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    @Before
    public void setUp() {
        // The bus is static: activities of an earlier test must not receive this test's events.
        SDApp.eventBus = new Bus(ThreadEnforcer.MAIN);
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        // FileProvider keeps its roots across tests, each of which has its own external storage.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * The media store as the app (target 28, legacy storage) finds it on a device: it takes a row
     * with the file's path as given. Robolectric's own follows the scoped storage rules.
     */
    public static class LegacyMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected MainActivity startMain() {
        grantStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    protected static File statusFolder() {
        File folder = new File(Environment.getExternalStorageDirectory() + EncodedStrings.statusFolder);
        folder.mkdirs();
        return folder;
    }

    protected File savedFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        folder.mkdirs();
        return folder;
    }

    /** A real PNG, so that the storage's image check decodes it. */
    protected static File image(File folder, String name, long modified) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    /** Bytes that decode as no image, as a video does. */
    protected static File video(File folder, String name, long modified) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        file.setLastModified(modified);
        return file;
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected static void choose(MaterialDialog dialog, int item) {
        dialog.onItemSelected(dialog, new View(dialog.getContext()), item, dialog.getItems().get(item), false);
        idle();
    }

    /** Taps the button, then picks the item of the list dialog it opens. */
    protected static void choose(View button, int item) {
        button.performClick();
        choose(latestDialog(), item);
    }

    protected static void press(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
        idle();
    }

    /** Plays the animation started on the view to its end, as the frames drawing it would. */
    protected static void playAnimation(View view) {
        Animation animation = view.getAnimation();
        Transformation transformation = new Transformation();
        long now = SystemClock.uptimeMillis();
        animation.getTransformation(now, transformation);
        animation.getTransformation(now + animation.getDuration() + 1, transformation);
        idle();
    }
}
