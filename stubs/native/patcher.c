/*
 * Stand-in for libPatcher.so: UpdatePatcher.packApk(old, new, patch) applies a bsdiff patch by
 * handing on to Debian's bspatch; 0 on success, -1 on any failure.
 */
#include <jni.h>
#include <sys/wait.h>
#include <unistd.h>

JNIEXPORT jint JNICALL Java_com_lt_netgame_util_UpdatePatcher_packApk(JNIEnv *env, jclass c, jstring oldApk,
		jstring newApk, jstring patch) {
	if (!oldApk || !newApk || !patch) {
		return -1;
	}
	const char *oldPath = (*env)->GetStringUTFChars(env, oldApk, NULL);
	const char *newPath = (*env)->GetStringUTFChars(env, newApk, NULL);
	const char *patchPath = (*env)->GetStringUTFChars(env, patch, NULL);
	int status = -1;
	pid_t pid = fork();
	if (pid == 0) {
		execlp("bspatch", "bspatch", oldPath, newPath, patchPath, (char *) NULL);
		_exit(127);
	}
	if (pid > 0) {
		waitpid(pid, &status, 0);
	}
	(*env)->ReleaseStringUTFChars(env, oldApk, oldPath);
	(*env)->ReleaseStringUTFChars(env, newApk, newPath);
	(*env)->ReleaseStringUTFChars(env, patch, patchPath);
	return (pid > 0 && WIFEXITED(status) && WEXITSTATUS(status) == 0) ? 0 : -1;
}
