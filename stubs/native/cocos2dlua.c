/*
 * Stand-in for the engine's native library (libcocos2dlua.so): the JNI functions that Java calls
 * print what they receive, as the engine's C++ side would hand it on to Lua.
 */
#include <jni.h>
#include <stdio.h>

static void print(JNIEnv *env, const char *name, jstring text, const char *rest) {
    const char *s = text ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
    printf("native %s %s%s\n", name, s ? s : "null", rest);
    fflush(stdout);
    if (s) (*env)->ReleaseStringUTFChars(env, text, s);
}

JNIEXPORT void JNICALL Java_com_prisavia_PlayStore_onConsumeFinishedFromJava(JNIEnv *env, jclass c, jstring purchase) {
    print(env, "onConsumeFinishedFromJava", purchase, "");
}

JNIEXPORT void JNICALL Java_com_prisavia_PlayStore_onConsumeFailed(JNIEnv *env, jclass c, jstring purchase, jint code, jstring msg) {
    const char *m = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : NULL;
    char rest[1024];
    snprintf(rest, sizeof rest, " %d %s", (int) code, m ? m : "null");
    if (m) (*env)->ReleaseStringUTFChars(env, msg, m);
    print(env, "onConsumeFailed", purchase, rest);
}
