/*
 * Follows an image from PosterActivity's image button through SelectImageTwoActivity into
 * CropActivityTwo and back onto the poster. Each screen is built separately, so results are handed
 * on by hand with receiveResult, in the order the framework would deliver them. The cropped image
 * travels in the static SelectImageTwoActivity.selectedBitmap. The crop screen fills it, and the
 * poster takes it and clears it. tearDown resets it so one test's leftover bitmap cannot reach the
 * next.
 */
package com.dalsarix.videowatermark.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.dalsarix.videowatermark.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import utils.BitmapLoader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectImageTwoActivityTest {

    @After
    public void tearDown() {
        // The static field outlives each activity, so it is cleared after every test.
        SelectImageTwoActivity.selectedBitmap = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SelectImageTwoActivity openPicker(Intent intent) {
        SelectImageTwoActivity picker = Robolectric.buildActivity(SelectImageTwoActivity.class, intent).setup().get();
        idle();
        return picker;
    }

    /** Picks the file through the gallery button (image permission granted). */
    private static void pickFromGallery(SelectImageTwoActivity picker, File file) {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission already granted, the button goes straight to the content picker
        // rather than asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        picker.findViewById(R.id.button_gallery).performClick();
        idle();
        Intent getContent = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        // The chosen file comes back as a file Uri in the result's data.
        shadowOf(picker).receiveResult(getContent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /**
     * A null bitmap writes plain text instead of PNG data. This gives the picker a file it cannot
     * decode as an image.
     */
    private static File file(String name, Bitmap bitmap) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write("not an image".getBytes());
            }
        }
        return file;
    }

    /**
     * Left half red, right half blue. For a width of 200, x from 0 to 99 is red and x from 100 to
     * 199 is blue.
     */
    private static Bitmap halves(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int y = 0; y < height; y++) {
            for (int x = width / 2; x < width; x++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        return bitmap;
    }

    private static CropActivityTwo openCrop(SelectImageTwoActivity picker, ShadowActivity.IntentForResult started) {
        assertEquals(CropActivityTwo.class.getName(), started.intent.getComponent().getClassName());
        // The picker sends "image" as the value extra when it starts the crop screen.
        assertEquals("image", started.intent.getStringExtra("value"));
        CropActivityTwo crop = Robolectric.buildActivity(CropActivityTwo.class, started.intent).setup().get();
        idle();
        return crop;
    }

    @Test
    public void pickedImageGoesThroughCropOntoThePoster() throws Exception {
        PosterActivity poster = PosterActivityTest.open(PosterActivityTest.squareTile());
        poster.findViewById(R.id.button_image).performClick();
        Intent select = shadowOf(poster).getNextStartedActivityForResult().intent;
        assertEquals(SelectImageTwoActivity.class.getName(), select.getComponent().getClassName());

        SelectImageTwoActivity picker = openPicker(select);
        Bitmap image = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        // An 800x600 solid green image. Its colour later shows where it landed on the poster.
        pickFromGallery(picker, file("photo.png", image));
        ShadowActivity.IntentForResult cropStart = shadowOf(picker).getNextStartedActivityForResult();
        CropActivityTwo crop = openCrop(picker, cropStart);
        // Clicking done with the frame untouched stores the crop and sets RESULT_OK.
        crop.findViewById(R.id.crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        // The crop result carries no data. The picker learns of the crop only through the static
        // selectedBitmap.
        shadowOf(picker).receiveResult(cropStart.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(picker.isFinishing());
        // "no" matches the profile extra squareTile() sent into PosterActivity.
        assertEquals("no", shadowOf(picker).getResultIntent().getStringExtra("profile"));

        shadowOf(poster).receiveResult(select, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        Bitmap shown = PosterActivityTest.poster(poster);
        // The centre shows the picked image. The transparent corner shows the image did not fill
        // the whole square poster.
        assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(Color.TRANSPARENT, shown.getPixel(2, 2));
        // Once the poster has taken the bitmap, the static field is cleared.
        assertNull(SelectImageTwoActivity.selectedBitmap);
    }

    @Test
    public void nonImageFileShowsToastAndOpensNoCrop() throws Exception {
        SelectImageTwoActivity picker = openPicker(new Intent());
        pickFromGallery(picker, file("notes.txt", null));
        assertEquals(picker.getString(R.string.toast_file_imageorgif), ShadowToast.getTextOfLatestToast());
        // Nothing was started after the toast, so the crop screen never opens.
        assertNull(shadowOf(picker).getNextStartedActivityForResult());
    }

    @Test
    public void cameraPhotoIsCroppedToTheDraggedFrame() {
        SelectImageTwoActivity picker = openPicker(new Intent());
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        picker.findViewById(R.id.button_camera).performClick();
        idle();
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture request uses BitmapLoader's request code, which the picker matches when the
        // result arrives.
        assertEquals(BitmapLoader.CAPTURE_REQUEST, camera.requestCode);

        // The photo comes back the way a camera app returns a thumbnail: as a Bitmap extra named
        // "data".
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", halves(200, 100)));
        idle();
        ShadowActivity.IntentForResult cropStart = shadowOf(picker).getNextStartedActivityForResult();
        CropActivityTwo crop = openCrop(picker, cropStart);

        // Drag the frame's right edge to the middle of the image
        View view = ((FrameLayout) crop.findViewById(R.id.crop_container)).getChildAt(0);
        // The 200x100 image is fitted and centred in the view. Its right edge is therefore at
        // (viewWidth + 200·scale)/2 in view coordinates.
        float scale = Math.min(view.getWidth() / 200f, view.getHeight() / 100f);
        float right = (view.getWidth() + 200 * scale) / 2, middleY = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The touch lands one pixel inside the right edge to grab it. It is then dragged left by
        // 100 image pixels, scaled to the view, which ends at the image's middle.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right - 1, middleY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, right - 100 * scale, middleY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, right - 100 * scale, middleY, 0));
        crop.findViewById(R.id.crop_done).performClick();

        Bitmap cropped = SelectImageTwoActivity.selectedBitmap;
        // The height is untouched at 100. The width should be about 101, with a tolerance of 2 for
        // rounding and the one-pixel grab offset. The pixel 4 in from the new right edge is still
        // in the red half.
        assertEquals(100, cropped.getHeight());
        assertTrue("width " + cropped.getWidth(), Math.abs(cropped.getWidth() - 101) <= 2);
        assertEquals(Color.RED, cropped.getPixel(cropped.getWidth() - 4, 50));
        shadowOf(picker).receiveResult(cropStart.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }
}
