/*
 * Finds status media in a folder under external storage, copies chosen files into a folder named
 * after the app, deletes those copies, and registers new copies with the MediaStore gallery.
 * Listings come from File.listFiles and are sorted newest-modified first. They are split into
 * images and videos by whether BitmapFactory can read image bounds from each file. Saves and
 * deletes post events on SDApp's bus so subscribed fragments reload or redraw, show a toast, and
 * advance an "in_app_actions_count" preference that the ad manager uses to decide whether to show
 * a loaded interstitial.
 */
package renlabex.statusdownloader.storage;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import renlabex.statusdownloader.SDApp;
import renlabex.statusdownloader.EncodedStrings;
import renlabex.statusdownloader.helper.BusEvents;

import renlabex.statusdownloader.statussaver.durumindirici.whatsappstatussaver.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class StatusStorage {

    /**
     * Selects which event, toast text and gallery table a save or delete uses.
     */
    public enum MediaType { IMAGE, VIDEO }

    /**
     * External storage root with a trailing slash; the saved folder is this path plus the app_name
     * string.
     */
    private String rootPath =  Environment
            .getExternalStorageDirectory()
            .toString() + "/";
    /**
     * Source folder for statuses; file names are appended to it directly when copying.
     */
    private String statusPath = Environment
            .getExternalStorageDirectory()
            .toString() + EncodedStrings.statusFolder;
    private Context context;


    public StatusStorage(Context context) {
        this.context = context;
    }


    /**
     * Returns every entry of the status folder, newest modification first, or an empty list when
     * listFiles returns null because the folder is absent or unreadable. Example: for files
     * modified at 100 and 200, compare(f100, f200) returns Long.compare(200, 100) = 1, so f100
     * sorts after f200.
     */
    public ArrayList<File> listStatusFiles() {

        File targetDirectory = new File(statusPath);

        File[] listed = targetDirectory.listFiles();

        if (listed != null) {

            ArrayList<File> files = new ArrayList<>(Arrays.asList(listed));

            if (files.size() > 0) {
                Collections.sort(files, new Comparator<File>() {

                    @Override
                    public int compare(File o1, File o2) {
                        return compareByModifiedNewestFirst(o1, o2);
                    }

                    public int compareByModifiedNewestFirst(File file1, File file2) {
                        return Long.compare(file2.lastModified(), file1.lastModified());
                    }
                });
            }
            return files;
        }
        else {
            return new ArrayList<>();
        }

    }

    /**
     * Keeps entries whose contents decode as an image header, so the test reads each file rather
     * than its extension; the newest-first order is kept.
     */
    public ArrayList<File> listImages() {
        ArrayList<File> tempList = listStatusFiles();
        ArrayList<File> imagesFiles = new ArrayList<>();
        for (int i = 0; i < tempList.size(); i++) {
            if (isImageFile(tempList.get(i).getPath())) {
                imagesFiles.add(tempList.get(i));
            }
        }
        return imagesFiles;
    }

    public ArrayList<File> listVideos() {
        ArrayList<File> tempList = listStatusFiles();
        ArrayList<File> videoFiles = new ArrayList<>();
        for (int i = 0; i < tempList.size(); i++) {
            // Anything that is a regular file and cannot be read as an image counts as a video, so
            // directories are skipped.
            if (!isImageFile(tempList.get(i).getPath()) && tempList.get(i).isFile()) {
                videoFiles.add(tempList.get(i));
            }
        }
        return videoFiles;
    }

    /**
     * Creates the saved folder on first use and lists it newest first; a null from listFiles
     * becomes an empty list.
     */
    public ArrayList<File> listSavedFiles(Context context) {
        ArrayList<File> list;
        File targetDirectory = new File(rootPath + context.getString(R.string.app_name));
        if (!targetDirectory.exists()) targetDirectory.mkdirs();
        File[] saved = targetDirectory.listFiles();
        list = saved != null ? new ArrayList<>(Arrays.asList(saved)) : new ArrayList<File>();

        Collections.sort(list, new Comparator<File>() {

            @Override
            public int compare(File o1, File o2) {
                return compareByModifiedNewestFirstDesc(o1, o2);
            }

            public int compareByModifiedNewestFirstDesc(File file1, File file2) {
                // Example: file1 modified at 100 and file2 at 200 give dif 100, so 1 is returned
                // and file1 sorts after file2, the same newest-first order as listStatusFiles.
                long dif = file2.lastModified() - file1.lastModified();
                return (dif > 0) ? 1 : ((dif == 0) ? 0 : -1);
            }
        });

        return list;
    }

    /**
     * Applies the same image test to the saved listing, using the Context from the constructor.
     */
    public ArrayList<File> listSavedImages() {

        ArrayList<File> tempList = listSavedFiles(context);
        ArrayList<File> imagesList = new ArrayList<>();
        for (int i = 0; i < tempList.size(); i++) {
            if (isImageFile(tempList.get(i).getPath()))
                imagesList.add(tempList.get(i));
        }
        return imagesList;
    }

    /**
     * Here every saved entry that fails the image test is treated as a video.
     */
    public ArrayList<File> listSavedVideos() {
        ArrayList<File> tempList = listSavedFiles(context);
        ArrayList<File> videoList = new ArrayList<>();
        for (int i = 0; i < tempList.size(); i++) {
            if (!isImageFile(tempList.get(i).getPath()))
                videoList.add(tempList.get(i));
        }
        return videoList;
    }

    /**
     * Returns the position of the named file among the saved images, matching on the bare file
     * name; returns 0 when no entry matches.
     */
    public int indexOfSavedImage(String file) {
        ArrayList<File> tempList = listSavedImages();
        for (int i = 0; i < tempList.size(); i++) {
            if (file.equals(tempList.get(i).getName())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup over the saved videos, also returning 0 when the name is absent.
     */
    public int indexOfSavedVideo(String file) {
        ArrayList<File> tempList = listSavedVideos();
        for (int i = 0; i < tempList.size(); i++) {
            if (file.equals(tempList.get(i).getName())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * True once any saved entry has exactly this file name; the folder is listed again on every
     * call.
     */
    public boolean hasSavedFile(String file) {
        boolean result = false;
        ArrayList<File> tempList = listSavedFiles(context);
        for (int i = 0; i < tempList.size(); i++) {
            if (file.equals(tempList.get(i).getName())) {
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * Deletes the named file from the saved folder; if it does not exist, nothing is posted, shown
     * or counted.
     */
    public void deleteFile(String fileName, MediaType mediaType) {
        File targetFile = new File(rootPath + context.getString(R.string.app_name) + "/", fileName);
        if (targetFile.exists()) {
            targetFile.delete();

            // UpdateSavedListEvent makes SavedFragment reload, and the typed event lets image or
            // video views redraw.
            SDApp.eventBus.post(new BusEvents.UpdateSavedListEvent());
            if (mediaType == MediaType.IMAGE) SDApp.eventBus.post(new BusEvents.ImageDeletedEvent());
            else SDApp.eventBus.post(new BusEvents.VideoDeletedEvent());

            showToast(context.getString(
                    mediaType == MediaType.IMAGE ?
                            R.string.image_deleted :
                            R.string.video_deleted)
            );

            // Each delete advances the shared action counter, and shouldShowAd receives the new
            // value: a stored 4 is written back as 5, and 5 is passed.
            final int actions = SDApp.instance.getPreferences().getInt(
                    "in_app_actions_count", 0);
            SDApp.getInstance().getPreferences().setInt("in_app_actions_count", actions + 1);

            boolean showAd = SDApp.getInstance().getAdManager()
                    .shouldShowAd(SDApp.getInstance().getPreferences().getInt(
                    "in_app_actions_count", 0));
            if (showAd) {
                showInterstitialAd();
            }
        }
    }

    /**
     * With inJustDecodeBounds set, BitmapFactory reads only the header and returns no bitmap. It
     * leaves outWidth and outHeight at -1 when the file cannot be decoded, and that is what marks
     * a non-image.
     */
    public boolean isImageFile(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outWidth != -1 && options.outHeight != -1;
    }

    /**
     * Copies a status file into the saved folder, then counts the action for ads. copyFile logs
     * failures instead of throwing, so the counter advances even when nothing was copied.
     */
    public void saveFile(Context context, String fileName, MediaType type) {
        File fileFolder = new File(rootPath, context.getString(R.string.app_name));
        if (!fileFolder.exists()) fileFolder.mkdirs();
        copyFile(context, statusPath, fileName, rootPath + context.getString(R.string.app_name) + "/", type);

        final int actions = SDApp.instance.getPreferences().getInt(
                "in_app_actions_count", 0);
        SDApp.getInstance().getPreferences().setInt("in_app_actions_count", actions + 1);

        boolean showAd = SDApp.getInstance().getAdManager()
                .shouldShowAd(SDApp.getInstance().getPreferences().getInt(
                        "in_app_actions_count", 0));
        if (showAd) {
            showInterstitialAd();
        }
    }

    /**
     * Shows the main interstitial only once it has finished loading; otherwise the call does
     * nothing.
     */
    private void showInterstitialAd() {
        boolean adLoaded = SDApp.getInstance()
                .getAdManager()
                .getMainInterstitial()
                .isLoaded();
        if (adLoaded) {
            SDApp.getInstance().getAdManager().getMainInterstitial().show();
        }
    }


    /**
     * Streams inputPath+inputFile to outputPath+inputFile in 1024-byte chunks. Paths are joined by
     * plain concatenation, so both directories must end with a separator. Events, the gallery
     * entry and the toast follow only after the copy completes. Any exception, including an
     * IOException from addVideoToGallery, is logged and skips the remaining steps.
     */
    private void copyFile(Context context, String inputPath, String inputFile, String outputPath, MediaType mediaType) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dir = new File(outputPath);
            if (!dir.exists()) dir.mkdirs();
            in = new FileInputStream(inputPath + inputFile);
            out = new FileOutputStream(outputPath + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != - 1) {
                out.write(buffer, 0, read);
            }

            // Closed here once copying succeeds; the finally block closes the streams again on
            // every path, which covers exits by exception.
            in.close();
            out.flush();
            out.close();
            SDApp.eventBus.post(new BusEvents.UpdateSavedListEvent());
            SDApp.eventBus.post(mediaType == MediaType.IMAGE ? new BusEvents.ImageSavedEvent() : new BusEvents.VideoSavedEvent());

            if (mediaType == MediaType.IMAGE) addImageToGallery(outputPath + inputFile);
            else addVideoToGallery(outputPath + inputFile);

            showToast(context.getString(
                    mediaType == MediaType.IMAGE ?
                            R.string.image_saved_to_gallery :
                            R.string.video_saved_to_gallery));

        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }

    }


    /**
     * Registers the new copy with the MediaStore images table by its path, using the current time
     * as the date taken.
     */
    private void addImageToGallery(final String filePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        values.put(MediaStore.MediaColumns.DATA, filePath);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Reads the clip's duration before inserting it into the video table; a duration that cannot
     * be read is stored as null.
     */
    private void addVideoToGallery(final String filePath) throws IOException {

        //get the duration of the video
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(context, Uri.fromFile(new File(filePath)));
        String timeString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        retriever.release();
        // Example: a metadata string of "15000" becomes 15000 milliseconds.
        Long durationInMillis = timeString != null ? Long.parseLong(timeString) : null;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "video/*");
        values.put(MediaStore.Video.VideoColumns.DURATION, durationInMillis);
        values.put(MediaStore.MediaColumns.DATA, filePath);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }


    /**
     * Uses the Context from the constructor, not the one passed to saveFile.
     */
    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

}
