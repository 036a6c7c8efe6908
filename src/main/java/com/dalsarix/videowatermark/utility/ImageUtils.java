/*
 * Static bitmap and media helpers: image-type detection, copying a content URI into a temp file
 * while reporting progress, trimming empty borders, filling a view-sized bitmap with a repeated
 * tile, resizing, and reading the window size. Two instance methods drive FFmpeg. loadFFMpegBinary
 * creates or reuses an FFmpeg instance, loads its binary and reports failure to a
 * VideoEncodeService or AddWatermarkVideo context. executeAddWmCommand turns a VideoProperty into
 * an argument array and runs it on a given instance. Errors are mostly logged through ErrorLogger
 * rather than thrown, so callers see null or a failure callback.
 */
package com.dalsarix.videowatermark.utility;

import callback.FFmpegLoadListener;

import command.CommandArgsBuilder;

import utils.ImageSaver;
import utils.BitmapLoader;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.WindowInsets;
import android.webkit.MimeTypeMap;
import android.widget.SeekBar;

import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import com.msl.libffmpeg.ExecuteBinaryResponseHandler;
import com.msl.libffmpeg.FFmpeg;
import com.msl.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.msl.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.dalsarix.videowatermark.main.JniUtils;
import com.dalsarix.videowatermark.video.AddWatermarkVideo;
import com.dalsarix.videowatermark.video.GetVideoProgress;
import com.dalsarix.videowatermark.video.VideoNameAndDurationData;
import com.dalsarix.videowatermark.video_service.VideoEncodeService;
import com.dalsarix.videowatermark.video_service.VideoProperty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import logging.ErrorLogger;

public class ImageUtils  {

    /**
     * When BitmapLoader returns a type, that alone decides the result: true only if it contains
     * "image" ignoring case, e.g. "image/png" gives true and "video/mp4" gives false.
     */
    public static Boolean checkIfImage(Context context, Uri uri){
        String ext = BitmapLoader.getImageType(context,uri,new ErrorLogger());
        if(ext != null){
            ext = ext.toLowerCase();
            return ext.contains("image");
        }

        //try to get extension
        ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString()).toLowerCase();
            // Reached only when no type was returned; the extension taken from the URI's path is
            // accepted if it contains "image", "jpg", "jpeg", "png" or "heic".
            return ext != null && ext.contains("image") || ext.contains("jpg")
                || ext.contains("jpeg") || ext.contains("png") || ext.contains("heic");
    }

    /**
     * Copies the stream into a new temp file in 8 KB chunks and returns it, or returns null
     * without creating a file when the stream is null.
     */
    private static File createTemporalFileFrom(Context context, InputStream inputStream, GetVideoProgress getVideoProgress) throws IOException {
        File targetFile = null;

        if (inputStream != null) {
            int read;
            byte[] buffers = new byte[8192];
            targetFile = ImageSaver.createTempFile(context, "googlevideotemp", new ErrorLogger());

            OutputStream outputStream = new FileOutputStream(targetFile);
            try {
                float remainingFraction;
                // The starting byte count comes from available(), so progress is measured against
                // what the stream reports as readable up front, not a known file length.
                float fileSize = inputStream.available();
                while ((read = inputStream.read(buffers)) != -1) {
                    // After each read, progress is 100 minus the share still available. For
                    // example, 32768 bytes at the start and 24576 left gives 0.75 and reports 25.
                    // If available() was 0 at the start, 0/0 is NaN and the int cast reports 0.
                    remainingFraction = ((inputStream.available() / fileSize));
                    float total = 100 - (remainingFraction * 100);
                    Log.i("available", inputStream.available() + " progress " + total);
                    if(total > 100) total = 100;
                    getVideoProgress.onProgress( (int) total );
                    outputStream.write(buffers, 0, read);
                }

                // Flushing before close makes sure the last chunk reaches the file before the
                // caller uses its path.
                outputStream.flush();
            } finally {
                try {
                    // A failure to close is only logged, so the method still returns the file.
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ErrorLogger.log(e,"Exception");
                }
            }
        }

        return targetFile;
    }

    /**
     * Finds the bounding box of every pixel whose ARGB value is not 0 and returns that region as a
     * new bitmap. For example, on a 10x10 bitmap with content only at (2,3) and (5,7), the box is
     * x 2..5 and y 3..7, giving a 4x5 crop at (2,3).
     */
    public static Bitmap cropBitmapTransparency(Bitmap sourceBitmap) {
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1;
        int maxY = -1;
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        // Reads all pixels into one array in row order, so pixel (x,y) sits at y*width+x; a large
        // bitmap costs width*height ints here.
        int[] pixels = new int[width * height];
        sourceBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                if (pixel != 0) {
                    if (x < minX) {
                        minX = x;
                    }
                    if (x > maxX) {
                        maxX = x;
                    }
                    if (y < minY) {
                        minY = y;
                    }
                    if (y > maxY) {
                        maxY = y;
                    }
                }
            }
        }
        // If no non-zero pixel was found, maxX stays -1 below minX, and the same bitmap instance
        // is returned uncropped.
        if ((maxX < minX) || (maxY < minY)) {
            return sourceBitmap; // Bitmap is entirely transparent

        }
        // The +1 turns inclusive pixel bounds into a width and height.
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }



    /**
     * Get Media Name and Duration if video file
     */


    public static VideoNameAndDurationData getMediaNameAndDurationByUri(Context context, Uri uri){
        // Asks the resolver for only the display name and duration columns of the given URI.
        String[] projection = {
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DURATION,
        };
        Cursor cursor = context.getApplicationContext().getContentResolver()
                .query(uri, projection, null, null,
                        null);
        int nameColumn =  cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
        int durationColumn =  cursor.getColumnIndex(MediaStore.Images.Media.DURATION);
        String name = null;
        long duration = 0;
        try {
            // If several rows come back, the last row's values win. With no rows, the result holds
            // a null name and a duration of 0.
            while (cursor.moveToNext()) {

                 name = cursor.getString(nameColumn);
                 duration = cursor.getLong(durationColumn);
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a column throws.
            cursor.close();
        }
        return new VideoNameAndDurationData(name,duration);
    }

    /**
     * Copies the content behind the URI into a temp file and returns its path. Progress goes to
     * getVideoProgress as the bytes are copied.
     */
    public static String getPathFromInputStreamUri(Context context, Uri uri, GetVideoProgress getVideoProgress) {
        InputStream inputStream = null;
        String filePath = null;

        // Only URIs with an authority are opened; any other URI, or an IOException while copying,
        // makes the method return null.
        if (uri.getAuthority() != null) {
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                File tempFile = createTemporalFileFrom(context, inputStream, getVideoProgress);

                filePath = tempFile.getPath();

            } catch (IOException e) {
                e.printStackTrace();
                ErrorLogger.log(e,"Exception");
            } finally {
                try {
                    // The input stream is closed here while the temp file's output stream is
                    // closed inside createTemporalFileFrom, so both are released on every path.
                    if (inputStream != null)   inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ErrorLogger.log(e,"Exception");
                }
            }
        }

        return filePath;
    }




    /**
     * Fills a viewWidth x viewHeight ARGB_8888 bitmap by repeating a drawable resource from the
     * top-left corner. For example, a 64x64 tile over 200x100 gives three full columns plus a
     * partial fourth, and one full row plus a partial second.
     */
    public static Bitmap getTiledBitmap(Context context, int resDrawableTileable, int viewWidth, int viewHeight) {
        Rect rect;
        Bitmap bitmap;
        BitmapShader bitmapShader;
        Paint p;
        rect = new Rect(0, 0, viewWidth, viewHeight);
        p = new Paint();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inScaled false keeps the resource at its stored pixel size instead of scaling it for
        // screen density, so the tile size does not change between devices.
        opts.inScaled = false;
        bitmap = BitmapFactory.decodeResource(context.getResources(), resDrawableTileable,opts);

        // REPEAT in both axes lets one drawRect over the full rectangle tile the whole output
        // bitmap.
        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        p.setShader(bitmapShader);

        Bitmap retBitmap = Bitmap.createBitmap(viewWidth, viewHeight,Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(retBitmap);

        c.drawRect(rect, p);
        return retBitmap;
    }



    /**
     * Returns the usable window size in pixels, or null if anything throws.
     */
    public static Size getWindowSizeWithoutInset(Activity context){
        try {
            // On VANILLA_ICE_CREAM and later, the window bounds come from WindowMetricsCalculator
            // and the system-bar insets on each side are subtracted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                WindowMetrics windowMetrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(context);
                int width = windowMetrics.getBounds().width();
                int height = windowMetrics.getBounds().height();
                WindowInsets windowInsets = windowMetrics.getWindowInsets().toWindowInsets();
                if (windowInsets != null) {
                    width = width - windowInsets.getInsets(WindowInsets.Type.systemBars()).left - windowInsets.getInsets(WindowInsets.Type.systemBars()).right;
                    height = height - windowInsets.getInsets(WindowInsets.Type.systemBars()).top - windowInsets.getInsets(WindowInsets.Type.systemBars()).bottom;
                } else {
                    // With no insets available the size is reported as 0x0, not the raw bounds.
                    width = 0;
                    height = 0;
                }
                return new Size(width, height);
            }else{
                // Older releases use the default display's metrics, and no insets are subtracted
                // on this path.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int  width = displayMetrics.widthPixels ;
                int height = displayMetrics.heightPixels;
                return new Size(width,height);
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like the resource version, but the tile comes from the bytes JniUtils.decryptResourceJNI
     * returns for resName. It is scaled to a square whose side follows the seek bar.
     */
    public static Bitmap getTiledBitmap(Activity context, String resName, SeekBar seekBar, int viewWidth, int viewHeight) {
        Rect rect;
        Bitmap bitmap;
        BitmapShader bitmapShader;
        Paint p;
        rect = new Rect(0, 0, viewWidth, viewHeight);
        p = new Paint();
        // The side is the progress plus 10, so progress 0 gives 10-pixel tiles and progress 40
        // gives 50-pixel tiles; the tile's aspect ratio is not kept.
        int size = seekBar.getProgress() + 10;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        byte[] bytes = JniUtils.decryptResourceJNI(context,resName);
        bitmap = BitmapFactory.decodeByteArray(bytes,0,bytes.length,opts);
        bitmap = Bitmap.createScaledBitmap(bitmap,size,size,true);

        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        p.setShader(bitmapShader);

        Bitmap retBitmap = Bitmap.createBitmap(viewWidth, viewHeight,Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(retBitmap);

        c.drawRect(rect, p);
        return retBitmap;
    }
    /**
     * When isAsset is true, the resource is decoded with density scaling and then stretched to a
     * quarter of the view in each direction, so exactly 4x4 tiles cover the output. For example, a
     * 400x300 view gets 100x75 tiles.
     */
    public static Bitmap getTiledBitmap(Context context, int resDrawableTileable, int viewWidth, int viewHeight, boolean isAsset) {
        Rect rect;
        Bitmap bitmap;
        BitmapShader bitmapShader;
        Paint p;
        rect = new Rect(0, 0, viewWidth, viewHeight);
        p = new Paint();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = isAsset;
        bitmap = BitmapFactory.decodeResource(context.getResources(), resDrawableTileable,opts);

        if(isAsset){
            // This needs viewWidth and viewHeight of at least 4, since integer division gives 0,
            // and Bitmap.createScaledBitmap rejects a width or height of 0.
            bitmap = Bitmap.createScaledBitmap(bitmap, viewWidth / 4, viewHeight / 4, true);
        }

        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        p.setShader(bitmapShader);

        Bitmap retBitmap = Bitmap.createBitmap(viewWidth, viewHeight,Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(retBitmap);

        c.drawRect(rect, p);
        return retBitmap;
    }

    /**
     * Returns null for a null bitmap. Otherwise the target width and height are elements 0 and 1
     * of the array JniUtils.getResizeDimensJni returns, truncated to int.
     */
    public static Bitmap resizeBitmap(Context context, Bitmap bitmap, int maxWidth, int maxHeight){
        if(bitmap == null) return null;
        float[] dimens = JniUtils.getResizeDimensJni(context,bitmap.getWidth(),bitmap.getHeight(),maxWidth, maxHeight);
        // The filter flag is false, so scaling samples the nearest pixel instead of interpolating.
        bitmap = Bitmap.createScaledBitmap(bitmap,(int) dimens[0], (int)dimens[1],false);
        return bitmap;
    }



    /**
     * Collects every setting from VideoProperty and builds the FFmpeg argument array from them,
     * then runs it asynchronously on the given instance. Results go to the supplied handler.
     */
    public void executeAddWmCommand(Context context, VideoProperty videoProperty, FFmpeg ffmpeg, ExecuteBinaryResponseHandler ffmpegExecuteResponseHandler){
        String inputPath = videoProperty.getInputPath();
        String wmImagePath = videoProperty.getWatermarkImagePath();
        String outputPath = videoProperty.getOutputPath();
        float scaleX = videoProperty.getScaleX();
        float scaleY = videoProperty.getScaleY();
        float watermarkX = videoProperty.getWatermarkX();
        float watermarkY = videoProperty.getWatermarkY();
        float watermarkWidth = videoProperty.getWatermarkWidth();
        float watermarkHeight = videoProperty.getWatermarkHeight();
        int rotation = videoProperty.getRotation();
        int opacity = videoProperty.getOpacity();
        int frameRate = videoProperty.getFrameRate();
        float startTime = videoProperty.getStartTime();
        videoProperty.getDuration();
        int videoWidth = videoProperty.getVideoWidth();
        int cropoffsetX = videoProperty.getCropOffsetX();
        int cropoffsetY = videoProperty.getCropOffsetY();
        float endTime = videoProperty.getEndTime();
        int cropWidth = videoProperty.getCropWidth();
        int cropHeight = videoProperty.getCropHeight();
        int videoHeight = videoProperty.getVideoHeight();
        float playbackSpeed = videoProperty.getPlaybackSpeed();
        String qualityPreset = videoProperty.getQualityPreset();

        // CommandArgsBuilder.build works from the video size, scale, crop and frame count. Its
        // result and the other settings go to JniUtils.getCyberLogJni, whose returned array is
        // what FFmpeg executes.
        final String[] commandArgs = JniUtils.getCyberLogJni(context, CommandArgsBuilder.build(videoWidth, videoHeight, scaleX, scaleY, cropoffsetX, cropoffsetY, cropWidth, cropHeight, videoProperty.getFrameCount())
                , watermarkX, watermarkY, watermarkWidth, watermarkHeight, rotation, opacity, frameRate, startTime, videoWidth, cropoffsetX, cropoffsetY, endTime, videoHeight, playbackSpeed, qualityPreset, inputPath, wmImagePath, outputPath);

        try {
            ffmpeg.execute(commandArgs,ffmpegExecuteResponseHandler);
        } catch (FFmpegCommandAlreadyRunningException e1) {
            // If a command is already running, the exception is reported and the handler's
            // onFailure gets its message, so the caller sees a busy FFmpeg through the same
            // callback as a failed run.
            ErrorLogger.report(context,e1,"Exception");
            ffmpegExecuteResponseHandler.onFailure(e1.getMessage());
        }
    }


    /**
     * Returns the instance it used, creating one from the context when none is passed, so callers
     * should keep the returned value.
     */
    public FFmpeg loadFFMpegBinary(Context context, FFmpeg ffmpeg) {
        try {

            if(ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(context);
            }
            ffmpeg.loadBinary(new FFmpegLoadListener() {

                @Override
                public void onFailure() {
                    // Only a VideoEncodeService or AddWatermarkVideo context is told about the
                    // failure; any other context gets no notification.
                    if(context instanceof VideoEncodeService){
                        ((VideoEncodeService)context).handleFfmpegLoad(false);
                    }else if(context instanceof AddWatermarkVideo){
                        ((AddWatermarkVideo)context).handleFfmpegLoad(false);
                    }
                }

                @Override
                public void onSuccess() {
                    // Success is only logged; the context is not called back with a positive
                    // result.
                    Log.d("video","ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // A device that FFmpeg does not support is reported to the same two context types as a
            // load failure, then logged.
            if(context instanceof VideoEncodeService){
                ((VideoEncodeService)context).handleFfmpegLoad(false);
            }else if(context instanceof AddWatermarkVideo){
                ((AddWatermarkVideo)context).handleFfmpegLoad(false);
            }
            ErrorLogger.report(context,e,"Exception");
        } catch (Exception e) {
            // Any other exception is only logged and reported, with no callback to the context; if
            // creating the instance threw, null is returned.
            Log.d("video","Exception no controlada : " + e);
            ErrorLogger.report(context,e,"Exception");
        }
        return ffmpeg;
    }


}
