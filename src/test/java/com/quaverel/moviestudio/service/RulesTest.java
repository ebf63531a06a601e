/*
 * Checks FileUtils' rules for naming outputs. It also drives VideoOptionActivity's rotate buttons
 * to check that the service's command reduces any count of quarter turns to a turn of 0, 90, 180
 * or 270 degrees.
 */
package com.quaverel.moviestudio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import com.quaverel.moviestudio.util.FileUtils;
import com.quaverel.moviestudio.view.ApplicationController;
import com.quaverel.moviestudio.view.ApplicationController.State;
import com.quaverel.moviestudio.view.VideoOptionActivity;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void outputsAreNamedBesideTheirVideo() {
		// Only the last dot starts the extension, so "a.b.mp4" keeps "a.b" as its name.
		assertEquals("/v/Trimmed-a.b.mp4", FileUtils.getTargetFileNameEffect("/v/a.b.mp4", "Trimmed-"));
		assertEquals("/v/converted-a.b.avi", FileUtils.getTargetFileNameConverted("/v/a.b.mp4", "converted-", ".avi"));
		assertEquals("/v/a.b.mp3", FileUtils.getTargetFileNameOfAudio("/v/a.b.mp4"));
		assertEquals("/v/a.b", FileUtils.getTargetFileNameVideoToImages("/v/a.b.mp4"));
		// A leading dot does not start an extension, so ".hidden" keeps its whole name and gains
		// ".jpg".
		assertEquals("/v/.hidden.jpg", FileUtils.getTargetFileNameConverted("/v/.hidden", "", ".jpg"));
	}

	/** Presses the rotate buttons (a positive count turns right, a negative left), applies, and returns the command. */
	private String rotate(int turns) {
		// no length, so that the screen's poller ends at once: these jobs never run to end it
		ShadowMediaMetadataRetriever.addMetadata("/v/a.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
		VideoOptionActivity options = Robolectric.buildActivity(VideoOptionActivity.class,
				new Intent().putExtra("videofilename", "/v/a.mp4")).setup().get();
		View button = new View(options);
		for (int i = 0; i < Math.abs(turns); i++) {
			if (turns > 0) options.RotateRight(button); else options.RotateLeft(button);
		}
		options.Apply(button);
		Intent job = shadowOf(options).getNextStartedService();
		// A null format is enough here, because the rotate states never read it.
		return String.join(" ", VideoTrimmingService.command(ApplicationController.state, null, job.getExtras()));
	}

	@Test
	public void rotationsCountInQuarterTurnsAndAFullTurnCopies() {
		// Four right turns are a full turn, which gives state ROTATE and a stream copy.
		assertTrue(rotate(4).endsWith("-i /v/a.mp4 -c copy /v/Rotated-a.mp4"));
		assertEquals(State.ROTATE, ApplicationController.state);
		assertTrue(rotate(5).endsWith("transpose=clock /v/Rotated-a.mp4"));
		// Three left turns equal one right turn, so -3 and 5 both give transpose=clock; -6 is two
		// turns, a half turn, and -1 is one left quarter turn.
		assertTrue(rotate(-3).endsWith("transpose=clock /v/Rotated-a.mp4"));
		assertTrue(rotate(-6).endsWith("hflip,vflip /v/Rotated-a.mp4"));
		assertTrue(rotate(-1).endsWith("transpose=cclock /v/Rotated-a.mp4"));
	}
}
