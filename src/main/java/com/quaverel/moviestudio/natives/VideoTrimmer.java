package com.quaverel.moviestudio.natives;

/**
 * The Java face of the native library "video-trimmer" (src/main/jni), which runs FFmpeg command
 * lines through the library "ffmpeg". The caller loads both libraries first. One command runs at a
 * time: starting one ends the one running.
 */
public class VideoTrimmer {

	/** Seconds of output, to the nearest whole one, that the running or last command has written. The arguments are unused. */
	public native int ReturnTime_(String unused, int unused2, String unused3);

	/**
	 * Ends the running command, then encodes folder's JPEGs 1.jpg, 2.jpg, ... into output at
	 * framesPerSecond. Returns 0 on success; a folder without them fails.
	 */
	public native int ImagesToVideo_(String folder, int framesPerSecond, String output);

	/** Runs one FFmpeg command line (command[0] is "ffmpeg") and returns its status, 0 on success. */
	public native int RunCommand_(String[] command);
}
