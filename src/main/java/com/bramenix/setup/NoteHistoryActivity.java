/*
 * Lists the stored notes for one cycle, or for dates before the stored cycles, and lets the user
 * edit or delete them. loadParameters reads the cycle date or the earlier-notes flag from the
 * extras, sets the title and fixes currentCycleCal. onResume then rebuilds the list from storage
 * through NoteHelper, so changes made in the note editor appear on return. A long press opens a
 * menu: edit opens the note editor for that date, and delete removes the note and reloads the
 * list. The activity is recreated when the stored locale differs from the one applied at creation.
 */
package com.bramenix.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenix.DateHelper;
import com.bramenix.LocaleHelper;
import com.bramenix.NoteHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;
import com.bramenix.shared.AnalyticsListActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class NoteHistoryActivity extends AnalyticsListActivity {
	
	private boolean useEarlierDates;
	/**
	 * Filled only inside loadParameters and only when the title view exists; otherwise it stays
	 * null when passed to NoteHelper.
	 */
	private Calendar currentCycleCal;
    /**
     * The locale applied in onCreate, compared in onResume to catch a language change made
     * elsewhere.
     */
    private String locale = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reset before super.onCreate so no earlier value carries over when extras are absent.
		useEarlierDates = false;
		super.onCreate(savedInstanceState);
		if (!StorageHelper.isLocaleEmpty(this)){  
            locale = LocaleHelper.setActivityLocale(this);  
        } 
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.setup_view_notes);
		loadParameters();
		registerForContextMenu(getListView());
	}
	
	private void loadParameters(){
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			int cycleMonth = extras.getInt("month", -1);
			int cycleDay = extras.getInt("day", -1);
			int cycleYear = extras.getInt("year", -1);
			// Missing key reads as false.
			useEarlierDates = extras.getBoolean("earlierNotes");
			
			if (cycleMonth != -1 && cycleDay != -1 && cycleYear != -1){
				View title = findViewById(R.id.setup_notes_title);
				if (title != null) {
					TextView titleText = (TextView)title;
					String titleFormat = getString(R.string.setup_notes_title);
					
					currentCycleCal = new GregorianCalendar(cycleYear, cycleMonth, cycleDay);
					titleText.setText(String.format(titleFormat, DateHelper.dateToString(currentCycleCal.getTime(), "MM/dd/yyyy")));
				}
			} else if (useEarlierDates){
				View title = findViewById(R.id.setup_notes_title);
				if (title != null) {
					TextView titleText = (TextView)title;
					String titleFormat = getString(R.string.noteHistory_earlierNotes);
					
					List<Date> dates = StorageHelper.loadDates(this);
					Date firstDate = null;
					if (dates != null && !dates.isEmpty()){
						// Takes the last entry of the stored date list as the reference for the
						// earlier-notes view.
						firstDate = dates.get(dates.size() - 1);
					}
					if (firstDate != null){
						currentCycleCal = DateHelper.dateToCalendar(firstDate);
					}
					
					titleText.setText(titleFormat);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Check if language was changed
        if (!StorageHelper.isLocaleEmpty(this) && !locale.equals(StorageHelper.getLocale(this))){  
                // setupList still runs on this pass after recreate is requested.
                recreate();  
        }
			
		// Rebuilt on every resume, which also refreshes the list after returning from the note
		// editor.
		setupList();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.noteshistory_menu, menu);
		
		menu.setHeaderTitle(R.string.setup_notes_menu_title);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		
		// info.position is the long-pressed row, which the edit and delete branches use to look up
		// the note's date.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case R.id.noteshistory_menu_edit:
		        itemClick(getListView(), info.position);
	    	    break;
	        case R.id.noteshistory_menu_delete:
	        	removeNote(info.position);
	      	    break;
	        default:
	           handled = super.onContextItemSelected(item);
	    }
		
		return handled;
	}
	
	private void removeNote(int position){
		NotesHistoryAdapter notesAdapter = (NotesHistoryAdapter) getListAdapter();
		
		// A negative position yields a null date, which is still passed to removeNote.
		Date date = position >= 0 ? notesAdapter.getItem(position) : null;
		StorageHelper.removeNote(date, this);
		
		Map<Date, String> notes = StorageHelper.loadNotes(this);
		List<Date> notesValues = NoteHelper.getNotesValuesForCycle(notes, useEarlierDates, currentCycleCal, this);
		// Reloads notes from storage after the removal and hands them to the existing adapter
		// instead of creating a new one.
		notesAdapter.setupNotes(notesValues, notes);
		
		notesAdapter.notifyDataSetChanged();
		// Shows the empty message when no notes remain for this cycle.
		findViewById(R.id.no_notes).setVisibility(notesValues == null || notesValues.isEmpty() ? View.VISIBLE : View.GONE);
	}
	
	private void setupList() {
		Map<Date, String> notes = StorageHelper.loadNotes(this);
		List<Date> notesValues = NoteHelper.getNotesValuesForCycle(notes, useEarlierDates, currentCycleCal, this);
		
		if (notesValues != null && !notesValues.isEmpty()){
			View noNotes = findViewById(R.id.no_notes);
			// The no-notes view shows only while the list is empty.
			noNotes.setVisibility(View.GONE);
		} else {
			findViewById(R.id.no_notes).setVisibility(View.VISIBLE);
		}
		
		// A new adapter is created on each resume from the freshly loaded notes.
		NotesHistoryAdapter notesAdapter = new NotesHistoryAdapter(
				this, notesValues, notes, currentCycleCal, useEarlierDates);
		notesAdapter.setCurrentActivity(this);
		setListAdapter(notesAdapter);
		setupItemClickListener();
	}
	
	private void setupItemClickListener(){
		ListView listView = getListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row view supplies the context for the intent in itemClick.
				itemClick(view, position);
			}
		});
	}
	
	private void itemClick(View view, int position) {
		
		NotesHistoryAdapter notesAdapter = (NotesHistoryAdapter) getListAdapter();
		
		Date date = position >= 0 ? notesAdapter.getItem(position) : null;
		
		// Without a date the editor starts with no extras and its date stays null.
		Intent myIntent = new Intent(view.getContext(), NewNoteActivity.class); 
		
		if (date != null){  
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Calendar.MONTH is 0-based, matching what NewNoteActivity expects.
			myIntent.putExtra("month", cal.get(Calendar.MONTH));  
			myIntent.putExtra("day", cal.get(Calendar.DAY_OF_MONTH));  
			myIntent.putExtra("year", cal.get(Calendar.YEAR));  
		}
		
		// Request code 0 has no result handling here; the list refreshes in onResume.
		startActivityForResult(myIntent, 0);
	}

	protected void removeCycle(int position) {
		HistoryDateAdapter dateAdapter = (HistoryDateAdapter) getListAdapter();
		
		// Position 0 maps to null and position n to the adapter's date at n - 1.
		dateAdapter.remove(position > 0 ? dateAdapter.getDate(position - 1) : null);
		
		dateAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The public (View) signature is the form a layout's onClick attribute calls.
	 */
	public void backButtonClicked(View view) {
		finish();
	}
}
