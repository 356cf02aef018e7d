/*
 * Holds one row's date and note text views for NotesHistoryAdapter, which fills it when a row is
 * inflated and reads it back from the view tag on reuse.
 */
package com.bramenix.setup;

import android.view.View;
import android.widget.TextView;

class NotesHistoryViewHolder {
	private TextView dateView;

	private TextView noteView;

	public TextView getDateView() {
		return dateView;
	}

	public void setDateView(View dateView) {
		if (dateView != null) {
			this.dateView = (TextView) dateView;
		} else {
			this.dateView = null;
		}
	}

	public TextView getNoteView() {
		return noteView;
	}

	public void setNoteView(View noteView) {
		if (noteView != null) {
			this.noteView = (TextView) noteView;
		} else {
			this.noteView = null;
		}
	}

}
