/* Stand-in for the project's native library "native" (libnative.so, not in the first commit): each JNI entry
 * of com.lanlevan.camera.NativeInterface hands on to the static method of the same name and signature of
 * com.lanlevan.camera.NativeWork (stubs/), which does the work on OpenCV's Java API. */
#include <jni.h>

static jclass work(JNIEnv *env) {
    return (*env)->FindClass(env, "com/lanlevan/camera/NativeWork");
}

JNIEXPORT jintArray JNICALL Java_com_lanlevan_camera_NativeInterface_getMaxRect(JNIEnv *env, jclass c, jlong mat) {
    jclass k = work(env);
    return (jintArray) (*env)->CallStaticObjectMethod(env, k, (*env)->GetStaticMethodID(env, k, "getMaxRect", "(J)[I"), mat);
}

JNIEXPORT void JNICALL Java_com_lanlevan_camera_NativeInterface_drawTo(JNIEnv *env, jclass c, jlong src, jlong dst,
        jfloatArray matrix) {
    jclass k = work(env);
    (*env)->CallStaticVoidMethod(env, k, (*env)->GetStaticMethodID(env, k, "drawTo", "(JJ[F)V"), src, dst, matrix);
}

JNIEXPORT void JNICALL Java_com_lanlevan_camera_NativeInterface_adjustPhoto(JNIEnv *env, jclass c, jlong src, jlong dst,
        jfloat a, jfloat b, jfloat d) {
    jclass k = work(env);
    (*env)->CallStaticVoidMethod(env, k, (*env)->GetStaticMethodID(env, k, "adjustPhoto", "(JJFFF)V"), src, dst, a, b, d);
}

JNIEXPORT void JNICALL Java_com_lanlevan_camera_NativeInterface_puzzleDrawTo(JNIEnv *env, jclass c, jlong src, jlong dst,
        jlong mask, jlong temp, jfloatArray vcmh, jintArray rect, jint copy) {
    jclass k = work(env);
    (*env)->CallStaticVoidMethod(env, k, (*env)->GetStaticMethodID(env, k, "puzzleDrawTo", "(JJJJ[F[II)V"),
            src, dst, mask, temp, vcmh, rect, copy);
}
