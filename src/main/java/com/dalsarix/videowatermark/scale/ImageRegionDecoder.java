package com.dalsarix.videowatermark.scale;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;

/**
 * Tile decoder lifecycle: init must succeed before decodeRegion is used. isReady reports that
 * state, and recycle ends use of the decoder.
 */
public interface ImageRegionDecoder {
    /**
     * Initialise the decoder. The source (uri) can be interpreted in any way the implementing class
     * likes.
     * @param context a context for creating resources.
     * @param uri the uri of the required image.
     * @return the dimensions of the image.
     */
    Point init(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;

    /**
     * Decode a region of the image with the given sample size.
     * @param sRect the region to be loaded.
     * @param sampleSize the sample size to load the region at.
     * @return the decoded bitmap.
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * Checks whether the decoder has been initialised.
     * @return a boolean value indicating whether the decoder has been initialised.
     */
    boolean isReady();

    /**
     * Called once the decoder is no longer needed.
     */
    void recycle();
}
