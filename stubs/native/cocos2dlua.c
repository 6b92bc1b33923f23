/*
 * Stand-in for the engine's native library (libcocos2dlua.so): the JNI functions that Java calls
 * print what they receive, as the engine's C++ side would hand it on to Lua.
 */
#include <jni.h>
#include <stdio.h>

static void print(JNIEnv *env, const char *name, jstring text, const char *rest) {
    const char *s = text ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
    char line[2048];
    snprintf(line, sizeof line, "native %s %s%s", name, s ? s : "null", rest);
    if (s) (*env)->ReleaseStringUTFChars(env, text, s);
    /* Printed through System.out, where the JVM's own output goes. */
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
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
