/*
 * Static file helpers for the app's media. Saving compresses a bitmap to a file and asks the media
 * scanner to index it; listing returns file Uris sorted newest first. Deleting tries the file
 * first, then its MediaStore entry, and on Android 10+ may wait for the user's consent. A pending
 * delete lives in static fields between deleteFile and handleActivityResult, so the host activity
 * must forward its results to handleActivityResult, and only one delete can wait at a time.
 */
package utils;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import common.AppResources;
import logging.ErrorLogger;
import storage.FileDeleteListener;

/**
 * Saves, lists and deletes the media files the app writes.
 */
public class ImageSaver {

    public enum SortOrder { DATE_DESC }

    public enum MediaType { IMAGE, VIDEO }

    /**
     * saveImage into the folder of the app's own files; returns
     * the file's absolute path.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name, String folder, ErrorLogger logger)
            throws IOException {
        // Writes under the app-private files folder, not the public output directory; saveImage
        // creates the folder if it is missing.
        Uri uri = saveImage(context, bitmap, name, new File(context.getFilesDir(), folder), logger).uri;
        if (uri == null) {
            // saveImage reports failure as a null Uri, which becomes an exception here, so callers
            // get either a path or an error.
            throw new IOException("Cannot write " + name);
        }
        // The path of a file Uri is the absolute path of the written file.
        return uri.getPath();
    }

    /**
     * The consent Intent is sent with this code, and handleActivityResult acts only on it.
     */
    private static final int DELETE_REQUEST = 4107;

    /** A delete waiting for the user's consent: finished in handleActivityResult. */
    private static ContentResolver pendingResolver;
    /**
     * Set only when a consent Intent has been launched; pendingListener also serves as the flag
     * that a delete is waiting.
     */
    private static Uri pendingUri;
    private static FileDeleteListener pendingListener;

    /**
     * Files of the folder (under the output directory) ending in one of the extensions.
     */
    public static List<Uri> getVideos(Context context, String folderName, String[] extensions, SortOrder order, ErrorLogger logger) {
        // The folder name is relative to the public DCIM directory: "VideoWatermark" gives
        // DCIM/VideoWatermark.
        return listFiles(new File(AppResources.getOutputDirectory(), folderName), extensions, logger);
    }

    public static List<Uri> getImages(Context context, String folderPath, String[] extensions, SortOrder order, ErrorLogger logger) {
        // Unlike in getVideos, the folder is a full path and is used as given.
        return listFiles(new File(folderPath), extensions, logger);
    }

    /** File Uris of the matching files, newest first (the only order callers ask for). */
    private static List<Uri> listFiles(File folder, String[] extensions, ErrorLogger logger) {
        List<File> found = new ArrayList<>();
        try {
            // Null when the folder is missing or is not a directory; that case is treated as
            // empty.
            File[] files = folder.listFiles();
            for (File file : files != null ? files : new File[0]) {
                for (String extension : extensions) {
                    // Case-sensitive suffix match with the dot added: "mp4" matches "a.mp4" but
                    // not "a.MP4" or "amp4". The break adds a file only once, even if its
                    // extension is listed twice.
                    if (file.isFile() && file.getName().endsWith("." + extension)) {
                        found.add(file);
                        break;
                    }
                }
            }
            Collections.sort(found, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Comparing b before a gives descending order, newest first.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
        } catch (Exception e) {
            // Files gathered before an error are still returned, possibly unsorted.
            if (logger != null) {
                logger.log(e, "Exception");
            }
        }
        List<Uri> uris = new ArrayList<>();
        for (File file : found) {
            uris.add(Uri.fromFile(file));
        }
        return uris;
    }

    /**
     * Deletes a file or content Uri and reports to the listener. Media the app may not delete by
     * itself (Android 10+) is deleted after the user agrees; handleActivityResult finishes that.
     */
    public static void deleteFile(Activity activity, Uri uri, FileDeleteListener listener, ErrorLogger logger) {
        ContentResolver resolver = activity.getContentResolver();
        // Becomes the MediaStore Uri when the file is removed through the store, so a consent
        // retry deletes that same entry.
        Uri target = uri;
        try {
            boolean deleted;
            if ("file".equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                deleted = file.delete();
                if (deleted) {
                    // Rescanning the removed path lets the MediaStore drop its stale entry.
                    MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
                } else {
                    // A file the app cannot delete directly may still be removable through its
                    // MediaStore entry; an unknown file counts as a failure.
                    target = findMediaUri(resolver, file);
                    deleted = target != null && resolver.delete(target, null, null) > 0;
                }
            } else {
                // Content Uris go straight to the resolver; 0 rows deleted counts as failure.
                deleted = resolver.delete(uri, null, null) > 0;
            }
            if (deleted) {
                listener.onItemDeleted();
            } else {
                listener.showMessage("Could not delete " + uri);
            }
        } catch (SecurityException e) {
            // On Android 10+ the resolver throws RecoverableSecurityException for media another
            // app owns; its user action asks the user to allow the delete.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && e instanceof RecoverableSecurityException) {
                // Saved for handleActivityResult; a second delete started before the result
                // arrives overwrites these fields.
                pendingResolver = resolver;
                pendingUri = target;
                pendingListener = listener;
                try {
                    activity.startIntentSenderForResult(((RecoverableSecurityException) e).getUserAction()
                            .getActionIntent().getIntentSender(), DELETE_REQUEST, null, 0, 0, 0);
                    // The listener is told nothing yet; handleActivityResult reports once the user
                    // answers.
                    return;
                } catch (Exception inner) {
                    // A failed launch is wrapped and then reported below like any other security
                    // error.
                    e = new SecurityException(inner);
                }
            }
            if (logger != null) {
                logger.log(e, "Exception");
            }
            listener.showMessage(e.getMessage());
        } catch (Exception e) {
            if (logger != null) {
                logger.log(e, "Exception");
            }
            listener.showMessage(e.getMessage());
        }
    }

    /** The MediaStore entry of a file, or null when the store does not know it. */
    static Uri findMediaUri(ContentResolver resolver, File file) {
        // The "external" Files table covers images, videos and other files alike.
        Uri files = MediaStore.Files.getContentUri("external");
        // Matches the DATA column against the exact absolute path; query errors propagate to the
        // caller.
        try (Cursor cursor = resolver.query(files, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(files, cursor.getLong(0));
            }
        }
        return null;
    }

    /**
     * Finishes a delete the user was asked to allow: deletes and reports it when allowed.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, ErrorLogger logger) {
        if (requestCode != DELETE_REQUEST || pendingListener == null) {
            return;
        }
        FileDeleteListener listener = pendingListener;
        // Cleared before the delete, so a repeated result for this code does nothing;
        // pendingResolver and pendingUri keep their values.
        pendingListener = null;
        try {
            // A refused request (resultCode not OK) and a delete of 0 rows both give the "Not
            // deleted" message.
            if (resultCode == Activity.RESULT_OK && pendingResolver.delete(pendingUri, null, null) > 0) {
                listener.onItemDeleted();
            } else {
                listener.showMessage("Not deleted " + pendingUri);
            }
        } catch (Exception e) {
            if (logger != null) {
                logger.log(e, "Exception");
            }
            listener.showMessage(e.getMessage());
        }
    }

    /** What saveImage wrote: the file's Uri, or null when the save failed. */
    public static class SavedImage {
        public final Uri uri;

        SavedImage(Uri uri) {
            this.uri = uri;
        }
    }

    /**
     * Writes the bitmap into the folder under the name, as PNG for a ".png" name, else JPEG.
     */
    public static SavedImage saveImage(Context context, Bitmap bitmap, String name, File folder, ErrorLogger logger) {
        File file = new File(folder, name);
        // Its result is ignored; if the folder still does not exist, opening the stream throws and
        // the failure is logged.
        folder.mkdirs();
        // An existing file with this name is overwritten.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Case-insensitive, so "a.PNG" is saved as PNG; any other name, including ".jpg" or no
            // extension, becomes JPEG.
            boolean png = name.toLowerCase().endsWith(".png");
            // Quality 100 only affects JPEG, since PNG is lossless; if compress returns false, the
            // code falls through to the null result.
            if (bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out)) {
                // Lets the MediaStore index the new file; the scan runs asynchronously after this
                // returns.
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
                return new SavedImage(Uri.fromFile(file));
            }
        } catch (Exception e) {
            if (logger != null) {
                logger.log(e, "Exception");
            }
        }
        return new SavedImage(null);
    }

    /** A new empty file in the app's cache folder, its name starting with the prefix. */
    public static File createTempFile(Context context, String prefix, ErrorLogger logger) throws IOException {
        // File.createTempFile needs a prefix of at least three characters, and with a null suffix
        // the name ends in ".tmp".
        return File.createTempFile(prefix, null, context.getCacheDir());
    }
}
