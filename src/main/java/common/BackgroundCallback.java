/*
 * Callback contract with two methods that take identical parameters. Beyond drawableId, type and
 * unlocked, the remaining values carry whatever the picker passes.
 */
package common;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Implemented by the poster editor: the background and texture grids report the chosen item
 * (a drawable id from AppResources) with its type ("Background" or "Texture"); unlocked is true
 * when a locked item was opened through premium or a reward.
 */
public interface BackgroundCallback {

    void onItemSelected(Integer drawableId, String type, String path, Bitmap bitmap, Uri uri, String color,
                        int position, String name, String videoMode, boolean unlocked);

    void onBackgroundSelected(Integer drawableId, String type, String path, Bitmap bitmap, Uri uri, String color,
                              int position, String name, String videoMode, boolean unlocked);
}
