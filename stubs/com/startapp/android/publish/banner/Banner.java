package com.startapp.android.publish.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for StartApp's banner view: an empty strip 50dp high that hideBanner hides. */
public class Banner extends View {
	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = Math.round(50 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	public void hideBanner() {
		setVisibility(GONE);
	}
}
