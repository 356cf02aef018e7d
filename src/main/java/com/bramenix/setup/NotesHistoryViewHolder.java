package com.bramenix.setup;

import android.view.View;
import android.widget.TextView;

class NotesHistoryViewHolder {
	private TextView dateView;

	private TextView noteView;

	public TextView getDateView() {
		return dateView;
	}

	public void setDateView(View iBDateView) {
		if (iBDateView != null) {
			this.dateView = (TextView) iBDateView;
		} else {
			this.dateView = null;
		}
	}

	public TextView getNoteView() {
		return noteView;
	}

	public void setNoteView(View ibNoteView) {
		if (ibNoteView != null) {
			this.noteView = (TextView) ibNoteView;
		} else {
			this.noteView = null;
		}
	}

}
