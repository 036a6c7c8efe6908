/*
 * Exposes the functions of the native library "native-lib" to Java, and reads raw resources into
 * byte arrays. Each public static method hands its arguments unchanged to a private native twin
 * and returns that twin's result; Java adds no checks, conversion or caching. The library is
 * loaded once, when the class is initialised, so it must load before any of these calls can work.
 * The two getBytes instance methods need no native code: they read a raw resource, found by name
 * or by id, and never throw.
 */
package com.dalsarix.videowatermark.main;

import android.content.Context;
import android.content.res.Resources;

import com.msl.libffmpeg.ExecuteBinaryResponseHandler;
import com.msl.libffmpeg.FFmpeg;
import com.dalsarix.videowatermark.video_service.VideoProperty;

import java.io.InputStream;

import logging.ErrorLogger;

public class JniUtils {
    // Loads the 'native-lib' library when the class is first used.
    static {
        // If the library cannot be found or linked, this throws UnsatisfiedLinkError while the
        // class is initialising, and every later use of JniUtils in the same process then fails
        // with NoClassDefFoundError.
        System.loadLibrary("native-lib");
    }

    /**
     * Native declarations must stay in step with native-lib. Renaming or moving a native method
     * breaks the link, which shows up as an UnsatisfiedLinkError on the first call.
     */
    private static native String[] getCyberLogJNI(Context context, String videoSize, float left,
                                                  float top, float width, float height,
                                                  int rotation, int opacity, int frameRate, float startTime,
                                                  int videoWidth, int offsetX, int offsetY, float endTime,
                                                  int videoHeight, float playbackSpeed, String qualityPreset,
                                                  String inputPath, String watermarkPath, String outputPath);

    private static native void printCyberLogJNI(Context context, VideoProperty inputVideoProperty,
                                                FFmpeg fFmpeg, ExecuteBinaryResponseHandler binaryResponseHandler,
                                                String logTag);

    private static native FFmpeg printLogJNI(Context context, FFmpeg fFmpeg, String logTag);

    private static native float[] getResizeDimensJNI(Context context, float mobileWidth, float mobileHeight,
                                                     float imageWidth, float imageHeight);

    private static native float[] getResizeDimensReverseJNI(Context context, float mobileWidth, float mobileHeight,
                                                            float imageWidth, float imageHeight);

    /**
     * The four sizes pass straight through with no checks in Java, so the returned array's length
     * and contents depend only on native-lib; check the length before indexing.
     */
    public static float[] getResizeDimensJni(Context context, float mobileWidth, float mobileHeight,
                                             float imageWidth, float imageHeight) {

        return getResizeDimensJNI(context, mobileWidth, mobileHeight, imageWidth, imageHeight);
    }

    /**
     * Takes the same argument order as getResizeDimensJni, so the two can be swapped without
     * reordering arguments.
     */
    public static float[] getResizeDimensReverseJni(Context context, float mobileWidth, float mobileHeight,
                                                    float imageWidth, float imageHeight) {

        return getResizeDimensReverseJNI(context, mobileWidth, mobileHeight, imageWidth, imageHeight);
    }

    /**
     * Forwards all 20 parameters in the order they are declared. videoWidth, offsetX, offsetY,
     * endTime and videoHeight are interleaved rather than grouped, so check every call site
     * against this order.
     */
    public static String[] getCyberLogJni(Context context, String videoSize,
                                          float left,
                                          float top, float width,
                                          float height, int rotation,
                                          int opacity, int frameRate, float startTime,
                                          int videoWidth, int offsetX,
                                          int offsetY, float endTime, int videoHeight,
                                          float playbackSpeed, String qualityPreset,
                                          String inputPath,
                                          String watermarkPath, String outputPath) {

        return getCyberLogJNI(context, videoSize, left, top, width, height,
                rotation, opacity, frameRate, startTime, videoWidth, offsetX, offsetY, endTime, videoHeight,
                playbackSpeed, qualityPreset, inputPath, watermarkPath, outputPath);
    }

    /**
     * Returns nothing to Java, so the FFmpeg object and the response handler passed in are the
     * only objects the native side is handed.
     */
    public static void printCyberLogJni(Context context, VideoProperty inputVideoProperty,
                                        FFmpeg fFmpeg, ExecuteBinaryResponseHandler binaryResponseHandler, String logTag) {

        printCyberLogJNI(context, inputVideoProperty, fFmpeg, binaryResponseHandler, logTag);
    }

    /**
     * Returns whatever FFmpeg reference the native side gives back. Use the returned value rather
     * than assuming it is the argument.
     */
    public static FFmpeg printLogJni(Context context, FFmpeg fFmpeg, String logTag) {

        return printLogJNI(context, fFmpeg, logTag);
    }

    private static native String stringFromJNI();

    public static String stringFromJni() {

        return stringFromJNI();
    }

    private static native byte[] decodeBytesJNI(byte[] bytes);

    public static byte[] decodeBytesArrayJNI(byte[] bytes) {

        return decodeBytesJNI(bytes);
    }

    private static native byte[] encodeBytesJNI(byte[] bytes);

    public static byte[] encodeBytesArrayJNI(byte[] bytes) {

        return encodeBytesJNI(bytes);
    }

    private static native byte[] decryptResByNameJNI(Context context, String fileName);

    /**
     * Overloaded with the int version below; the static type of the second argument, String or
     * int, picks the native entry point.
     */
    public static byte[] decryptResourceJNI(Context context, String fileName) {

        return decryptResByNameJNI(context, fileName);
    }

    private static native byte[] decryptResByIdJNI(Context context, int resId);

    public static byte[] decryptResourceJNI(Context context, int resId) {

        return decryptResByIdJNI(context, resId);
    }

    /**
     * Resolves fileName as a resource name of type "raw" in the app's own package, so pass the
     * bare name without an extension. An unknown name makes getIdentifier return 0, and
     * openRawResource(0) then throws Resources.NotFoundException, which the catch below turns into
     * an empty array.
     */
    public byte[] getBytes(Context context, String fileName) {
        byte[] bytes = new byte[0];
        Resources resources;
        InputStream inputStream;

        try {
            int resId = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
            resources = context.getResources();
            inputStream = resources.openRawResource(resId);

            // The buffer is sized from available() and filled by a single read call, so the result
            // holds only what that one read returned.
            int totalAvailable = inputStream.available();
            bytes = new byte[totalAvailable];
            inputStream.read(bytes);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e, "getBytes resName " + fileName);
        }

        return bytes;
    }

    /**
     * Same as the by-name version but skips the lookup. Note that its error log carries the
     * generic tag "Exception" rather than the id.
     */
    public byte[] getBytes(Context context, int resId) {
        byte[] bytes = new byte[0];
        Resources resources;
        InputStream inputStream;

        try {
            resources = context.getResources();
            inputStream = resources.openRawResource(resId);

            int totalAvailable = inputStream.available();
            bytes = new byte[totalAvailable];
            inputStream.read(bytes);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e, "Exception");
        }

        return bytes;
    }
}
