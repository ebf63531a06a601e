package com.quaverel.moviestudio.view;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.quaverel.moviestudio.R;

/**
 * Lists media files, one video_preview row each, with the file's name and duration. Video and audio
 * rows have the same columns.
 */
public class VideoCursorAdapter extends ResourceCursorAdapter {

	public VideoCursorAdapter(Context context, Activity activity, int layout, Cursor cursor) {
		super(context, layout, cursor, 0);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView name = (TextView) view.findViewById(R.id.VideoName);
		TextView duration = (TextView) view.findViewById(R.id.VideoDuration);
		name.setText(cursor.getString(cursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
		long seconds = cursor.getLong(cursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) / 1000;
		duration.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
	}
}
