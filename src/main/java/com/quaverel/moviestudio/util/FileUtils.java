package com.quaverel.moviestudio.util;

import java.io.File;

/**
 * Names the files that a job writes. Each lies beside the file it comes from.
 */
public class FileUtils {

	/** The same folder, prefix + the file's name: "/v/a.mp4", "Mute-" gives "/v/Mute-a.mp4". */
	public static String getTargetFileNameEffect(String path, String prefix) {
		File file = new File(path);
		return new File(file.getParentFile(), prefix + file.getName()).getPath();
	}

	/** The same folder, prefix + the name less its extension + ext: "/v/a.mp4" gives "/v/converted-a.avi". */
	public static String getTargetFileNameConverted(String path, String prefix, String ext) {
		File file = new File(path);
		return new File(file.getParentFile(), prefix + baseName(file) + ext).getPath();
	}

	/** The same folder, the name with an audio extension: "/v/a.mp4" gives "/v/a.mp3". */
	public static String getTargetFileNameOfAudio(String path) {
		return getTargetFileNameConverted(path, "", ".mp3");
	}

	/** A folder beside the video, named after it: "/v/a.mp4" gives "/v/a". */
	public static String getTargetFileNameVideoToImages(String path) {
		return getTargetFileNameConverted(path, "", "");
	}

	private static String baseName(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
