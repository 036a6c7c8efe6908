/*
 * Robolectric tests for the SavedVideos screen. ffmpeg writes small real media files into the
 * app's output directory so that the screen's own folder scan finds them. Each helper that makes a
 * video also runs ffprobe and, for files with a picture track, registers that fact with the shadow
 * metadata retriever, because Robolectric decodes nothing itself. A test creates its files first,
 * then opens the activity, then drives the list through its view holders and reads the Intent that
 * each tap started.
 */
package com.dalsarix.videowatermark.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsarix.videowatermark.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.AppResources;

@RunWith(RobolectricTestRunner.class)
public class SavedVideosTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by makeFolder before each test; video() writes into it, so that setup must have run
     * first.
     */
    private File videoFolder;

    /** Runs ffmpeg on a lavfi source to make a small real media file. */
    static File ffmpeg(File out, String source, String... options) throws Exception {
        // -y overwrites a file left by an earlier run, and -v error keeps ffmpeg quiet unless it
        // fails; the caller's options go after the lavfi input, and the output path is added last,
        // where ffmpeg expects it.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", source));
        command.addAll(Arrays.asList(options));
        command.add(out.getAbsolutePath());
        Process process = new ProcessBuilder(command).inheritIO().start();
        // A nonzero exit fails the test here, rather than leaving a missing or partial file for
        // later asserts to trip over.
        assertEquals(0, process.waitFor());
        return out;
    }

    /** Tells the shadow retriever what ffprobe finds in the file: "yes" when it has a video stream. */
    private void probe(File file) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v",
                "-show_entries", "stream=codec_type", "-of", "csv=p=0", file.getAbsolutePath()).start();
        // With -select_streams v and csv=p=0, ffprobe prints one codec_type line per video stream,
        // so an audio-only file gives empty output after trim().
        String streams = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        if (!streams.isEmpty()) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(file)),
                    MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        }
    }

    private File video(String name, long modified) throws Exception {
        // One second of a 64x48 test pattern at 5 fps keeps the file tiny while still being a real
        // mp4 with a picture track.
        File file = ffmpeg(new File(videoFolder, name), "testsrc=size=64x48:rate=5", "-t", "1", "-pix_fmt", "yuv420p");
        // The screen orders its list by this timestamp, so the test stops here if the time could
        // not be set.
        assertTrue(file.setLastModified(modified));
        probe(file);
        return file;
    }

    @Before
    public void makeFolder() {
        // This is the folder the video tab lists; the PNG in the first test goes one level up,
        // directly into the output directory.
        videoFolder = new File(AppResources.getOutputDirectory(), "VideoWatermark");
        assertTrue(videoFolder.isDirectory() || videoFolder.mkdirs());
    }

    private SavedVideos open() {
        SavedVideos activity = Robolectric.buildActivity(SavedVideos.class).setup().get();
        // Draining the main looper lets the work posted during setup, such as filling the list,
        // finish before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private RecyclerView list(SavedVideos activity) {
        // Idled again so that changes made by a click, such as a tab switch or a deletion, reach
        // the RecyclerView before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.videos_list);
    }

    private View item(SavedVideos activity, int position) {
        // findViewHolderForAdapterPosition gives null for a row with no laid-out holder, so
        // callers only ask for rows that are on screen.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent tap(SavedVideos activity, int position) {
        item(activity, position).performClick();
        // This is null when the tap started no activity, which the no-video-track test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsVideosNewestFirstAndImagesOnTheirTab() throws Exception {
        // Truncated to whole seconds so the times survive filesystems that keep only one-second
        // precision; for example, 1234567 ms becomes 1234000 ms.
        long now = System.currentTimeMillis() / 1000 * 1000;
        File older = video("video_watermark1.mp4", now - 60_000);
        File newer = video("video_watermark2.mp4", now);
        // A non-media file in the same folder; it must not be listed, which is why the expected
        // count is 2.
        assertTrue(new File(videoFolder, "notes.txt").createNewFile());
        File png = ffmpeg(new File(AppResources.getOutputDirectory().getPath(), "Watermark_1.png"),
                "color=c=red:s=16x16", "-frames:v", "1");

        SavedVideos activity = open();
        // The newest file comes first, so position 0 must be the newer file and position 1 the
        // older one.
        assertEquals(2, list(activity).getAdapter().getItemCount());
        Intent first = tap(activity, 0);
        assertEquals(ShareActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(Uri.fromFile(newer), first.getData());
        assertEquals("saved", first.getStringExtra("WhichActivity"));
        assertFalse(first.getBooleanExtra("isImage", true));
        assertEquals(Uri.fromFile(older), tap(activity, 1).getData());

        // After the tab switch the same list is refilled with images only, so it counts just the
        // PNG.
        activity.findViewById(R.id.videos_imagestab).performClick();
        assertEquals(1, list(activity).getAdapter().getItemCount());
        Intent image = tap(activity, 0);
        assertEquals(Uri.fromFile(png), image.getData());
        assertTrue(image.getBooleanExtra("isImage", false));
    }

    @Test
    public void emptyFolderShowsTheEmptyText() {
        SavedVideos activity = open();
        TextView empty = activity.findViewById(R.id.videos_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.no_saved_videos), empty.getText().toString());
        activity.findViewById(R.id.videos_imagestab).performClick();
        assertEquals(app.getString(R.string.no_saved_images), empty.getText().toString());
    }

    @Test
    public void deleteAsksThenDeletesTheFileAndDropsItFromTheList() throws Exception {
        // The second file has the later time, so, with newest first, it sits at position 0 and is
        // the one that gets deleted.
        File kept = video("video_watermark1.mp4", 1_000_000_000_000L);
        File doomed = video("video_watermark2.mp4", 2_000_000_000_000L);
        SavedVideos activity = open();

        item(activity, 0).findViewById(R.id.saved_item_options).performClick();
        // Delete in the options dialog does not remove the file; it opens a confirmation dialog,
        // which is checked before anything is gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.video_options_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(doomed.exists());
        confirm.findViewById(R.id.deleteok).performClick();

        assertFalse(doomed.exists());
        assertTrue(kept.exists());
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals(Uri.fromFile(kept), tap(activity, 0).getData());
    }

    @Test
    public void fileWithNoVideoTrackShowsItCannotBePlayed() throws Exception {
        // An audio-only file with a video name; probe adds no has-video entry for it, so the
        // screen must treat it as unplayable.
        File audio = ffmpeg(new File(videoFolder, "video_watermark3.mp4"), "sine=duration=1", "-c:a", "aac");
        probe(audio);
        SavedVideos activity = open();

        assertNull(tap(activity, 0));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.glerror);
        assertEquals(app.getString(R.string.video_can_not_be_played), message.getText().toString());
    }
}
