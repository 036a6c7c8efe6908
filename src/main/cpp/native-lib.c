/*
 * native-lib: the natives that JniUtils declares and the app calls.
 * decryptResByName/ById, encodeBytes, decodeBytes and stringFromJNI are not written (see README).
 */
#include <jni.h>
#include <stdio.h>

static jfloatArray make_pair(JNIEnv *env, float first, float second) {
    jfloat values[2] = {first, second};
    jfloatArray result = (*env)->NewFloatArray(env, 2);
    (*env)->SetFloatArrayRegion(env, result, 0, 2, values);
    return result;
}

/* Aspect-fit of a source of srcW x srcH into a box of boxW x boxH, scaling up or down. */
JNIEXPORT jfloatArray JNICALL
Java_com_dalsarix_videowatermark_main_JniUtils_getResizeDimensJNI(JNIEnv *env, jclass clazz, jobject context,
                                                                   jfloat srcW, jfloat srcH,
                                                                   jfloat boxW, jfloat boxH) {
    float scale = boxW / srcW;
    if (srcH * scale > boxH) {
        scale = boxH / srcH;
    }
    return make_pair(env, srcW * scale, srcH * scale);
}

/* The smallest rectangle of the reference's aspect (refW:refH) that covers w x h. */
JNIEXPORT jfloatArray JNICALL
Java_com_dalsarix_videowatermark_main_JniUtils_getResizeDimensReverseJNI(JNIEnv *env, jclass clazz, jobject context,
                                                                          jfloat refW, jfloat refH,
                                                                          jfloat w, jfloat h) {
    if (w * refH > h * refW) {
        return make_pair(env, w, w * refH / refW);
    }
    return make_pair(env, h * refW / refH, h);
}

/* ImageUtils.loadFFMpegBinary: an FFmpeg instance (a new one when null is passed), its binary loaded. */
JNIEXPORT jobject JNICALL
Java_com_dalsarix_videowatermark_main_JniUtils_printLogJNI(JNIEnv *env, jclass clazz, jobject context,
                                                           jobject ffmpeg, jstring logTag) {
    jclass utilsClass = (*env)->FindClass(env, "com/dalsarix/videowatermark/utility/ImageUtils");
    jobject utils = (*env)->NewObject(env, utilsClass, (*env)->GetMethodID(env, utilsClass, "<init>", "()V"));
    jmethodID load = (*env)->GetMethodID(env, utilsClass, "loadFFMpegBinary",
            "(Landroid/content/Context;Lcom/msl/libffmpeg/FFmpeg;)Lcom/msl/libffmpeg/FFmpeg;");
    return (*env)->CallObjectMethod(env, utils, load, context, ffmpeg);
}

/* ImageUtils.executeAddWmCommand: runs the watermark pass of the job with the handler. */
JNIEXPORT void JNICALL
Java_com_dalsarix_videowatermark_main_JniUtils_printCyberLogJNI(JNIEnv *env, jclass clazz, jobject context,
                                                                jobject videoProperty, jobject ffmpeg,
                                                                jobject handler, jstring logTag) {
    jclass utilsClass = (*env)->FindClass(env, "com/dalsarix/videowatermark/utility/ImageUtils");
    jobject utils = (*env)->NewObject(env, utilsClass, (*env)->GetMethodID(env, utilsClass, "<init>", "()V"));
    jmethodID execute = (*env)->GetMethodID(env, utilsClass, "executeAddWmCommand",
            "(Landroid/content/Context;Lcom/dalsarix/videowatermark/video_service/VideoProperty;"
            "Lcom/msl/libffmpeg/FFmpeg;Lcom/msl/libffmpeg/ExecuteBinaryResponseHandler;)V");
    (*env)->CallVoidMethod(env, utils, execute, context, videoProperty, ffmpeg, handler);
}

/* "from + (to - from) * progress" */
static void lerp(char *out, size_t size, const char *from, const char *to, const char *progress) {
    snprintf(out, size, "(%s)+((%s)-(%s))*(%s)", from, to, from, progress);
}

/*
 * The overlay's x and y over time t, as the editor's preview moves the watermark (left, top,
 * width w and height h of its rotated box, in video pixels). Mode 0 stays in place. Modes 1-8
 * cross the frame from off-screen to off-screen (1 left to right, 2 right to left, 3 top to
 * bottom, 4 bottom to top, 5-8 diagonals from the top left, top right, bottom left and bottom
 * right corners, with the offsets as extra travel), one pass of `pass` seconds from `start`,
 * repeated. Modes 9 and 10 (slideInFromTop/Bottom) drop (9) or rise (10) through the frame at its
 * left edge in 30% of the pass, then, `start` later, move in from the left towards the middle of
 * the watermark's size in 40%, then from the watermark's place drift by its height plus half the y
 * offset, down (9) or up (10), in passes of 40% of the pass, `start` plus 30% of the pass later.
 * Each repeated pass restarts (repeat 1) or reverses (repeat 2).
 */
static void position(char *x, char *y, size_t size, int mode, int repeat, float left, float top, float w,
                     float h, float offX, float offY, float start, float pass) {
    char from[128], to[128], progress[256], u[128];
    const char *cycle = repeat == 2 ? "(1-abs(mod(%s,2)-1))" : "mod(%s,1)";
    if (mode < 1 || mode > 10) {
        snprintf(x, size, "%g", left);
        snprintf(y, size, "%g", top);
        return;
    }
    if (mode <= 8) {
        /* Start and end of one pass per mode: x from, x to, y from, y to. */
        char ends[4][64];
        int fromRight = mode == 2 || mode == 6 || mode == 8, fromBottom = mode == 4 || mode == 7 || mode == 8;
        float dx = mode >= 5 ? offX / 2 : 0, dy = mode >= 5 ? offY / 2 : 0;
        snprintf(ends[fromRight], 64, "-%g", w + dx);
        snprintf(ends[!fromRight], 64, "main_w+%g", dx);
        snprintf(ends[2 + fromBottom], 64, "-%g", h + dy);
        snprintf(ends[2 + !fromBottom], 64, "main_h+%g", dy);
        if (mode == 3 || mode == 4) {
            snprintf(ends[0], 64, "%g", left);
            snprintf(ends[1], 64, "%g", left);
        }
        if (mode == 1 || mode == 2) {
            snprintf(ends[2], 64, "%g", top);
            snprintf(ends[3], 64, "%g", top);
        }
        snprintf(u, sizeof u, "max(t-%g,0)/%g", start, pass);
        snprintf(progress, sizeof progress, cycle, u);
        lerp(x, size, ends[0], ends[1], progress);
        lerp(y, size, ends[2], ends[3], progress);
        return;
    }
    {
        int down = mode == 9;
        float fall = pass * 0.3f, slide = pass * 0.4f;
        float fallEnd = start + fall, slideStart = 2 * start + 2 * fall, slideEnd = slideStart + slide;
        float loopStart = slideEnd + start + fall;
        char fallY[512], slideX[512], slideY[512], loopY[512], restX[32], restY[32], placeY[32];
        snprintf(restX, sizeof restX, "%g", w / 2);
        snprintf(restY, sizeof restY, "%g", h / 2);
        snprintf(placeY, sizeof placeY, "%g", top);
        snprintf(progress, sizeof progress, "clip((t-%g)/%g,0,1)", start, fall);
        snprintf(from, sizeof from, down ? "-%g" : "main_h", h);
        snprintf(to, sizeof to, down ? "main_h" : "-%g", h);
        lerp(fallY, sizeof fallY, from, to, progress);
        snprintf(progress, sizeof progress, "clip((t-%g)/%g,0,1)", slideStart, slide);
        snprintf(from, sizeof from, "-%g", w);
        lerp(slideX, sizeof slideX, from, restX, progress);
        snprintf(from, sizeof from, down ? "0" : "-%g", h);
        lerp(slideY, sizeof slideY, from, restY, progress);
        snprintf(u, sizeof u, "max(t-%g,0)/%g", loopStart, slide);
        snprintf(progress, sizeof progress, cycle, u);
        snprintf(to, sizeof to, "%g", top + (down ? 1 : -1) * (h + offY / 2));
        lerp(loopY, sizeof loopY, placeY, to, progress);
        snprintf(x, size, "if(lt(t,%g),0,if(lt(t,%g),%s,%g))", fallEnd, slideEnd, slideX, left);
        snprintf(y, size, "if(lt(t,%g),%s,if(lt(t,%g),%s,%s))", fallEnd, fallY, slideEnd, slideY, loopY);
    }
}

/*
 * The ffmpeg arguments of the watermark pass (ImageUtils.executeAddWmCommand): the watermark PNG,
 * scaled so that turned by its rotation it fills its width x height box, hue-shifted and made
 * translucent, laid over the input video at the moving place; audio kept, output written to
 * outputPath. videoSize is the main video's crop to even dimensions (CommandArgsBuilder), used for
 * odd-sized videos. qualityPreset is VideoProperty's "mode:quality:hue:odd".
 */
JNIEXPORT jobjectArray JNICALL
Java_com_dalsarix_videowatermark_main_JniUtils_getCyberLogJNI(JNIEnv *env, jclass clazz, jobject context,
        jstring videoSize, jfloat left, jfloat top, jfloat width, jfloat height, jint rotation, jint opacity,
        jint frameRate, jfloat startTime, jint videoWidth, jint offsetX, jint offsetY, jfloat endTime,
        jint videoHeight, jfloat playbackSpeed, jstring qualityPreset, jstring inputPath,
        jstring watermarkPath, jstring outputPath) {
    int mode = 0, repeat = 1, odd = 0;
    float hue = 0;
    char x[4096], y[4096], fps[16], graph[10000];
    const char *size = (*env)->GetStringUTFChars(env, videoSize, NULL);
    const char *preset = (*env)->GetStringUTFChars(env, qualityPreset, NULL);
    sscanf(preset, "%d:%d:%f:%d", &mode, &repeat, &hue, &odd);
    (*env)->ReleaseStringUTFChars(env, qualityPreset, preset);
    position(x, y, sizeof x, mode, repeat, left, top, width, height, offsetX, offsetY, startTime, endTime);
    snprintf(fps, sizeof fps, "%d", frameRate > 0 ? frameRate : 30);
    snprintf(graph, sizeof graph,
             "[0:v]%s[base];"
             "[1:v]format=rgba,scale=w='iw*%g/(iw*abs(cos(%d*PI/180))+ih*abs(sin(%d*PI/180)))':"
             "h='ih*%g/(iw*abs(cos(%d*PI/180))+ih*abs(sin(%d*PI/180)))',"
             "rotate=%d*PI/180:ow='rotw(%d*PI/180)':oh='roth(%d*PI/180)':c=black@0,"
             "hue=h=%g,format=rgba,colorchannelmixer=aa=%g[wm];"
             "[base][wm]overlay=x='%s':y='%s':shortest=1[out]",
             odd ? size : "null", width, rotation, rotation, width, rotation, rotation,
             rotation, rotation, rotation, hue, opacity / 100.0, x, y);
    (*env)->ReleaseStringUTFChars(env, videoSize, size);

    const char *fixed[] = {"-y", "-i", NULL, "-loop", "1", "-framerate", fps, "-i", NULL,
                           "-filter_complex", graph, "-map", "[out]", "-map", "0:a?", "-c:v", "libx264",
                           "-preset", "veryfast", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", NULL};
    jstring paths[] = {inputPath, watermarkPath, outputPath};
    int count = sizeof fixed / sizeof fixed[0], path = 0;
    jobjectArray args = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, args, i,
                fixed[i] != NULL ? (*env)->NewStringUTF(env, fixed[i]) : paths[path++]);
    }
    return args;
}
