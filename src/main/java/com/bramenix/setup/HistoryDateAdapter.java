/*
 * A list adapter that shows one row per stored date, with the date in long form and its day gap to
 * the entry before it in the list. Gaps of 26 to 32 days show in blue and all other gaps in red.
 * When hasEarlierNotes is set it adds one last row labelled for earlier notes, with an empty gap
 * text. Removing a date deletes it from the list and from storage, using the activity given
 * through setCurrentActivity as the context.
 */
package com.bramenix.setup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bramenix.DateHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;

import java.util.Date;
import java.util.List;

class HistoryDateAdapter extends ArrayAdapter<Date>{
	
	/**
	 * The list passed to the constructor is kept here as well as handed to the superclass.
	 */
	private final List<Date> dates;
	/**
	 * Used only as the context for storage removal in remove, so it must be set before any date is
	 * removed.
	 */
	private Activity currentActivity;
	private boolean hasEarlierNotes;

	public HistoryDateAdapter(Context context, List<Date> dates, boolean hasEarlierNotes) {
		super(context, R.layout.setup_enterhistory_listitem, dates);
		this.dates = dates;
		this.hasEarlierNotes = hasEarlierNotes;
	}
	
	@Override
	public int getCount(){
		// The extra row sits at index dates.size(), past the last date.
		return hasEarlierNotes ? dates.size() + 1 : dates.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.setup_enterhistory_listitem, null);
		}
		
	  // A null date marks the extra earlier-notes row.
	  Date date = position < dates.size() ? dates.get(position) : null;

	  Date nextDate = null;
	  
	  // The gap is measured against the row above, so row 0 has no neighbour and is labelled as
	  // the current entry.
	  if (position < dates.size() && position > 0){
			nextDate  = dates.get(position - 1);
	  }
	  
	  if (date != null){
			// Set date text
		 TextView dateText = (TextView)rowView.findViewById(R.id.setup_enterhistory_date);
		 if (dateText != null){
				dateText.setText(DateHelper.dateToString(date, "EEEE, MMMM d, yyyy"));
		 }
		  
		  TextView dateDiffText = (TextView)rowView.findViewById(R.id.setup_enterhistory_diff);
		  setDateDiffText(date, nextDate, dateDiffText);
	  } else {
		  // Set date text
		  TextView dateText = (TextView)rowView.findViewById(R.id.setup_enterhistory_date);
		  if (dateText != null){
			  dateText.setText(getContext().getString(R.string.noteHistory_earlierNotes));
		  }

		  // Clean up second text view in case it had been used earlier
		  TextView dateDiffText = (TextView)rowView.findViewById(R.id.setup_enterhistory_diff);
		  // Rows are recycled through convertView, so any gap text left from an earlier date row
		  // is cleared here.
		  dateDiffText.setText("");
	  }

	  return rowView;
	}

	private void setDateDiffText(Date date, Date nextDate, TextView dateDiffText) {
		if (dateDiffText != null){
			
			// Get day difference and format text
			int diff = Math.abs(DateHelper.determineDayDifference(date, nextDate));
			if (nextDate == null){
				dateDiffText.setText(getContext().getString(R.string.setup_enterhistory_current));
				dateDiffText.setTextColor(Color.parseColor("#034585"));		
			} else if (diff == 1){
				String text = getContext().getString(R.string.setup_enterhistory_day);
			    // The format string takes the day count. A 1-day gap uses the singular text and is
			    // always red.
			    dateDiffText.setText(String.format(text, diff));
			    dateDiffText.setTextColor(Color.RED);		
			} else {
				String text = getContext().getString(R.string.setup_enterhistory_days);
				dateDiffText.setText(String.format(text, diff));
				// Example: a 28-day gap shows the plural text in blue, and a 40-day gap shows it
				// in red.
				if (diff >= 26 && diff <= 32){
					dateDiffText.setTextColor(Color.parseColor("#034585"));		
				} else {
					dateDiffText.setTextColor(Color.RED);		
				}
			}
		}
	}
	
	@Override
	public void remove(Date date){
		if (date != null){
			dates.remove(date);
			StorageHelper.removeDate(date, currentActivity);
		}
		super.remove(date);
	}

	public Date getDate(int index){
		// Returns null for an empty list or any index at or past the last date, including the
		// earlier-notes row.
		return dates != null && !dates.isEmpty() && index < dates.size() ? dates.get(index) : null;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public boolean hasEarlierNotes() {
		return hasEarlierNotes;
	}

	public void setHasEarlierNotes(boolean hasEarlierNotes) {
		this.hasEarlierNotes = hasEarlierNotes;
	}	
}
