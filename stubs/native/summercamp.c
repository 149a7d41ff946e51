/*
 * Stand-in for the native game engine (libsummercamp.so), which is not part of this repository.
 * It implements BlammoRenderer's native methods and prints one line for each call with what it
 * received, through Java's System.out so that a run shows what reached the engine. It does
 * nothing else; a key is answered as not handled.
 */
#include <jni.h>
#include <stdio.h>

#define FN(name) Java_com_nordanix_blammo_BlammoRenderer_##name

static void say(JNIEnv *env, const char *line)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Appends "name=value" for a Java string (or null) to buf. */
static int str(JNIEnv *env, char *buf, int size, const char *name, jstring value)
{
    if (value == NULL)
        return snprintf(buf, size, " %s=null", name);
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    int n = snprintf(buf, size, " %s=%s", name, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return n;
}

JNIEXPORT void JNICALL FN(nativeInit)(JNIEnv *env, jclass cls, jstring appName, jstring appVersion,
        jstring deviceId, jstring dataDir, jstring cacheDir, jstring externalCacheDir, jstring externalFilesDir)
{
    char line[2048] = "engine: init";
    int n = 12;
    n += str(env, line + n, sizeof line - n, "appName", appName);
    n += str(env, line + n, sizeof line - n, "version", appVersion);
    n += str(env, line + n, sizeof line - n, "deviceId", deviceId);
    n += str(env, line + n, sizeof line - n, "dataDir", dataDir);
    n += str(env, line + n, sizeof line - n, "cacheDir", cacheDir);
    n += str(env, line + n, sizeof line - n, "externalCacheDir", externalCacheDir);
    str(env, line + n, sizeof line - n, "externalFilesDir", externalFilesDir);
    say(env, line);
}

JNIEXPORT void JNICALL FN(nativeResize)(JNIEnv *env, jclass cls, jint width, jint height)
{
    char line[64];
    snprintf(line, sizeof line, "engine: resize %dx%d", width, height);
    say(env, line);
}

JNIEXPORT void JNICALL FN(nativeTouch)(JNIEnv *env, jclass cls, jint type, jint index, jint numPoints,
        jint tapCount, jfloatArray x, jfloatArray y, jintArray id)
{
    char line[2048];
    int n = snprintf(line, sizeof line, "engine: touch type=%d index=%d numPoints=%d tapCount=%d",
                     type, index, numPoints, tapCount);
    jfloat *xs = (*env)->GetFloatArrayElements(env, x, NULL);
    jfloat *ys = (*env)->GetFloatArrayElements(env, y, NULL);
    jint *ids = (*env)->GetIntArrayElements(env, id, NULL);
    for (int i = 0; i < numPoints && n < (int) sizeof line; i++)
        n += snprintf(line + n, sizeof line - n, " id%d=(%.1f,%.1f)", ids[i], xs[i], ys[i]);
    (*env)->ReleaseFloatArrayElements(env, x, xs, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, y, ys, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, id, ids, JNI_ABORT);
    say(env, line);
}

JNIEXPORT void JNICALL FN(nativeTransaction)(JNIEnv *env, jclass cls, jstring productId, jstring transactionId)
{
    char line[1024] = "engine: transaction";
    int n = 19;
    n += str(env, line + n, sizeof line - n, "productId", productId);
    str(env, line + n, sizeof line - n, "transactionId", transactionId);
    say(env, line);
}

JNIEXPORT void JNICALL FN(nativeRender)(JNIEnv *env, jclass cls)
{
    say(env, "engine: render frame");
}

JNIEXPORT jboolean JNICALL FN(nativeKey)(JNIEnv *env, jclass cls, jint action, jint keyCode, jstring characters)
{
    char line[1024];
    int n = snprintf(line, sizeof line, "engine: key action=%d keyCode=%d", action, keyCode);
    str(env, line + n, sizeof line - n, "characters", characters);
    say(env, line);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL FN(nativePause)(JNIEnv *env, jclass cls)
{
    say(env, "engine: pause");
}

JNIEXPORT void JNICALL FN(nativeResume)(JNIEnv *env, jclass cls)
{
    say(env, "engine: resume");
}

JNIEXPORT void JNICALL FN(nativePauseApp)(JNIEnv *env, jclass cls)
{
    say(env, "engine: pauseApp");
}

JNIEXPORT void JNICALL FN(nativeTrackComplete)(JNIEnv *env, jclass cls, jint handle)
{
    char line[64];
    snprintf(line, sizeof line, "engine: track complete handle=%d", handle);
    say(env, line);
}
