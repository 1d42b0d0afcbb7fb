/*
 * Checks StatusStorage, taken from the app singleton, against files the AppTest helpers write into
 * the status and saved folders. It covers listing by media type with newest first, lookup of saved
 * files by name, and deleting an absent file.
 */
package renlabex.statusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.squareup.otto.Subscribe;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import renlabex.statusdownloader.helper.BusEvents;
import renlabex.statusdownloader.storage.StatusStorage;

public class StatusStorageTest extends AppTest {

    /**
     * Reduces files to bare names so that whole lists can be compared with List.of in their
     * expected order.
     */
    private static List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File file : files) names.add(file.getName());
        return names;
    }

    @Test
    public void statusFilesSplitIntoImagesAndVideosNewestFirst() throws Exception {
        StatusStorage storage = SDApp.getInstance().getStatusStorage();
        assertTrue(storage.listStatusFiles().isEmpty());
        File status = statusFolder();
        image(status, "old.png", 1000);
        image(status, "new.png", 3000);
        video(status, "clip.mp4", 2000);
        // The file given 3000 is expected before the one given 1000, and the video is kept out of
        // the image list.
        assertEquals(List.of("new.png", "old.png"), names(storage.listImages()));
        assertEquals(List.of("clip.mp4"), names(storage.listVideos()));
    }

    @Test
    public void savedFilesAreFoundByName() throws Exception {
        StatusStorage storage = SDApp.getInstance().getStatusStorage();
        image(savedFolder(), "x.png", 1000);
        image(savedFolder(), "y.png", 2000);
        video(savedFolder(), "v.mp4", 3000);
        assertEquals(List.of("v.mp4", "y.png", "x.png"), names(storage.listSavedFiles(app)));
        // Taking only the images from the saved list leaves y.png then x.png, so x.png sits at
        // index 1.
        assertEquals(1, storage.indexOfSavedImage("x.png"));
        // An unknown name is expected to give 0, the same value as the first position.
        assertEquals(0, storage.indexOfSavedImage("missing.png"));
        assertEquals(0, storage.indexOfSavedVideo("v.mp4"));
        assertTrue(storage.hasSavedFile("v.mp4"));
        assertFalse(storage.hasSavedFile("missing.png"));
    }

    @Test
    public void deletingAFileThatIsNotSavedChangesNothing() {
        // A one-element array lets the anonymous subscriber change the count, because a captured
        // local must be effectively final.
        final int[] events = {0};
        SDApp.eventBus.register(new Object() {
            @Subscribe
            public void onUpdate(BusEvents.UpdateSavedListEvent event) {
                events[0]++;
            }
        });
        SDApp.getInstance().getStatusStorage().deleteFile("missing.png", StatusStorage.MediaType.IMAGE);
        // No UpdateSavedListEvent is expected to reach the bus, and the in_app_actions_count
        // preference stays at 0.
        assertEquals(0, events[0]);
        assertEquals(0, SDApp.getInstance().getPreferences().getInt("in_app_actions_count", 0));
    }
}
