/*
 * Lists the device's audio files from the media store, sorted by display name, in rows bound by
 * VideoCursorAdapter; a tap closes the screen and returns that file's path.
 */
package com.quaverel.moviestudio.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.startapp.android.publish.banner.Banner;
import com.quaverel.moviestudio.R;

/**
 * Audio picker: lists the device's audio files. A click returns the file's path as the extra
 * "audiofilename" with RESULT_OK.
 */
public class AudioActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The cursor adapter needs _ID, DATA gives the path returned on a tap, and DISPLAY_NAME
		// and DURATION fill each row.
		String[] parameters = new String[] { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.DURATION };
		Cursor audiocursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				parameters, null, null, MediaStore.Audio.Media.DISPLAY_NAME);
		// With no audio the screen closes without setResult, so the caller gets RESULT_CANCELED
		// and no path.
		if (audiocursor == null || audiocursor.getCount() <= 0) {
			Toast.makeText(this, "No audio found in device", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		ListView audiolist = (ListView) findViewById(R.id.PhoneVideoList);
		audiolist.setAdapter(new VideoCursorAdapter(this, this, R.layout.video_preview, audiocursor));
		audiolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The adapter's item is its cursor, moved to the tapped row.
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				Intent result = new Intent();
				result.putExtra("audiofilename", cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
				setResult(RESULT_OK, result);
				finish();
			}
		});
		if (!ApplicationController.isShowAd(this)) {
			((Banner) findViewById(R.id.startAppBanner)).hideBanner();
		}
	}
}
