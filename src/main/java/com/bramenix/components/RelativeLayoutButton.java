package com.bramenix.components;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Wraps a round button layout already on screen (found by its id) so its text, image, colour,
 * padding and click listener can be set. It never adds or moves views.
 */
public class RelativeLayoutButton {
	private final View view;

	public RelativeLayoutButton(Context activity, int viewId) {
		// The context must be an Activity whose content view holds viewId. Otherwise the cast
		// fails, or view is null and every setter throws.
		view = ((Activity) activity).findViewById(viewId);
	}

	/**
	 * childId is looked up under the wrapped view, not the whole screen.
	 */
	public void setText(int childId, String text) {
		((TextView) view.findViewById(childId)).setText(text);
	}

	public void setImageResource(int childId, int drawable) {
		((ImageView) view.findViewById(childId)).setImageResource(drawable);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		view.setOnClickListener(listener);
	}

	public void setBackgroundColor(int color) {
		view.setBackgroundColor(color);
	}

	public void setPadding(int left, int top, int right, int bottom) {
		view.setPadding(left, top, right, bottom);
	}
}
