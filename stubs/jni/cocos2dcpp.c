/*
 * Stand-in for the native cocos2d-x game (libcocos2dcpp.so), which cannot be had: each native method
 * that the Java layer calls logs "<name> <argument>" with android.util.Log.i under the tag "cocos2d-x".
 */
#include <jni.h>
#include <stdio.h>

static void tellGame(JNIEnv *env, const char *name, jstring argument)
{
    char message[1024];
    const char *text = argument ? (*env)->GetStringUTFChars(env, argument, NULL) : NULL;
    snprintf(message, sizeof message, text ? "%s %s" : "%s", name, text);
    if (text)
        (*env)->ReleaseStringUTFChars(env, argument, text);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "cocos2d-x"),
                                (*env)->NewStringUTF(env, message));
}

JNIEXPORT void JNICALL Java_com_calleria_cocos2dx_jni_AndroidJNI_InAppPurchased(JNIEnv *env, jclass cls, jstring id)
{
    tellGame(env, "InAppPurchased", id);
}

JNIEXPORT void JNICALL Java_com_calleria_cocos2dx_jni_AndroidJNI_downloadVideoSuccess(JNIEnv *env, jclass cls, jstring path)
{
    tellGame(env, "downloadVideoSuccess", path);
}

JNIEXPORT void JNICALL Java_com_calleria_cocos2dx_jni_AndroidJNI_videoFailCallback(JNIEnv *env, jclass cls)
{
    tellGame(env, "videoFailCallback", NULL);
}

JNIEXPORT void JNICALL Java_com_calleria_cocos2dx_jni_AndroidJNI_getImageCallback(JNIEnv *env, jclass cls, jstring path)
{
    tellGame(env, "getImageCallback", path);
}

JNIEXPORT void JNICALL Java_com_calleria_cocos2dx_jni_AndroidJNI_saveShareCallback(JNIEnv *env, jclass cls)
{
    tellGame(env, "saveShareCallback", NULL);
}

JNIEXPORT void JNICALL Java_com_calleria_cocos2dx_jni_AndroidJNI_interstialAdClosed(JNIEnv *env, jclass cls)
{
    tellGame(env, "interstialAdClosed", NULL);
}

JNIEXPORT void JNICALL Java_com_calleria_cocos2dx_jni_AndroidJNI_ScaleMyView(JNIEnv *env, jclass cls, jstring scale)
{
    tellGame(env, "ScaleMyView", scale);
}
