/*
 * Drives the app's long-running video jobs end to end under Robolectric: each test builds screens,
 * clicks their buttons and list rows, runs the trimming service, then checks the files it wrote
 * with Media's probes and frame reads. The static helpers are shared with the other screen tests:
 * click, press and pick move between screens and idle the main looper after each step, done and
 * unseen finish a started job, and listAsRunning fakes whether the service is running. Dialogs,
 * toasts and the notification with id 1 are read back from Robolectric's shadows, so each check
 * follows the action that produced it.
 */
package com.quaverel.moviestudio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import java.util.Collections;
import java.util.function.IntBinaryOperator;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import com.quaverel.moviestudio.Media;
import com.quaverel.moviestudio.R;
import com.quaverel.moviestudio.service.VideoTrimmingService;

/**
 * Each test gets a fresh TemporaryFolder, so the output names checked below, such as
 * converted-clip.avi, start out absent.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Fails with the label as message if the button found by HomeTest.findButton is hidden, then
	 * idles the main looper so work posted by the click runs before the caller checks anything.
	 */
	static void click(Activity activity, String label) {
		View button = HomeTest.findButton(activity.getWindow().getDecorView(), label);
		assertTrue(label, button.isShown());
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * which is one of the DialogInterface.BUTTON_ constants, and the looper is idled as in click.
	 */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pops the next intent the activity started, so each intent can be taken only once and calls
	 * must follow the order of the starts.
	 */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Opens the video list from the dashboard's button and clicks the video at position. */
	static VideoActivity pick(String dashboardButton, int position) {
		DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
		click(dashboard, dashboardButton);
		return click(Robolectric.buildActivity(VideoActivity.class, next(dashboard)).setup().get(), position);
	}

	/** Clicks the row at position of a list screen. */
	static <T extends Activity> T click(T list, int position) {
		// populateItems makes the adapter's rows into child views, without which
		// getChildAt(position) has no view to click.
		ListView videos = (ListView) list.findViewById(R.id.PhoneVideoList);
		shadowOf(videos).populateItems();
		videos.performItemClick(videos.getChildAt(position), position, videos.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Sets the ActivityManager shadow's running-service list to just VideoTrimmingService, or to
	 * an empty list, so any check of running services made by the app sees the job as busy or
	 * idle.
	 */
	static void listAsRunning(boolean running) {
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.service = new ComponentName(RuntimeEnvironment.getApplication(), VideoTrimmingService.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(running ? Collections.singletonList(service) : Collections.emptyList());
	}

	/** Runs the job that a screen started and returns the dialog that says it is done. */
	static AlertDialog done() {
		// The job's output exists only after this returns, and the latest alert dialog must be the
		// one titled Video Editor.
		Media.runStartedService();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Video Editor", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	/**
	 * Returns null once the notification with id 1 is cancelled, which the cancel test relies on.
	 */
	static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(1);
	}

	/** Leaves the screen while its job runs, lets the job end, and returns the file that the done notification opens. */
	static String unseen(ActivityController<?> screen) {
		// The service is listed as running only while the screen pauses and stops, so the screen
		// sees a job in progress as it leaves; it is cleared before the job runs.
		listAsRunning(true);
		screen.pause().stop();
		listAsRunning(false);
		Media.runStartedService();
		// Reads the intent wrapped by the pending intent of the notification that finished last,
		// which is how a user would reach the result.
		return shadowOf(notification().contentIntent).getSavedIntent().getStringExtra("videofilename");
	}

	/** Puts a fifo in video's place, through which a job then reads it, held open 3 s after its end. */
	static void feedThroughFifo(File video) throws Exception {
		// The bytes are moved aside and the fifo takes the original path, so the job opens the
		// fifo by the name it was given.
		File real = new File(video.getPath() + ".real");
		assertTrue(video.renameTo(real));
		Media.run("mkfifo", video.getPath());
		// Opening a fifo for writing blocks until a reader opens it, so this thread waits for the
		// job; after writing it holds the fifo open 3 s longer, and the reader sees the end of
		// input only then.
		new Thread(() -> {
			try (FileOutputStream writer = new FileOutputStream(video)) { // opens once ffmpeg reads
				writer.write(Files.readAllBytes(real.toPath()));
				Thread.sleep(3000);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
	}

	@Test
	public void convertWritesEachFormatAndTheDoneDialogLeadsOn() throws Exception {
		File video = Media.video(folder.getRoot(), "clip.mp4", 3);
		Media.serve(video);
		// extensions and containers are parallel by index, and the index is also the row clicked
		// in the format dialog.
		String[] extensions = { "avi", "mp4", "wmv", "mov", "mkv", "mpg", "3gp" };
		// the container's name, or for the MP4 family its brand
		String[] containers = { "avi", "isom", "asf", "qt", "matroska", "mpeg", "3gp" };
		// Each pass opens a new list screen for the same clip, so each format is its own job.
		for (int format = 0; format < extensions.length; format++) {
			VideoActivity list = pick("Convert", 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(format);
			AlertDialog dialog = done();
			File converted = new File(folder.getRoot(), "converted-clip." + extensions[format]);
			// Passes if the probed text contains the expected name, since the reported format name
			// can list several names, such as a list that includes mp4 for the MP4 family.
			String found = Media.probe(converted, "format=format_name:format_tags=major_brand");
			assertTrue(found, found.contains(containers[format]));
			// The converted file must keep the source's length to within 0.2 s.
			assertEquals(Media.seconds(video), Media.seconds(converted), 0.2);
			// Only the last format, 3gp, takes the negative button, which must open the player
			// with the converted file; every other format takes the positive one back to the
			// dashboard.
			boolean play = format == extensions.length - 1;
			press(dialog, play ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
			Intent after = next(list);
			assertEquals((play ? ViewVideo.class : DashBoardActivity.class).getName(), after.getComponent().getClassName());
			if (play) assertEquals(converted.getPath(), after.getStringExtra("videofilename"));
		}
	}

	@Test
	public void videoToPhotosWritesEachFrameAndNotifiesWhenUnseen() throws Exception {
		File video = Media.video(folder.getRoot(), "clip.mp4", 2);
		Media.serve(video);
		DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
		click(dashboard, "Video to Photos");
		ActivityController<VideoActivity> list = Robolectric.buildActivity(VideoActivity.class, next(dashboard)).setup();
		click(list.get(), 0);
		// Marked as running before the stop, so the notification made on leaving is the
		// in-progress one, which leads back to the list.
		listAsRunning(true);
		list.pause().stop();
		Intent working = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(VideoActivity.class.getName(), working.getComponent().getClassName());
		listAsRunning(false);

		// After the job ends, the same notification id now leads to the dashboard instead.
		Media.runStartedService();
		Intent finished = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(DashBoardActivity.class.getName(), finished.getComponent().getClassName());
		// The frames go into a folder named after the clip without its extension, and exactly 50
		// files must be there.
		File photos = new File(folder.getRoot(), "clip");
		assertEquals(50, photos.list().length);
		assertEquals("mjpeg", Media.probe(new File(photos, "50.jpg"), "stream=codec_name"));
	}

	@Test
	public void audioIsChangedMutedOrKeptAlone() throws Exception {
		File video = Media.video(folder.getRoot(), "clip.mp4", 3);
		File song = Media.audio(folder.getRoot(), "song.mp3", 5);
		Media.serve(video, song);
		// The Audio row opens a screen whose intent is kept, so the same video can be opened again
		// in later screens.
		Intent screen = next(pick("Audio", 0));
		AudioOptionActivity audio = open(AudioOptionActivity.class, screen);
		// Apply with no option chosen only shows a toast.
		click(audio, "Apply");
		assertEquals("Please choose any effect before apply", ShadowToast.getTextOfLatestToast());

		click(audio, "Change audio");
		Intent pickSong = next(audio);
		AudioActivity picker = click(open(AudioActivity.class, pickSong), 0);
		// Hands the song picker's result code and intent back to the audio screen as if the picked
		// activity had returned.
		shadowOf(audio).receiveResult(pickSong, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		click(audio, "Apply");
		press(done(), DialogInterface.BUTTON_POSITIVE);
		File changed = new File(folder.getRoot(), "AudioChanged-clip.mp4");
		assertEquals("22050", Media.probe(changed, "stream=sample_rate")); // the song's sound
		// The changed file keeps the video's 3 s, not the song's 5 s.
		assertEquals(3.0, Media.seconds(changed), 0.2);

		// A second screen from the same intent is stopped before its job runs, so the result comes
		// by notification instead of a dialog.
		ActivityController<AudioOptionActivity> unseen = Robolectric.buildActivity(AudioOptionActivity.class, screen).setup();
		click(unseen.get(), "Mute");
		click(unseen.get(), "Apply");
		unseen.pause().stop();
		Media.runStartedService();
		Intent play = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(ViewVideo.class.getName(), play.getComponent().getClassName());
		File muted = new File(folder.getRoot(), "Mute-clip.mp4");
		assertEquals(muted.getPath(), play.getStringExtra("videofilename"));
		// The probe must give only the video stream's type, so the muted file has no audio stream.
		assertEquals("video", Media.probe(muted, "stream=codec_type"));

		audio = open(AudioOptionActivity.class, screen);
		click(audio, "Convert to audio");
		click(audio, "Apply");
		done();
		// Convert to audio writes clip.mp3 next to the video, containing audio.
		assertEquals("audio", Media.probe(new File(folder.getRoot(), "clip.mp3"), "stream=codec_type"));
	}

	/** Picks the video at position for slot 1 or 2 of the merge screen. */
	private void slot(MergeOptionActivity merge, int slot, int position) {
		// Slot 1 and slot 2 are chosen through imageView1 and imageView2, and each opens a video
		// list for a result.
		merge.findViewById(slot == 1 ? R.id.imageView1 : R.id.imageView2).performClick();
		Intent pickVideo = next(merge);
		VideoActivity list = click(open(VideoActivity.class, pickVideo), position);
		shadowOf(merge).receiveResult(pickVideo, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	@Test
	public void mergeJoinsTwoAviVideosAndRefusesAnotherFormat() throws Exception {
		File one = Media.video(folder.getRoot(), "one.avi", 2);
		Media.serve(one, Media.video(folder.getRoot(), "two.avi", 3), Media.video(folder.getRoot(), "three.mp4", 1));
		DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
		click(dashboard, "Merge");
		MergeOptionActivity merge = open(MergeOptionActivity.class, next(dashboard));
		slot(merge, 1, 0);
		// Slot 2 gets the row at position 2, which must bring up the dialog titled "compatibility
		// ".
		slot(merge, 2, 2);
		assertEquals("compatibility ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		click(merge, "Apply");
		// That pick is not kept, so Apply asks for both videos.
		assertEquals("Please select both videos ", ShadowToast.getTextOfLatestToast());
		slot(merge, 2, 1);
		click(merge, "Apply");
		done();
		File merged = new File(folder.getRoot(), "Merged-one.avi");
		assertEquals("avi", Media.probe(merged, "format=format_name"));
		// Two clips of 2 s and 3 s join into one AVI of about 5 s.
		assertEquals(5.0, Media.seconds(merged), 0.2);
	}

	@Test
	public void aMergeSeenToItsEndSaysSoThoughItsTimeRoundsPastTheWholeSeconds() throws Exception {
		// Clips of 2.6 s each: the existing comment gives 2 s each to the screen but 5 s written,
		// so the total is more than the whole seconds the screen added up.
		File one = Media.video(folder.getRoot(), "one.avi", 2.6), two = Media.video(folder.getRoot(), "two.avi", 2.6);
		Media.serve(one, two); // 2 s each to the screen, 5 s written
		DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
		click(dashboard, "Merge");
		MergeOptionActivity merge = open(MergeOptionActivity.class, next(dashboard));
		slot(merge, 1, 0);
		slot(merge, 2, 1);
		// The second clip is fed through a fifo, so the merge reads it slowly and ends 3 s after
		// its data.
		feedThroughFifo(two);
		click(merge, "Apply");
		// Passes only if the done dialog is titled Video Editor once the job ends.
		done();
	}

	@Test
	public void eachJobThatEndsUnseenOpensItsOwnResult() throws Exception {
		File video = Media.video(folder.getRoot(), "clip.mp4", 1);
		Media.serve(video);
		// A bare intent with the video's path is enough to open the option screens directly.
		Intent screen = new Intent().putExtra("videofilename", video.getPath());
		ActivityController<AudioOptionActivity> audio = Robolectric.buildActivity(AudioOptionActivity.class, screen).setup();
		click(audio.get(), "Mute");
		click(audio.get(), "Apply");
		// The first unseen job's result is not checked; it only has to come before the second.
		unseen(audio);
		ActivityController<VideoOptionActivity> effects = Robolectric.buildActivity(VideoOptionActivity.class, screen).setup();
		click(effects.get(), "Mirror");
		click(effects.get(), "Apply");
		// The second job's notification must open its own Mirror file, not the Mute file of the
		// job before it.
		assertEquals(new File(folder.getRoot(), "Mirror-clip.mp4").getPath(), unseen(effects));
		// The done notification can be cleared by the user.
		assertEquals(0, notification().flags & Notification.FLAG_NO_CLEAR);
		DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
		click(dashboard, "Convert");
		ActivityController<VideoActivity> list = Robolectric.buildActivity(VideoActivity.class, next(dashboard)).setup();
		click(list.get(), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The convert job is stopped unseen too, and format row 0 writes the AVI.
		assertEquals(new File(folder.getRoot(), "converted-clip.avi").getPath(), unseen(list));
	}

	/** Opens the effects screen, presses buttons, applies, and returns the file written. */
	private File apply(Intent screen, String... buttons) {
		// Each call opens a new effects screen, so effects pressed in earlier calls don't carry
		// over.
		VideoOptionActivity options = open(VideoOptionActivity.class, screen);
		for (String button : buttons) click(options, button);
		click(options, "Apply");
		press(done(), DialogInterface.BUTTON_POSITIVE);
		// The written path is read from VideoOptionActivity's static OutputFileName after the job
		// ends.
		return new File(VideoOptionActivity.OutputFileName);
	}

	/** Mean difference between frame's pixels and the values that expected gives for each (x, y). */
	static double difference(int[][] frame, IntBinaryOperator expected) {
		// Averages over every pixel; for a 2×2 frame of 10s against an expected 12 everywhere, the
		// sum is 8 and the result 8/2/2 = 2.
		double sum = 0;
		for (int y = 0; y < frame.length; y++)
			for (int x = 0; x < frame[0].length; x++) sum += Math.abs(frame[y][x] - expected.applyAsInt(x, y));
		return sum / frame.length / frame[0].length;
	}

	/** Mean square of the difference between neighbouring pixels: less for a blurred picture. */
	private static double sharpness(int[][] frame) {
		// Only horizontal neighbours are compared, and the sum is divided by every pixel, not by
		// the count of pairs.
		double sum = 0;
		for (int[] row : frame)
			for (int x = 1; x < row.length; x++) sum += (row[x] - row[x - 1]) * (row[x] - row[x - 1]);
		return sum / frame.length / frame[0].length;
	}

	/** Mean difference between the R, G and B of each pixel: none for a gray picture. */
	private static double colour(int[][] rgb) {
		// Treats each row as triples of R, G, B and compares each value with the next channel of
		// its own pixel, cycling: x = 3 gives index 4 (R with G), and x = 5 gives 3 + 0 = 3 (B
		// with R).
		return difference(rgb, (x, y) -> rgb[y][x - x % 3 + (x + 1) % 3]);
	}

	@Test
	public void effectsChangeTheVideoAsTheySay() throws Exception {
		File video = Media.video(folder.getRoot(), "clip.mp4", 3);
		Media.serve(video);
		Intent screen = next(pick("Effects", 0));
		click(open(VideoOptionActivity.class, screen), "Apply");
		assertEquals("Please choose any effect before apply", ShadowToast.getTextOfLatestToast());
		// The source frame at 1 s in gray is the reference for the geometric checks, with width
		// and height taken from it.
		int[][] in = Media.frame(video, 1, "gray");
		int width = in[0].length, height = in.length;
		double seconds = Media.seconds(video);

		File blurred = apply(screen, "Blur");
		assertEquals("Blurred-clip.mp4", blurred.getName());
		// Blur must at least halve the sharpness measure.
		assertTrue(sharpness(Media.frame(blurred, 1, "gray")) < sharpness(in) / 2);
		assertTrue(apply(screen, "Compress").length() < video.length());
		assertEquals(seconds / 2, Media.seconds(apply(screen, "Fast")), 0.2);
		assertEquals(seconds * 2, Media.seconds(apply(screen, "Slow")), 0.2);
		// The source must be colourful first, so that the Gray check below says something.
		assertTrue(colour(Media.frame(video, 1, "rgb24")) > 20);
		assertTrue(colour(Media.frame(apply(screen, "Gray"), 1, "rgb24")) < 3);
		// Tolerances of 8 gray levels leave room for lossy encoding.
		assertTrue(difference(Media.frame(apply(screen, "Mirror"), 1, "gray"), (x, y) -> in[y][width - 1 - x]) < 8);
		assertTrue(difference(Media.frame(apply(screen, "Negative"), 1, "gray"), (x, y) -> 255 - in[y][x]) < 8);
		int[][] right = Media.frame(apply(screen, "Rotate right"), 1, "gray");
		// Rotating right swaps the sides, so the output row length must equal the source height.
		assertEquals(height, right[0].length);
		// Output (x, y) comes from source row height-1-x and column y; at x = 0 that is the
		// source's bottom row.
		assertTrue(difference(right, (x, y) -> in[height - 1 - x][y]) < 8);
		// Two right turns give a half turn, which flips both axes.
		int[][] upsideDown = Media.frame(apply(screen, "Rotate right", "Rotate right"), 1, "gray");
		assertTrue(difference(upsideDown, (x, y) -> in[height - 1 - y][width - 1 - x]) < 8);
		int[][] left = Media.frame(apply(screen, "Rotate left"), 1, "gray");
		// Rotating left takes output (x, y) from source row x, column width-1-y.
		assertTrue(difference(left, (x, y) -> in[x][width - 1 - y]) < 8);
	}

	@Test
	public void whileAJobRunsBackOffersBackgroundNoOrCancel() throws Exception {
		// The fifo never gets data in this test, so the job stays running until it is cancelled.
		File input = new File(folder.getRoot(), "clip.mp4"); // a video that arrives only when written
		Media.run("mkfifo", input.getPath());
		// The fifo can't be read for metadata, so its duration is set to 10000 ms in the shadow.
		ShadowMediaMetadataRetriever.addMetadata(input.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
		ActivityController<VideoOptionActivity> screen = Robolectric.buildActivity(VideoOptionActivity.class,
				new Intent().putExtra("videofilename", input.getPath())).setup();
		VideoOptionActivity options = screen.get();
		click(options, "Mirror");
		click(options, "Apply");
		Service service = Robolectric.buildService(VideoTrimmingService.class,
				shadowOf(options).getNextStartedService()).create().startCommand(0, 1).get();
		FileOutputStream writer = new FileOutputStream(input); // opens once ffmpeg reads
		listAsRunning(true);
		// With the service listed as running, a second Apply is refused with a toast.
		click(options, "Apply");
		assertEquals("Previous process is in progress", ShadowToast.getTextOfLatestToast());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// Back is sent to the progress bar, which must offer the background choice.
		options.progressBar.dispatchKeyEvent(back);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Run that in Background", shadowOf(choice).getTitle().toString());
		// The neutral button only closes the choice; the job carries on.
		press(choice, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(choice.isShowing());
		options.progressBar.dispatchKeyEvent(back);
		// Positive sends the app home, and the notification made on stopping must carry "bool" as
		// its bool extra.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(next(options).hasCategory(Intent.CATEGORY_HOME));
		screen.pause().stop();
		Intent working = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals("bool", working.getStringExtra("bool"));

		screen.restart().resume();
		options.progressBar.dispatchKeyEvent(back);
		// Negative cancels: the screen goes to the dashboard, stops the service and clears the
		// notification.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(DashBoardActivity.class.getName(), next(options).getComponent().getClassName());
		assertEquals(VideoTrimmingService.class.getName(), shadowOf(options).getNextStoppedService().getComponent().getClassName());
		assertEquals(null, notification());
		// Waits until the service has stopped itself after the cancel.
		Media.waitFor(() -> shadowOf(service).isStoppedBySelf());
		// The progress bar still showing means no done dialog replaced it.
		assertTrue(options.progressBar.isShowing()); // no done message came
		try {
			// A write to a fifo whose reader has closed throws IOException, so reaching the next
			// line means the job still held it open.
			writer.write(new byte[1 << 16]);
			throw new AssertionError("ffmpeg still reads");
		} catch (IOException ended) {
		}

		// With no job listed, the audio screen starts its own, and its cancel must stop the
		// service too.
		listAsRunning(false);
		AudioOptionActivity audio = open(AudioOptionActivity.class, new Intent().putExtra("videofilename", input.getPath()));
		click(audio, "Mute");
		click(audio, "Apply");
		audio.progressBar.dispatchKeyEvent(back);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(VideoTrimmingService.class.getName(), shadowOf(audio).getNextStoppedService().getComponent().getClassName());
	}
}
