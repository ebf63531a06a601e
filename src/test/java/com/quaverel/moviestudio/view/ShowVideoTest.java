/*
 * Checks the Show video path: the dashboard button opens a list with one row per served video, and
 * a row click opens the player for that file. It reuses JobsTest's click, open and next helpers
 * and HomeTest.findButton. The screen is measured and laid out at a fixed size so row and banner
 * positions can be compared, and a second test checks that Shoot video starts the camera.
 */
package com.quaverel.moviestudio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import com.quaverel.moviestudio.Media;
import com.quaverel.moviestudio.R;

@RunWith(RobolectricTestRunner.class)
public class ShowVideoTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theListShowsEachVideoByNameAndDurationAndAClickPlaysIt() throws Exception {
		File first = Media.video(folder.getRoot(), "first.mp4", 3);
		// 65 s is chosen so the duration must carry into minutes.
		File second = Media.video(folder.getRoot(), "second.avi", 65);
		Media.serve(first, second);
		DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
		JobsTest.click(dashboard, "Show video");
		VideoActivity list = JobsTest.open(VideoActivity.class, JobsTest.next(dashboard));
		ListView videos = (ListView) list.findViewById(R.id.PhoneVideoList);
		View screen = list.getWindow().getDecorView();
		// Robolectric does no layout by itself, so the window is measured and laid out at 480×800
		// to give the rows and banner real positions.
		screen.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		View banner = list.findViewById(R.id.startAppBanner);
		assertTrue(banner.isShown());
		assertEquals(2, videos.getChildCount());
		for (int row = 0; row < 2; row++) {
			assertTrue(videos.getChildAt(row).getHeight() > 0);
			// Row bottoms are relative to the list, so adding the list's top puts them in window
			// terms; each must end above the banner.
			assertTrue(videos.getTop() + videos.getChildAt(row).getBottom() <= banner.getTop());
		}
		assertEquals("first.mp4", ((TextView) videos.getChildAt(0).findViewById(R.id.VideoName)).getText().toString());
		// Durations show as minutes and two-digit seconds: 3 s gives 0:03, and 65 s gives 1:05.
		assertEquals("0:03", ((TextView) videos.getChildAt(0).findViewById(R.id.VideoDuration)).getText().toString());
		assertEquals("1:05", ((TextView) videos.getChildAt(1).findViewById(R.id.VideoDuration)).getText().toString());

		ShadowMediaMetadataRetriever.reset(); // a video whose length can't be read plays too
		Intent play = JobsTest.next(JobsTest.click(list, 1));
		assertEquals(ViewVideo.class.getName(), play.getComponent().getClassName());
		ViewVideo player = JobsTest.open(ViewVideo.class, play);
		VideoView view = (VideoView) player.findViewById(R.id.VideoView);
		assertEquals(second.getPath(), shadowOf(view).getVideoPath());
		assertTrue(view.isPlaying());
		// A player opened from Show video must hide the Trim and Grab buttons.
		assertFalse(HomeTest.findButton(player.getWindow().getDecorView(), "Trim").isShown());
		assertFalse(HomeTest.findButton(player.getWindow().getDecorView(), "Grab").isShown());
	}

	@Test
	public void shootVideoStartsTheCamera() {
		DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
		JobsTest.click(dashboard, "Shoot video");
		// Only the started intent's action is checked.
		assertEquals(MediaStore.INTENT_ACTION_VIDEO_CAMERA, JobsTest.next(dashboard).getAction());
	}
}
