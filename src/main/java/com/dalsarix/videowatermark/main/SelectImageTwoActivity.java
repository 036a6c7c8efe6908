/*
 * Screen that shows the image-pick fragment and passes results back to its caller. A camera photo
 * that arrives with BitmapLoader.CAPTURE_REQUEST is put into the static selectedBitmap and sent on
 * to CropActivityTwo with the extra value "image". When that crop returns OK, this screen finishes
 * with RESULT_OK. Cancelled results are ignored and the screen stays open.
 */
package com.dalsarix.videowatermark.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsarix.videowatermark.R;

import app.background.ImagePickFragment;
import utils.BitmapLoader;

/**
 * Hosts ImagePickFragment. The picked (then cropped) image is handed on in selectedBitmap; a
 * camera photo comes back here and goes through the crop like a gallery pick.
 */
public class SelectImageTwoActivity extends AppCompatActivity {

    /**
     * Public and static, so it outlives this activity instance and any screen can read or replace
     * it without an Intent; here it is set from the camera's "data" extra.
     */
    public static Bitmap selectedBitmap;
    /**
     * Kept distinct from BitmapLoader.CAPTURE_REQUEST (908), so onActivityResult can tell the
     * crop's return from the camera's.
     */
    private static final int CROP_REQUEST = 909;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image_two);
        // Added only on a fresh start; after a recreate the fragment manager restores the fragment
        // itself, and replacing it again would throw away its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.image_pick_container, new ImagePickFragment()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or crop ends here, leaving the picker on screen.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The instanceof check also rejects a missing or non-Bitmap extra; without EXTRA_OUTPUT
        // the camera returns only a small thumbnail here.
        if (requestCode == BitmapLoader.CAPTURE_REQUEST && data != null && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            selectedBitmap = (Bitmap) data.getExtras().get("data");
            startActivityForResult(new Intent(this, CropActivityTwo.class).putExtra("value", "image"), CROP_REQUEST);
        } else if (requestCode == CROP_REQUEST) {
            // Only the "profile" marker travels in the Intent; the bitmap itself stays in
            // selectedBitmap.
            setResult(RESULT_OK, new Intent().putExtra("profile", "no"));
            finish();
        }
    }
}
