/*
 * native-lib: the natives that JniUtils declares and the app calls.
 * decryptResByName/ById, encodeBytes, decodeBytes and stringFromJNI are not written (see README).
 */
#include <jni.h>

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
