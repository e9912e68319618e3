/*
 * Stand-in for the app's native ffmpeg library, convertcore, which the project does not hold.
 * It runs Debian's ffmpeg from PATH for LibNativeHandler, reads its stderr for the input's length
 * ("Duration: HH:MM:SS.xx") and the output time reached ("time=HH:MM:SS.xx"), and can end it.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

static volatile pid_t running = 0;
static volatile int length_seconds = 0, reached_seconds = 0;

static int parse_time(const char *text, int *seconds) {
	int h, m;
	double s;
	if (sscanf(text, "%d:%d:%lf", &h, &m, &s) != 3) return 0;
	*seconds = h * 3600 + m * 60 + (int) s;
	return 1;
}

static void parse_line(const char *line) {
	const char *p;
	int seconds;
	if ((p = strstr(line, "Duration: ")) && parse_time(p + 10, &seconds)) length_seconds = seconds;
	if ((p = strstr(line, "time=")) && parse_time(p + 5, &seconds)) reached_seconds = seconds;
}

JNIEXPORT jboolean JNICALL Java_com_talridex_speedandslowmotion_LibNativeHandler_run(
		JNIEnv *env, jobject self, jobjectArray args) {
	jsize count = (*env)->GetArrayLength(env, args);
	char **argv = calloc(count + 1, sizeof(char *));
	for (jsize i = 0; i < count; i++) {
		jstring arg = (*env)->GetObjectArrayElement(env, args, i);
		const char *chars = (*env)->GetStringUTFChars(env, arg, NULL);
		argv[i] = strdup(chars);
		(*env)->ReleaseStringUTFChars(env, arg, chars);
		(*env)->DeleteLocalRef(env, arg);
	}
	length_seconds = 0;
	reached_seconds = 0;

	int fds[2];
	pid_t pid = -1;
	if (pipe2(fds, O_CLOEXEC) == 0) {
		posix_spawn_file_actions_t actions;
		posix_spawn_file_actions_init(&actions);
		posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
		posix_spawn_file_actions_adddup2(&actions, fds[1], 2);
		if (posix_spawnp(&pid, argv[0], &actions, NULL, argv, environ) != 0) pid = -1;
		posix_spawn_file_actions_destroy(&actions);
		close(fds[1]);
		running = pid;

		char line[4096];
		size_t used = 0;
		char chunk[1024];
		ssize_t got;
		while (pid > 0 && (got = read(fds[0], chunk, sizeof chunk)) > 0) {
			for (ssize_t i = 0; i < got; i++) {
				if (chunk[i] == '\r' || chunk[i] == '\n' || used == sizeof line - 1) {
					line[used] = 0;
					parse_line(line);
					used = 0;
				} else {
					line[used++] = chunk[i];
				}
			}
		}
		close(fds[0]);
	}
	int status = -1;
	if (pid > 0) waitpid(pid, &status, 0);
	running = 0;
	for (jsize i = 0; i < count; i++) free(argv[i]);
	free(argv);
	return pid > 0 && WIFEXITED(status) && WEXITSTATUS(status) == 0;
}

static int set_fields(JNIEnv *env, jobject self, const char *hours, const char *mins,
		const char *secs, int seconds) {
	jclass type = (*env)->GetObjectClass(env, self);
	(*env)->SetIntField(env, self, (*env)->GetFieldID(env, type, hours, "I"), seconds / 3600);
	(*env)->SetIntField(env, self, (*env)->GetFieldID(env, type, mins, "I"), seconds % 3600 / 60);
	(*env)->SetIntField(env, self, (*env)->GetFieldID(env, type, secs, "I"), seconds % 60);
	return seconds;
}

JNIEXPORT jint JNICALL Java_com_talridex_speedandslowmotion_LibNativeHandler_updateVideoLangth(
		JNIEnv *env, jobject self) {
	return set_fields(env, self, "current_video_hours", "current_video_mins", "current_video_secs",
			length_seconds);
}

JNIEXPORT jint JNICALL Java_com_talridex_speedandslowmotion_LibNativeHandler_getProgress(
		JNIEnv *env, jobject self) {
	return set_fields(env, self, "hours", "mins", "secs", reached_seconds);
}

JNIEXPORT jint JNICALL Java_com_talridex_speedandslowmotion_LibNativeHandler_stopConversionThread(
		JNIEnv *env, jobject self) {
	pid_t pid = running;
	return pid > 0 ? kill(pid, SIGTERM) : 0;
}
