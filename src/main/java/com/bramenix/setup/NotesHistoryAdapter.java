/*
 * Shows a list of dated notes, one row per date, with the row text looked up in a date-to-note
 * map. getView reuses row views through NotesHistoryViewHolder tags. It prints either the bare
 * note or, when earlier dates are off, a cycle-day number counted from currentCycleCal followed by
 * the note. getCount, getItem and getView read notesDateList, which setupNotes can replace. remove
 * deletes stored notes through currentActivity, so setCurrentActivity must come first.
 */
package com.bramenix.setup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bramenix.DateHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

class NotesHistoryAdapter extends ArrayAdapter<Date> {

	private final boolean useEarlierDates;

	private Activity currentActivity;

	private Map<Date, String> notes;

	private List<Date> notesDateList;

	private final Calendar currentCycleCal;

	public NotesHistoryAdapter(Context context, List<Date> items, Map<Date, String> notes, Calendar currentCycleCal, boolean useEarlier) {
		super(context, R.layout.setup_view_notes_listitem, items);

		this.notes = notes;
		useEarlierDates = useEarlier;
		this.notesDateList = items;
		this.currentCycleCal = currentCycleCal;
	}

	/**
	 * Swaps the data without notifying; the rows change only after notifyDataSetChanged.
	 */
	public void setupNotes(List<Date> items, Map<Date, String> notes) {
		this.notesDateList = items;
		this.notes = notes;
	}

	@Override
	public int getCount() {
		return notesDateList.size();
	}

	@Override
	public Date getItem(int position) {
		return getNoteDate(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotesHistoryViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new NotesHistoryViewHolder();

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.setup_view_notes_listitem, null);

			viewHolder.setDateView(convertView.findViewById(R.id.setup_view_notes_date));
			viewHolder.setNoteView(convertView.findViewById(R.id.setup_view_notes_note));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (NotesHistoryViewHolder) convertView.getTag();
		}

		Date date = notesDateList.get(position);
		if (date != null) {
			viewHolder.getDateView().setText(DateHelper.dateToString(date, "EEEE, MMMM d, yyyy"));

			String note = getNote(date);
			String noteString;
			if (useEarlierDates) {
				noteString = note;
			} else {
				String noteContent = getContext().getString(R.string.noteHistory_note);
				// Adds one to the day difference, so a note zero days from the cycle start is
				// labelled day 1 and one three days later is labelled day 4.
				int dayDiff = DateHelper.determineDayDifference(currentCycleCal, DateHelper.dateToCalendar(date)) + 1;
				noteString = String.format(noteContent, dayDiff, note);
			}

			viewHolder.getNoteView().setText(noteString);
		}

		return convertView;
	}

	/**
	 * Drops the date from this adapter's list and deletes its stored note through currentActivity,
	 * then lets ArrayAdapter remove it from its own list.
	 */
	@Override
	public void remove(Date date) {
		if (date != null) {
			notesDateList.remove(date);
			StorageHelper.removeNote(date, currentActivity);
		}
		super.remove(date);
	}

	/**
	 * A null or empty list, or a position past the end, yields null, which getNote turns into an
	 * empty note.
	 */
	private Date getNoteDate(int position) {
		return notesDateList != null && !notesDateList.isEmpty() && position < notesDateList.size() ? notesDateList.get(position) : null;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public String getNote(int position) {
		Date date = getNoteDate(position);
		return getNote(date);
	}

	private String getNote(Date date) {
		return notes != null && notes.containsKey(date) ? notes.get(date) : "";
	}

}
