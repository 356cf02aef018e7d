/*
 * A DatePicker subclass that adds no behaviour of its own: each of its three constructors passes
 * its arguments unchanged to the matching DatePicker constructor.
 */
package com.bramenix.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

public class BramenixDatePicker extends DatePicker {

	public BramenixDatePicker(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public BramenixDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BramenixDatePicker(Context context) {
		super(context);
	}

}
