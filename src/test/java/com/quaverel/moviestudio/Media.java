package com.quaverel.moviestudio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import com.quaverel.moviestudio.service.VideoTrimmingService;

/** The parts of the phone that tests play: media files made with ffmpeg, the media store, waiting. */
public class Media {

	/** Runs a program and returns what it printed; fails the test when it fails. */
	public static String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes());
		assertTrue(String.join(" ", command) + "\n" + out, process.waitFor() == 0);
		return out.trim();
	}

	/** A video of the given length with a test picture and a tone, its container from its name. */
	public static File video(File dir, String name, double seconds) throws Exception {
		File file = new File(dir, name);
		run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=" + seconds,
				"-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-shortest", file.getPath());
		return file;
	}

	/** A tone of the given length at 22050 Hz, as an MP3 file. */
	public static File audio(File dir, String name, int seconds) throws Exception {
		File file = new File(dir, name);
		run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=880:sample_rate=22050:duration=" + seconds,
				file.getPath());
		return file;
	}

	/** ffprobe's answer for entries, e.g. "format=duration" or "stream=codec_type". */
	public static String probe(File file, String entries) throws Exception {
		return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", file.getPath());
	}

	public static double seconds(File file) throws Exception {
		return Double.parseDouble(probe(file, "format=duration"));
	}

	/** The frame at time seconds of a video (0 for a picture), as rows of pixel values ("gray") or of R, G, B values ("rgb24"). */
	public static int[][] frame(File video, double time, String pixelFormat) throws Exception {
		String[] size = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
				"-of", "csv=p=0", video.getPath()).split(",");
		int width = Integer.parseInt(size[0]) * (pixelFormat.equals("gray") ? 1 : 3), height = Integer.parseInt(size[1]);
		List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-i", video.getPath(),
				"-frames:v", "1", "-f", "rawvideo", "-pix_fmt", pixelFormat, "-"));
		if (time > 0) command.addAll(3, Arrays.asList("-ss", "" + time)); // a still picture takes no seeking
		Process ffmpeg = new ProcessBuilder(command).start();
		byte[] raw = ffmpeg.getInputStream().readAllBytes();
		assertTrue(ffmpeg.waitFor() == 0 && raw.length == width * height);
		int[][] rows = new int[height][width];
		for (int i = 0; i < raw.length; i++) rows[i / width][i % width] = raw[i] & 0xff;
		return rows;
	}

	/** Serves files through the media store and tells the metadata retriever their real sizes. */
	public static void serve(File... files) throws Exception {
		MediaProvider.files = new ArrayList<>(Arrays.asList(files));
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		for (File file : files) {
			String path = file.getPath();
			long duration = Math.round(seconds(file) * 1000);
			MediaProvider.durations.put(file, duration);
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration);
			if (!path.endsWith(".mp3")) {
				String[] size = probe(file, "stream=width,height").split("\\s+");
				ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
				ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1]);
				ShadowMediaMetadataRetriever.addFrame(path, duration * 1000 / 2,
						Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888));
			}
		}
	}

	/** Starts the service that a screen asked for, as Android would, and waits until it stops itself. */
	public static Service runStartedService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		final Service service = Robolectric.buildService(VideoTrimmingService.class, intent).create()
				.startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		return service;
	}

	/** Runs the main looper until the condition holds, for at most a minute. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The media store: answers the screens' queries with the files a test serves. */
	public static class MediaProvider extends ContentProvider {
		static List<File> files = new ArrayList<>();
		/** Each served file's duration in milliseconds, as serve measured it. */
		static Map<File, Long> durations = new HashMap<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			boolean audio = uri.getPath().contains("/audio/");
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int id = 0; id < files.size(); id++) {
				File file = files.get(id);
				if (file.getName().endsWith(".mp3") != audio) continue;
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					switch (projection[i]) {
					case MediaStore.MediaColumns._ID: row[i] = id; break;
					case MediaStore.MediaColumns.DATA: row[i] = file.getPath(); break;
					case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = file.getName(); break;
					case MediaStore.MediaColumns.SIZE: row[i] = file.length(); break;
					case MediaStore.MediaColumns.DURATION: row[i] = durations.get(file); break;
					default: row[i] = file.lastModified() / 1000;
					}
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
