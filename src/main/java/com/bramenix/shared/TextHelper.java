package com.bramenix.shared;

import android.app.Activity;
import android.graphics.Paint;
import android.widget.TextView;

public class TextHelper {
	/**
	 * Returns cachedPx when it is above 0; otherwise the largest whole pixel size at which the
	 * view's text is no wider than ratio times the screen width.
	 */
	public static float getBestFitTextSize(TextView textView, float cachedPx, float ratio, Activity activity) {
		if (cachedPx > 0) {
			return cachedPx;
		}

		float maxWidth = DevicePropertiesHelper.getDeviceWidth(activity) * ratio;
		String text = textView.getText().toString();
		// A copy, so trying sizes during the search leaves the view's own paint as it was.
		Paint paint = new Paint(textView.getPaint());

		// Binary search over whole pixel sizes from 1 to the allowed width.
		int low = 1;
		// When the allowed width is under 1 px, high stays 1 and the answer is 1 even if the text
		// is wider.
		int high = Math.max(1, (int) maxWidth);
		while (low < high) {
			// Rounding mid up keeps the loop moving: with low 4 and high 5, mid is 5, so either
			// low = 5 or high = 4 ends it, where rounding down would give mid 4 and repeat
			// forever.
			int mid = (low + high + 1) / 2;
			paint.setTextSize(mid);
			if (paint.measureText(text) <= maxWidth) {
				low = mid;
			} else {
				high = mid - 1;
			}
		}
		return low;
	}
}
