/*
 * Checks the player's Trim and Frame Grab modes: each test opens a 4 s clip through its dashboard
 * button and the list, moves the VideoView to set positions, presses the player's buttons, and
 * runs the started service. The file written is found by its expected name, the toast must end
 * with its path, and its frames are compared with the source's through JobsTest.difference.
 */
package com.quaverel.moviestudio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.quaverel.moviestudio.Media;
import com.quaverel.moviestudio.R;

@RunWith(RobolectricTestRunner.class)
public class ViewVideoTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set by open, so each test can compare results with the source it served.
	 */
	private File video;

	/** Picks the video from the list that the dashboard's button opens, and returns its player. */
	private ViewVideo open(String dashboardButton) throws Exception {
		video = Media.video(folder.getRoot(), "clip.mp4", 4);
		Media.serve(video);
		ViewVideo player = JobsTest.open(ViewVideo.class, JobsTest.next(JobsTest.pick(dashboardButton, 0)));
		// The player must already be playing when it opens.
		assertTrue(((VideoView) player.findViewById(R.id.VideoView)).isPlaying());
		return player;
	}

	private static void seek(ViewVideo player, int milliseconds) {
		((VideoView) player.findViewById(R.id.VideoView)).seekTo(milliseconds);
	}

	@Test
	public void trimSavesThePartBetweenTheMarks() throws Exception {
		ViewVideo player = open("Trimming");
		// The marks are taken from the player's position at each press: 1000 ms for Start and 3000
		// ms for End.
		seek(player, 1000);
		JobsTest.click(player, "Start");
		seek(player, 3000);
		JobsTest.click(player, "End");
		JobsTest.click(player, "Trim");
		Media.runStartedService();
		File trimmed = new File(folder.getRoot(), "Trimmed-clip.mp4");
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(trimmed.getPath()));
		// Between the marks at 1 s and 3 s lies 2.0 s, allowed 0.1 s either way.
		assertEquals(2.0, Media.seconds(trimmed), 0.1);
		int[][] source = Media.frame(video, 1, "gray");
		// The trimmed file's first frame must match the source frame at 1 s, the Start mark.
		assertTrue(JobsTest.difference(Media.frame(trimmed, 0, "gray"), (x, y) -> source[y][x]) < 5);
	}

	@Test
	public void grabSavesTheFrameAtThePlayersPosition() throws Exception {
		ViewVideo player = open("Frame Grab");
		seek(player, 2000);
		JobsTest.click(player, "Grab");
		Media.runStartedService();
		// The file name carries the position in milliseconds, here 2000.
		File grabbed = new File(folder.getRoot(), "Frame2000-clip.jpg");
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(grabbed.getPath()));
		int[][] source = Media.frame(video, 2, "gray");
		int[][] frame = Media.frame(grabbed, 0, "gray");
		// The grab must keep the source frame's size before the pixels are compared.
		assertEquals(source.length, frame.length);
		assertEquals(source[0].length, frame[0].length);
		assertTrue(JobsTest.difference(frame, (x, y) -> source[y][x]) < 5);
	}
}
