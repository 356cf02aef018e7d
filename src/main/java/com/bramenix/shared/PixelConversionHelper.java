/*
 * Converts density-independent pixels to pixels, rounding: 3 dips at density 1.5 gives 5.
 */
package com.bramenix.shared;

import android.content.Context;

public class PixelConversionHelper {
	public static int dipsToPixels(Context context, float dips){
		 float scale = context.getResources().getDisplayMetrics().density;
		 return (int)(dips * scale + 0.5f);
	}
}
