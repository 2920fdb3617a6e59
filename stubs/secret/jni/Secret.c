/*
 * Stand-in for the app's native library "Secret" (com.galvavia.common.LibSecret), which holds the
 * app's keys and is not published. It has no keys: every key is an empty string. Nothing is
 * hidden, decoded or recovered here.
 */
#include <jni.h>

static jstring no_key(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_galvavia_common_LibSecret_getSecret(JNIEnv *env, jclass cls, jobject ctx) {
    return no_key(env);
}

JNIEXPORT jstring JNICALL Java_com_galvavia_common_LibSecret_getMiniProgramId(JNIEnv *env, jclass cls, jobject ctx) {
    return no_key(env);
}

JNIEXPORT jstring JNICALL Java_com_galvavia_common_LibSecret_getNimKey(JNIEnv *env, jclass cls, jobject ctx) {
    return no_key(env);
}

JNIEXPORT jstring JNICALL Java_com_galvavia_common_LibSecret_getWxApiKey(JNIEnv *env, jclass cls, jobject ctx) {
    return no_key(env);
}

JNIEXPORT jstring JNICALL Java_com_galvavia_common_LibSecret_getOSSAppId(JNIEnv *env, jclass cls, jobject ctx) {
    return no_key(env);
}

JNIEXPORT jstring JNICALL Java_com_galvavia_common_LibSecret_getAppKeySecret(JNIEnv *env, jclass cls, jobject ctx) {
    return no_key(env);
}
