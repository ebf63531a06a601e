/*
 * JNI side of com.quaverel.moviestudio.natives.VideoTrimmer, over the FFmpeg library "ffmpeg",
 * whose command line is callable as a function.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

/* Runs one ffmpeg command line, ending the one running first; returns its exit status. */
int ffmpeg_main(int argc, char **argv);
/* Seconds of output, to the nearest whole one, that the running or last command has written. */
int ffmpeg_seconds(void);

JNIEXPORT jint JNICALL Java_com_quaverel_moviestudio_natives_VideoTrimmer_ReturnTime_1(
		JNIEnv *env, jobject self, jstring unused, jint unused2, jstring unused3) {
	return ffmpeg_seconds();
}

JNIEXPORT jint JNICALL Java_com_quaverel_moviestudio_natives_VideoTrimmer_ImagesToVideo_1(
		JNIEnv *env, jobject self, jstring folder, jint framesPerSecond, jstring output) {
	const char *dir = (*env)->GetStringUTFChars(env, folder, NULL);
	const char *out = (*env)->GetStringUTFChars(env, output, NULL);
	char rate[16], pattern[4096];
	snprintf(rate, sizeof rate, "%d", (int) framesPerSecond);
	snprintf(pattern, sizeof pattern, "%s/%%d.jpg", dir);
	char *argv[] = { "ffmpeg", "-y", "-framerate", rate, "-i", pattern,
			"-pix_fmt", "yuv420p", (char *) out, NULL };
	int status = ffmpeg_main(9, argv);
	(*env)->ReleaseStringUTFChars(env, folder, dir);
	(*env)->ReleaseStringUTFChars(env, output, out);
	return status;
}

JNIEXPORT jint JNICALL Java_com_quaverel_moviestudio_natives_VideoTrimmer_RunCommand_1(
		JNIEnv *env, jobject self, jobjectArray command) {
	int argc = (*env)->GetArrayLength(env, command);
	jstring *strings = malloc(argc * sizeof(jstring));
	char **argv = malloc((argc + 1) * sizeof(char *));
	for (int i = 0; i < argc; i++) {
		strings[i] = (*env)->GetObjectArrayElement(env, command, i);
		argv[i] = (char *) (*env)->GetStringUTFChars(env, strings[i], NULL);
	}
	argv[argc] = NULL;
	int status = ffmpeg_main(argc, argv);
	for (int i = 0; i < argc; i++) {
		(*env)->ReleaseStringUTFChars(env, strings[i], argv[i]);
	}
	free(strings);
	free(argv);
	return status;
}
