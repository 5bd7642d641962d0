/* Stand-in for the native game (C++ in the real build): it receives KPlatformLogin's login and
   log-out calls, prints them and keeps the last one in the system property
   "nativegame.received" as "<call> <platform> <user> <session>". */
#include <jni.h>
#include <stdio.h>

static void received(JNIEnv *env, const char *call, jint type, jstring user, jstring session) {
    const char *u = user ? (*env)->GetStringUTFChars(env, user, NULL) : NULL;
    const char *s = session ? (*env)->GetStringUTFChars(env, session, NULL) : NULL;
    char line[512];
    snprintf(line, sizeof line, "%s %d %s %s", call, (int) type, u ? u : "null", s ? s : "null");
    printf("native game: %s\n", line);
    fflush(stdout);
    if (u) (*env)->ReleaseStringUTFChars(env, user, u);
    if (s) (*env)->ReleaseStringUTFChars(env, session, s);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID set = (*env)->GetStaticMethodID(env, system, "setProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    (*env)->CallStaticObjectMethod(env, system, set,
            (*env)->NewStringUTF(env, "nativegame.received"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_elnera_z1_cpp_KPlatformLogin_LoginCallback(
        JNIEnv *env, jclass cls, jint type, jstring user, jstring session) {
    received(env, "LoginCallback", type, user, session);
}

JNIEXPORT void JNICALL Java_com_elnera_z1_cpp_KPlatformLogin_SDKLoginOut(
        JNIEnv *env, jclass cls, jint type, jstring user, jstring session) {
    received(env, "SDKLoginOut", type, user, session);
}
