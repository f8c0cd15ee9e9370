/*
 * Stand-in for the game's native library libGame.so (the Cocos2d-x game is not rebuilt here).
 * Each native method that the Java side declares for the game prints its name and arguments on
 * one line to standard output (through System.out, so Java's output and this one stay in order);
 * nativeOpenExit then calls SDKWrapper.openGameExit(), as the game's exit does.
 */
#include <jni.h>
#include <stdio.h>

static void print(JNIEnv *env, const char *line) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass stream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static void printStr(JNIEnv *env, const char *name, jstring arg, const char *rest) {
	char line[4096];
	const char *text = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : NULL;
	snprintf(line, sizeof line, "[game] %s(%s%s)", name, text ? text : "null", rest);
	if (text) {
		(*env)->ReleaseStringUTFChars(env, arg, text);
	}
	print(env, line);
}

JNIEXPORT void JNICALL Java_com_lt_netgame_util_ApkInfo_nativeSetFileUtilsAddress(JNIEnv *env, jclass c, jstring url) {
	printStr(env, "nativeSetFileUtilsAddress", url, "");
}

JNIEXPORT void JNICALL Java_com_lt_netgame_util_DeviceInfo_nativeContinueDown(JNIEnv *env, jclass c, jboolean online) {
	print(env, online ? "[game] nativeContinueDown(true)" : "[game] nativeContinueDown(false)");
}

JNIEXPORT void JNICALL Java_com_lt_netgame_record_RecordKits_soundRecCallBackNew(JNIEnv *env, jclass c, jstring key,
		jint code, jlong delay, jstring name) {
	char rest[2048];
	const char *text = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
	snprintf(rest, sizeof rest, ", %d, %lld, %s", (int) code, (long long) delay, text ? text : "null");
	if (text) {
		(*env)->ReleaseStringUTFChars(env, name, text);
	}
	printStr(env, "soundRecCallBackNew", key, rest);
}

JNIEXPORT void JNICALL Java_com_lt_netgame_jni_Video_nativeVideoOver(JNIEnv *env, jclass c, jstring file) {
	printStr(env, "nativeVideoOver", file, "");
}

JNIEXPORT void JNICALL Java_com_lt_netgame_jni_Avatar_nativeFileCallBack(JNIEnv *env, jclass c, jstring path) {
	printStr(env, "nativeFileCallBack", path, "");
}

JNIEXPORT void JNICALL Java_com_lt_netgame_jni_SDKWrapper_nativeOpenExit(JNIEnv *env, jclass sdkWrapper) {
	print(env, "[game] nativeOpenExit()");
	jmethodID openGameExit = (*env)->GetStaticMethodID(env, sdkWrapper, "openGameExit", "()V");
	(*env)->CallStaticVoidMethod(env, sdkWrapper, openGameExit);
}

JNIEXPORT void JNICALL Java_com_lt_netgame_jni_SDKWrapper_nativeSetUserType(JNIEnv *env, jclass c, jint type) {
	char line[64];
	snprintf(line, sizeof line, "[game] nativeSetUserType(%d)", (int) type);
	print(env, line);
}

JNIEXPORT void JNICALL Java_com_lt_netgame_jni_SDKWrapper_nativeEnterGame(JNIEnv *env, jclass c, jstring json) {
	printStr(env, "nativeEnterGame", json, "");
}

JNIEXPORT void JNICALL Java_com_lt_netgame_jni_SDKWrapper_nativeExitGame(JNIEnv *env, jclass c) {
	print(env, "[game] nativeExitGame()");
}

JNIEXPORT void JNICALL Java_com_lt_netgame_jni_SDKWrapper_nativeInviteSuccess(JNIEnv *env, jclass c) {
	print(env, "[game] nativeInviteSuccess()");
}

JNIEXPORT void JNICALL Java_com_lt_netgame_jni_Share_nativeWXShareFaild(JNIEnv *env, jclass c) {
	print(env, "[game] nativeWXShareFaild()");
}

JNIEXPORT void JNICALL Java_com_lt_netgame_jni_Share_nativeWXShareSuccess(JNIEnv *env, jclass c) {
	print(env, "[game] nativeWXShareSuccess()");
}
