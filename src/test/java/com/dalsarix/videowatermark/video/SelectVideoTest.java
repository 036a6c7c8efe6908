/*
 * Robolectric test for the SelectVideo grid, which is fed by a test ContentProvider registered
 * under the MediaStore authority. The test makes real clips through the picker test's makeVideo,
 * lists their paths alongside a non-video file, and then checks three things: only the clips with
 * a picture appear, each cell is square, and a tap opens TemplatesActivity with the tapped file's
 * path.
 */
package com.dalsarix.videowatermark.video;

import static com.dalsarix.videowatermark.video_picker.SelectVideoActivityTest.makeVideo;
import static com.dalsarix.videowatermark.video_picker.SelectVideoActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.main.TemplatesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SelectVideoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Static because Robolectric creates the provider itself and gives no way to pass it data; the
     * test must set this before registering the provider.
     */
    private static String[] paths;

    /** The device's MediaStore (Robolectric has none): one row per file path, as given. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        /**
         * Only queries are served; the type lookup, insert, delete and update do nothing and
         * return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void listsTheVideosWithAPictureAndOpensTemplatesForATappedOne() throws Exception {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File first = makeVideo(movies, "first.mp4", true);
        File sound = makeVideo(movies, "sound.mp4", false);
        File second = makeVideo(movies, "second.mov", true);
        // Four rows: two clips with a picture, one with sound only, and a text file that was never
        // created.
        paths = new String[]{first.getPath(), sound.getPath(), second.getPath(), movies + "/notes.txt"};
        // Registering under MediaStore.AUTHORITY routes the activity's MediaStore queries to
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        SelectVideo activity = Robolectric.buildActivity(SelectVideo.class).setup().get();

        GridView grid = activity.findViewById(R.id.gallery_grid);
        waitFor(() -> grid.getAdapter() != null);
        // The count of 2 is first.mp4 and second.mov; the sound-only clip has no has-video entry,
        // and notes.txt is not a video.
        assertEquals(2, grid.getAdapter().getCount());
        // Each cell is square, and its thumbnail fills it inside the padding.
        waitFor(() -> grid.getChildCount() == 2);
        View cell = grid.getChildAt(0);
        View thumbnail = cell.findViewById(R.id.thumbnail_image);
        assertEquals(cell.getWidth(), cell.getHeight());
        assertEquals(cell.getHeight() - cell.getPaddingTop() - cell.getPaddingBottom(), thumbnail.getHeight());

        // The view argument is null, so the click is resolved by position alone; position 1 is
        // second.mov because the grid keeps the query's order once the sound file is dropped.
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TemplatesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(second.getPath(), next.getStringExtra("path"));
    }
}
