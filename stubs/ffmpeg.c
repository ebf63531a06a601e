/*
 * Stand-in for libffmpeg.so, the FFmpeg library that the app bundles with its command line
 * callable as a function. That library can't be had here, so each command is handed to Debian's
 * ffmpeg program, and the seconds written are kept from ffmpeg's progress report.
 * One command runs at a time: starting one ends the one running.
 */
#define _GNU_SOURCE
#include <fcntl.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t ended = PTHREAD_COND_INITIALIZER;
static pid_t running;
static volatile int seconds;

int ffmpeg_seconds(void) {
	return seconds;
}

int ffmpeg_main(int argc, char **argv) {
	char *args[argc + 8];
	int n = 0;
	args[n++] = "ffmpeg";
	args[n++] = "-nostdin";
	args[n++] = "-nostats";
	args[n++] = "-loglevel";
	args[n++] = "error";
	args[n++] = "-progress";
	args[n++] = "pipe:1";
	for (int i = 1; i < argc; i++)
		args[n++] = argv[i];
	args[n] = NULL;

	int report[2];
	if (pipe2(report, O_CLOEXEC))
		return -1;
	posix_spawn_file_actions_t actions;
	posix_spawn_file_actions_init(&actions);
	posix_spawn_file_actions_adddup2(&actions, report[1], 1);

	pthread_mutex_lock(&lock);
	while (running) {
		kill(running, SIGKILL);
		pthread_cond_wait(&ended, &lock);
	}
	seconds = 0;
	pid_t pid;
	int failed = posix_spawnp(&pid, "ffmpeg", &actions, NULL, args, environ);
	if (!failed)
		running = pid;
	pthread_mutex_unlock(&lock);
	posix_spawn_file_actions_destroy(&actions);
	close(report[1]);
	if (failed) {
		close(report[0]);
		return -1;
	}

	FILE *progress = fdopen(report[0], "r");
	char line[256];
	long long written;
	while (fgets(line, sizeof line, progress))
		if (sscanf(line, "out_time_us=%lld", &written) == 1 && written >= 0)
			seconds = (int) ((written + 500000) / 1000000);
	fclose(progress);

	int status;
	waitpid(pid, &status, 0);
	pthread_mutex_lock(&lock);
	running = 0;
	pthread_cond_broadcast(&ended);
	pthread_mutex_unlock(&lock);
	return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}
