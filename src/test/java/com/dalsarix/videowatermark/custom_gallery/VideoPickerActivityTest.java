/*
 * Seeds DCIM/Camera with two videos and a photo, then checks the picker's flow. The folder list
 * should hold a single entry whose items are the videos' Uris, newest first. Opening that folder
 * fills a grid, and tapping a video starts TemplatesActivity with that video's path. Back then
 * returns to the folder list. makeVideo and waitFor come from SelectVideoActivityTest.
 */
package com.dalsarix.videowatermark.custom_gallery;

import static com.dalsarix.videowatermark.video_picker.SelectVideoActivityTest.makeVideo;
import static com.dalsarix.videowatermark.video_picker.SelectVideoActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.main.TemplatesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPickerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsAFoldersVideosNewestFirstAndOpensTemplatesForATappedOne() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File older = makeVideo(camera, "older.mp4", true);
        File newer = makeVideo(camera, "newer.mp4", true);
        // Explicit timestamps make the order deterministic: newer (2,000,000 ms) sorts ahead of
        // older (1,000,000 ms).
        older.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);
        // A non-video file in the same folder must not be counted. The folder still lists exactly
        // two items.
        new File(camera, "photo.jpg").createNewFile();
        VideoPickerActivity activity = Robolectric.buildActivity(VideoPickerActivity.class).setup().get();

        ListView folders = activity.findViewById(R.id.folder_grid);
        // The adapter is attached asynchronously, so the test polls for it rather than reading it
        // at once.
        waitFor(() -> folders.getAdapter() != null);
        assertEquals(1, folders.getAdapter().getCount());
        // Each folder entry is the list of its video Uris.
        List<Uri> videos = (List<Uri>) folders.getAdapter().getItem(0);
        assertEquals(Arrays.asList(Uri.fromFile(newer), Uri.fromFile(older)), videos);

        // This opens folder 0. Passing a null view works here because the test only relies on
        // position and id.
        folders.performItemClick(null, 0, 0);
        RecyclerView grid = activity.findViewById(R.id.gallery_grid);
        // The grid fills asynchronously, so the test waits until both videos are bound as
        // children.
        waitFor(() -> grid.getChildCount() == 2);
        // With newest-first order, child 1 is the older video. The next assertion therefore
        // expects older's path.
        grid.getChildAt(1).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TemplatesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(older.getPath(), next.getStringExtra("path"));

        // Back from the video grid should show the folder list again rather than leave it hidden.
        activity.onBackPressed();
        assertEquals(android.view.View.VISIBLE, folders.getVisibility());
    }
}
