/*
 * Checks on the loaded native libraries that ImagesToVideo_ first ends a command that is still
 * running and then encodes numbered JPEGs at the given rate. It also checks that ReturnTime_ then
 * reports the seconds written and that a folder without JPEGs fails.
 */
package com.quaverel.moviestudio.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CompletableFuture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.quaverel.moviestudio.Media;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimmerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void imagesToVideoEndsTheRunningCommandThenEncodesTheNumberedJpegs() throws Exception {
		System.loadLibrary("ffmpeg");
		System.loadLibrary("video-trimmer");
		VideoTrimmer trimmer = new VideoTrimmer();
		File images = folder.newFolder("images");
		// Two seconds at 5 frames per second give ten JPEGs, 1.jpg to 10.jpg.
		Media.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=5:duration=2",
				new File(images, "%d.jpg").getPath());

		// a command that waits on its input until it is ended
		File input = new File(folder.getRoot(), "input.mp4");
		// A named pipe: ffmpeg blocks reading it, so the first command stays running until
		// something ends it.
		Media.run("mkfifo", input.getPath());
		CompletableFuture<Integer> running = CompletableFuture.supplyAsync(() -> trimmer.RunCommand_(
				new String[] { "ffmpeg", "-y", "-i", input.getPath(), new File(folder.getRoot(), "out.mp4").getPath() }));
		FileOutputStream writer = new FileOutputStream(input); // opens once ffmpeg reads
		File video = new File(folder.getRoot(), "video.mp4");
		assertEquals(0, trimmer.ImagesToVideo_(images.getPath(), 5, video.getPath()));
		// The ended command returns a non-zero status; the pipe's writer is closed only
		// afterwards.
		assertNotEquals(0, (int) running.get());
		writer.close();

		// Ten frames at 5 per second make the 2.0-second video.
		assertEquals("10", Media.probe(video, "stream=nb_frames"));
		assertEquals(2.0, Media.seconds(video), 0.01);
		assertTrue(trimmer.ReturnTime_("", 0, "") > 0); // seconds that the last command wrote
		assertTrue(trimmer.ImagesToVideo_(folder.newFolder("empty").getPath(), 5, video.getPath()) != 0);
	}
}
