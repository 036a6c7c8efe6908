package com.dalsarix.videowatermark.scale;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

/**
 * Decodes a whole image in one call, unlike ImageRegionDecoder, which decodes tiles of it.
 */
public interface ImageDecoder {
    /**
     * Decode a bitmap. The source (uri) can be interpreted in any way the implementing class likes.
     * @param context the context.
     * @param uri the uri of the required image.
     * @return the decoded bitmap.
     */
    Bitmap decode(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;
}
