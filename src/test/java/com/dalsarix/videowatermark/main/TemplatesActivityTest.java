/*
 * Creates TemplatesActivity with a video path and checks how it reacts to results. The tests call
 * onActivityResult directly with request codes 907, 1124 and 1125. Code 907 (a picked image) and
 * code 1125 (a returned template id) both start AddWatermarkVideo with the video path. Code 1124,
 * when the shared isChanged flag is set, replaces the pager adapter and its fragments.
 */
package com.dalsarix.videowatermark.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;


import com.dalsarix.videowatermark.video.AddWatermarkVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import adapter.TemplatePagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class TemplatesActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private TemplatesActivity activity;

    @Before
    public void setUp() {
        // AsyncTasks run inline on the calling thread, so template loading finishes during setup
        // instead of in the background.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Intent intent = new Intent(context, TemplatesActivity.class).putExtra("path", "/sdcard/Movies/in.mp4");
        activity = Robolectric.buildActivity(TemplatesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPickedImageOpensTheEditorWithNoTemplate() {
        Uri image = Uri.parse("content://media/external/images/media/7");
        // A picked image means no template. The editor gets templateId -1, the image Uri as its
        // data, and the path from the launching intent.
        activity.onActivityResult(907, Activity.RESULT_OK, new Intent().setData(image));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddWatermarkVideo.class.getName(), intent.getComponent().getClassName());
        assertEquals(-1, intent.getIntExtra("templateId", 0));
        assertEquals(image, intent.getData());
        assertEquals("/sdcard/Movies/in.mp4", intent.getStringExtra("videoPath"));
    }

    @Test
    public void result1124WithIsChangedRebuildsThePages() {
        TemplatePagerAdapter oldAdapter = activity.pagerAdapter;
        // Pages are found by the tag "template_page:" plus their index. Page 0 must exist before
        // the rebuild.
        Fragment oldPage = activity.getFragmentManager().findFragmentByTag("template_page:0");
        assertNotNull(oldPage);
        // commit() writes synchronously, so the flag is set before the result is handled.
        activity.prefs.edit().putBoolean("isChanged", true).commit();

        activity.onActivityResult(1124, Activity.RESULT_OK, null);
        // Idling runs the fragment transactions that swap the old pages for new ones.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotSame(oldAdapter, activity.pagerAdapter);
        assertEquals(activity.pagerAdapter, activity.viewPager.getAdapter());
        Fragment newPage = activity.getFragmentManager().findFragmentByTag("template_page:0");
        assertNotNull(newPage);
        assertNotSame(oldPage, newPage);
        assertFalse(oldPage.isAdded());
        // The rebuild resets isChanged to false. The default of true makes a missing key fail too.
        assertFalse(activity.prefs.getBoolean("isChanged", true));
    }

    @Test
    public void result1125OpensTheEditorWithTheReturnedTemplate() {
        activity.onActivityResult(1125, Activity.RESULT_OK,
                new Intent().putExtra("templateId", 12).putExtra("videoPath", "/sdcard/Movies/other.mp4"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddWatermarkVideo.class.getName(), intent.getComponent().getClassName());
        assertEquals(12, intent.getIntExtra("templateId", 0));
        // The videoPath from the result (other.mp4) is used instead of the path the activity was
        // launched with (in.mp4).
        assertEquals("/sdcard/Movies/other.mp4", intent.getStringExtra("videoPath"));
    }
}
