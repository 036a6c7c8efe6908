/*
 * Static helpers around media Uris; each takes an optional ErrorLogger, which receives any caught
 * exception when it is not null. Decoding runs in two steps: loadBitmap reads only the image
 * bounds to work out a scale factor, then decodeBitmap decodes and scales. getRealPath builds on
 * getPath and falls back to ImageUtils when the store's path is missing or unreadable. share and
 * capture start other activities, and the camera's result comes back under CAPTURE_REQUEST.
 */
package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalsarix.videowatermark.utility.ImageUtils;

import java.io.File;
import java.io.InputStream;

import template.TemplateEventListener;
import logging.ErrorLogger;

/**
 * Loads, decodes, shares and resolves images and media Uris for the screens.
 */
public class BitmapLoader {

    /**
     * Opens the system share chooser for the media. A file the MediaStore knows is shared by its
     * content Uri; non-premium shares carry the store text.
     */
    public static void share(Activity activity, Uri uri, String appName, String playText, boolean isPremium,
                             ImageSaver.MediaType type, ErrorLogger logger) {
        try {
            // Only file Uris are looked up. A file the MediaStore knows goes out as a content Uri
            // that receiving apps can open; other Uris, and unknown files, go out unchanged.
            Uri media = "file".equals(uri.getScheme())
                    ? ImageSaver.findMediaUri(activity.getContentResolver(), new File(uri.getPath())) : null;
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType(type == ImageSaver.MediaType.IMAGE ? "image/*" : "video/*");
            send.putExtra(Intent.EXTRA_STREAM, media != null ? media : uri);
            send.putExtra(Intent.EXTRA_SUBJECT, appName);
            if (!isPremium) {
                send.putExtra(Intent.EXTRA_TEXT, playText);
            }
            // Lets the receiving app read the shared Uri without holding its own storage
            // permission.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(send, appName));
        } catch (Exception e) {
            if (logger != null) {
                logger.log(e, "Exception");
            }
        }
    }

    /**
     * Hands the image of a completed gallery pick (request 907) to the listener.
     */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                            TemplateEventListener listener, ErrorLogger logger) {
        // Other request codes, cancelled picks and results without data are ignored silently.
        if (requestCode == 907 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            listener.onVideoPicked(data.getData());
        }
    }

    /**
     * Shows the text in a dialog with an OK button.
     */
    public static void showInformation(Activity activity, String text, ErrorLogger logger) {
        try {
            // The button has a null listener, so OK only dismisses the dialog; a failure to show,
            // such as on a finishing activity, is logged.
            new AlertDialog.Builder(activity).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
        } catch (Exception e) {
            if (logger != null) {
                logger.log(e, "Exception");
            }
        }
    }

    /**
     * decodeBitmap, scaled down to fit inside maxWidth x maxHeight.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, float maxWidth, float maxHeight, ErrorLogger logger) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Bounds only: BitmapFactory fills outWidth and outHeight without allocating pixels, and
        // the stream is closed afterwards, so decodeBitmap reopens the Uri.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (Exception e) {
            if (logger != null) {
                logger.log(e, "Exception");
            }
            return null;
        }
        // Capped at 1, so small images are never enlarged. For 4000 x 3000 into 1000 x 1000, the
        // factor is min(0.25, 0.33) = 0.25, giving 1000 x 750.
        float scale = Math.min(1f, Math.min(maxWidth / bounds.outWidth, maxHeight / bounds.outHeight));
        return decodeBitmap(context, uri, scale, logger);
    }

    /** Request code of capture(); the camera's result goes to the activity that called it. */
    public static final int CAPTURE_REQUEST = 908;

    /**
     * Decodes the image at the Uri, scaled by the factor; null when it can't be read.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri, float scale, ErrorLogger logger) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Decodes at full size before scaling, so a large image can raise the OutOfMemoryError
            // caught below, which then gives null.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // A factor of exactly 1 returns the decoded bitmap as it is, with no copy.
            if (bitmap == null || scale == 1f) {
                return bitmap;
            }
            // Each side is truncated and kept at 1 pixel or more: 1001 x 3 at 0.25 gives 250 x 1.
            // Filtering is on for smoother downscaling.
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        } catch (Exception | OutOfMemoryError e) {
            if (logger != null) {
                logger.log(e, "Exception");
            }
            return null;
        }
    }

    /**
     * Opens the camera; the photo comes back to the activity's onActivityResult with
     * CAPTURE_REQUEST, as the "data" Bitmap extra.
     */
    public static void capture(Activity activity, ErrorLogger logger) {
        try {
            // With no camera app installed, this throws; the error is logged and nothing opens.
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE_REQUEST);
        } catch (Exception e) {
            if (logger != null) {
                logger.log(e, "Exception");
            }
        }
    }

    /**
     * The MIME type the content resolver gives for the Uri, or null.
     */
    public static String getImageType(Context context, Uri uri, ErrorLogger logger) {
        try {
            // getType itself returns null for a type the provider does not report.
            return context.getContentResolver().getType(uri);
        } catch (Exception e) {
            if (logger != null) {
                logger.log(e, "Exception");
            }
            return null;
        }
    }

    /**
     * The file path behind a media Uri: a file Uri's own path, or the MediaStore's DATA column of a
     * content Uri; null when it cannot be resolved.
     */
    public static String getPath(Context context, Uri uri, ErrorLogger logger) {
        // A null Uri gives null, and a file Uri needs no query.
        if (uri == null || "file".equals(uri.getScheme())) {
            return uri == null ? null : uri.getPath();
        }
        // try-with-resources accepts a null cursor, so a provider that returns none falls through
        // to the null result with no close error.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Only the first row's DATA column is read; any error from the provider is logged and
            // gives null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            if (logger != null) {
                logger.log(e, "Exception");
            }
            return null;
        }
    }

    /**
     * A readable file path for a file or content Uri: the file's own path, the MediaStore's data
     * column when that file can be read, else a copy in the cache; null when nothing can be read.
     */
    public static String getRealPath(Context context, Uri uri, ErrorLogger logger) {
        // A Uri with no scheme is taken as a plain file path.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = getPath(context, uri, logger);
        // The store's recorded path is used only when this app can read it.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        // The empty lambda ignores progress reports; the result is whatever ImageUtils returns,
        // which may be null.
        return ImageUtils.getPathFromInputStreamUri(context, uri, progress -> { });
    }
}
