/*
 * Shows the stored cycle dates as a list, where a tap opens that date's notes and a long press
 * offers edit or delete, and offers a dialog for adding cycles or notes, changing mode and
 * emailing the history as plain text. setupList reloads dates from StorageHelper on create and on
 * every resume and builds a fresh HistoryDateAdapter, which the menu, click and removal handlers
 * then read rows from. Each resume may also schedule one research survey popup: popup_delay keeps
 * its number in pending_popup, which survives recreation, and popup_picker sends it to one of two
 * dialog builders. Those builders share bullet_selected with bullet_click.
 */
package com.bramenix.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenix.DateHelper;
import com.bramenix.LocaleHelper;
import com.bramenix.NoteHelper;
import com.bramenix.NotificationsHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;
import com.bramenix.SurveyHelper;
import com.bramenix.shared.AnalyticsListActivity;
import com.bramenix.surveys.survey1question2;
import com.bramenix.surveys.survey2question2;
import com.bramenix.surveys.survey3question2;
import com.bramenix.surveys.surveysuccess;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Allows the user to enter existing cycle dates 
 * Part of the initial app setup and used for adding, deleting and editing cycle dates after the initial setup
 */
public class EnterHistoryActivity extends AnalyticsListActivity
{
  /**
   * Both refer to this activity; anonymous listeners use them because "this" inside a listener is
   * the listener itself.
   */
  final Context popup_context = this;
  final Activity popup_activity = this;
  /**
   * Replaced by every setupList call; the edit, click and remove handlers fetch the same object
   * back through getListAdapter().
   */
  private HistoryDateAdapter dateAdapter;
  /**
   * Stays empty until a stored locale is applied; onResume compares it with the stored one to
   * detect a language change.
   */
  private String locale = "";

  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Runs before setContentView, so any locale set here is already in place when the layout is
    // inflated.
    if(!StorageHelper.isLocaleEmpty(this)) 
    {
      locale = LocaleHelper.setActivityLocale(this);
    }
    // Android requires window features to be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.setup_enterhistory);
    
    setupList();
    setupHistoryViewButtonClickHandlers();
    // Long presses on list rows open the menu built in onCreateContextMenu.
    registerForContextMenu(getListView());
    // A survey popup still waiting when the screen was recreated shows on the new screen.
    if (savedInstanceState != null && savedInstanceState.getInt("pending_popup") != 0)
    {
      popup_delay(savedInstanceState.getInt("pending_popup"));
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Zero means no popup is waiting; onCreate reposts any other value.
    outState.putInt("pending_popup", pending_popup);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // A popup still waiting would show on a window that is gone.
    popup_handler.removeCallbacksAndMessages(null);
  }

  @Override
  protected void onResume()
  { 
	  
	  super.onResume(); 
	  // If this schedules a popup and the locale check below then recreates the screen, the popup
	  // is not lost: onSaveInstanceState saves its number, onDestroy drops the posted callback and
	  // the new instance reposts it.
	  launch_survey_checks(); 
	  // If the stored locale changed while this screen was in the background (for example in
	  // settings), recreate so the layout reloads with the new language. With no stored locale
	  // there is nothing to change to.
	  if(!StorageHelper.isLocaleEmpty(this) && !this.locale.equals(StorageHelper.getLocale(this)))
	  {
	    this.recreate();
	  } 
	  // Rebuilding the list here picks up dates added, edited or removed on the screens this one
	  // starts.
	  setupList();
  }

  /**
   * Creates the context menu items anchored on top of tapping in the list view
   * 
   * @param menu the context menu of the click event
   * @param v the view clicked
   * @param menuInfo context menu info about the selected list item
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
  {
    // The row that was long-pressed.
    int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
    
    // When earlier notes exist, the last row is the one itemClick opens as earlier notes, so it
    // gets no edit or delete menu. For example, three dates plus earlier notes give a count of 4,
    // and only row 3 is left without a menu.
    if(!dateAdapter.hasEarlierNotes() || position != (dateAdapter.getCount()-1) ) 
    { 
      super.onCreateContextMenu(menu, v, menuInfo);
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.enterhistory_menu, menu);
      
      menu.setHeaderTitle(R.string.setup_enterhistory_menu_title);
    }
  }
  
  /**
   * Handles the context menu item selected event
   * 
   * @param item the context menu item that was selected
   * @return true when the item was handled otherwise false
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) 
  {
    boolean handled = true;
    // Carries the position of the row the menu was opened on.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    
    switch (item.getItemId()) 
    {
      case R.id.enterhistory_menu_edit:
    	editCycle(getListView(), info.position);
        break;
      case R.id.enterhistory_menu_delete:
    	removeCycle(info.position);
        break;
      default:
        // Ids this menu does not define are left to the base class, and its answer is returned.
        handled = super.onContextItemSelected(item);
    }
    
    return handled;
  }

  /**
   * Sets up the list view
   */
  private void setupList() 
  {
    // May be null; null and an empty list both show the placeholder below.
    List<Date> cycles = StorageHelper.loadDates(this);
    
    if (cycles != null && !cycles.isEmpty()) 
    {
      // The "no cycles" placeholder shows only while no dates exist.
      View noCyclesView = findViewById(R.id.no_cycles);
      noCyclesView.setVisibility(View.GONE);
    }
    else
    {
      findViewById(R.id.no_cycles).setVisibility(View.VISIBLE);
    }
    
    boolean hasEarlierNotes = StorageHelper.hasEarlierNotes(this);
    // A new adapter is built each time instead of updating the old one, so whatever is in storage
    // now is what the list shows.
    dateAdapter = new HistoryDateAdapter(this, cycles, hasEarlierNotes);
    dateAdapter.setCurrentActivity(this);
    setListAdapter(dateAdapter);
    // The new adapter comes with its click listener set again.
    setupItemClickListener();
  }

  /**
   * Sets up the OnItemClick event
   */
  private void setupItemClickListener()
  {
    ListView historyListView = getListView();
    historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
      {
    	itemClick(view, position);
      }
    });
  }
  
  /**
   * Action handler that occurs when the user selects the edit context menu item
   * 
   * @param view the view clicked
   * @param position the position in the list which passed
   */
  private void editCycle(View view, int position) 
  {
    // Shadows the field but refers to the same adapter that setupList installed.
    HistoryDateAdapter dateAdapter = (HistoryDateAdapter) getListAdapter();
    Date cycleDate = null;
    
    // With no date, no extras are added and the add screen opens without a preset date.
    if (position >= 0) 
    {
      cycleDate = dateAdapter.getDate(position);
    }
    
    Intent myIntent = new Intent(view.getContext(), AddHistoryDateActivity.class);
    
    if (cycleDate != null) 
    {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(cycleDate);
      // Calendar.MONTH is zero-based, so a date in March is sent as month 2, while day and year
      // are sent as shown.
      myIntent.putExtra("month", calendar.get(Calendar.MONTH));
      myIntent.putExtra("day", calendar.get(Calendar.DATE));
      myIntent.putExtra("year", calendar.get(Calendar.YEAR));
    }
        
    // The list is refreshed by onResume's setupList when this screen comes back.
    startActivityForResult(myIntent, 0);
  }
  
  /**
   * Action handler that occurs when the end user taps on an item in the list
   * 
   * @param view the view clicked
   * @param position the position in the list which passed
   */
  private void itemClick(View view, int position) 
  {
	HistoryDateAdapter dateAdapter = (HistoryDateAdapter) getListAdapter();
    Date firstDate = null;
      
    if (position >= 0)
    {
      // getDate may return null for the row that is not a date.
      firstDate = dateAdapter.getDate(position);
    }
      
    Intent myIntent = new Intent(view.getContext(), NoteHistoryActivity.class);
    
    if (firstDate != null)
    {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(firstDate);
      myIntent.putExtra("month", calendar.get(Calendar.MONTH));
      myIntent.putExtra("day", calendar.get(Calendar.DATE));
      myIntent.putExtra("year", calendar.get(Calendar.YEAR));
    }
    else if (position == (dateAdapter.getCount()-1)) {
      myIntent.putExtra("earlierNotes", true);
    }
    startActivityForResult(myIntent, 0);
  }
  
  /**
   * Action handler that occurs when the user selects the delete context menu item
   * 
   * @param position the position in the list which passed
   */
  private void removeCycle(int position) 
  { 
    // Works on the adapter installed by setupList, then rebuilds the list from storage below.
    HistoryDateAdapter dateAdapter = (HistoryDateAdapter) getListAdapter();
    Date cycleDate = null;
    
    if (position >= 0) 
    { 
      cycleDate = dateAdapter.getDate(position);
    }
    
    // The date is removed through the adapter and the list redrawn, then alarms are rebuilt, since
    // reminders depend on the stored cycle dates. The list is set up again, so the "no cycles"
    // placeholder shows once the last date is gone.
    dateAdapter.remove(cycleDate);
    dateAdapter.notifyDataSetChanged();
    setupList();
    
    NotificationsHelper.resetAlarms(getApplicationContext());
  }
  
  /**
   * Sets up the click listener for the 3 buttons (done, add, settings)
   */
  private void setupHistoryViewButtonClickHandlers() 
  {
    setupDoneButtonClick();
    setupAddButtonClick();
    setupSettingsButtonClick();
  }

  /**
   * Sets up the click listener for the done button
   */
  private void setupDoneButtonClick() 
  {
    View button = findViewById(R.id.setup_enterhistory_done);
    
    // The null checks let this run with a layout that lacks the button.
    if (button != null) 
    {
      button.setOnClickListener(new View.OnClickListener() 
      {
        @Override
        public void onClick(View v) 
        {
          doneButtonClick();
        }
      });
    }
  }

  /**
   * Sets up the click listener for the add button
   */
  private void setupAddButtonClick()
  {
    View button = findViewById(R.id.setup_enterhistory_add);
    
    if (button != null)
    {
      button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) 
        {
          setup_add_new();
        }
      });
    }
  }
  
  /**
   * Sets up the click listener for the settings button
   */
  private void setupSettingsButtonClick() 
  {
    View button = findViewById(R.id.setup_enterhistory_settings);
    
    if (button != null) 
    {
      button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) 
        {
          settingsButtonClick();
        }
      });
    }
  }

  /**
   * Action handler that occurs when the end user clicks the done button
   */
  private void doneButtonClick() {
	// Closes this screen and returns to whichever screen started it.
	this.finish();
  }
  
  /**
   * Action handler that occurs when the end user clicks the settings button
   */
  private void settingsButtonClick()
  {
    // When settings returns, onResume recreates the screen if the language changed there.
    Intent settingsIntext = new Intent(getBaseContext(), SettingsActivity.class);
    startActivity(settingsIntext);
  }
  
  public void emailButtonPressed(View view) 
  { 	
    // A plain-text send intent; the chooser lets the user pick which app sends it.
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    String subject = getString(R.string.email_report_subject);
    String message = getString(R.string.email_report_message);
		  
    // The body is the stored report message followed by the cycle history built by
    // createMessageContent.
    String messageContent = createMessageContent(message);
	String chooser_title = getString(R.string.setup_send_cycles_using);
	
	emailIntent.setType("text/plain");
    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageContent);

    startActivity(Intent.createChooser(emailIntent, chooser_title));
  }

  private String createMessageContent(String message) 
  {
    // Two blank lines separate the intro message from the history.
    StringBuilder messageContent = new StringBuilder(message).append("\n\n");
    
    List<Date> cycles = StorageHelper.loadDates(this);
    Map<Date, String> notes = StorageHelper.loadNotes(this);
    
    boolean hasEarlierNotes = StorageHelper.hasEarlierNotes(this);
    
    // With no dates and no earlier notes, the email holds only the intro message.
    if (!hasEarlierNotes && (cycles == null || cycles.isEmpty())) 
    {
      return messageContent.toString();
    } 
    else 
    {
      // Index of the current entry in cycles; entry 0 is labelled as the current cycle.
      int count = 0;
      
      if (cycles != null)
      {
        for (Date date : cycles) 
        {
          Calendar dtRepeating = DateHelper.dateToCalendar(date);
          
          Date prevDay = null;
          
          // For every entry after the first, prevDay is the entry just before it in the list,
          // which the day count is measured against.
          if (count < cycles.size() && count > 0) 
          {
            prevDay = cycles.get(count - 1);
          }
          
          String days = "";
          // The note dates that belong to the cycle starting at this date.
          List<Date> valuesForCycle = NoteHelper.getNotesValuesForCycle(notes, false, dtRepeating, this);
          
          if (count == 0) 
          {
            days = getString(R.string.setup_enterhistory_current);
          } 
          else  
          {
            if (prevDay != null) 
            {
              int diff = DateHelper.determineDayDifference(date, prevDay);
              // A difference of 1 uses the singular format and any other value the plural one, for
              // example "28 days".
              String dayFormat = (diff == 1) ? getString(R.string.setup_enterhistory_day)
                                             : getString(R.string.setup_enterhistory_days);
              
              days = String.format(dayFormat, diff);
            }
          }
          
          messageContent.append(DateHelper.dateToString(date, "EEEE, MMMM d, yyyy"))
                        .append(" (")
                        .append(days)
                        .append(")\n");
          
          // The counter still advances here, so the next entry compares against this one.
          if (valuesForCycle == null) 
          {
            messageContent.append("\n");
            count++;
            continue;
          }
          
          for (Date valueForCycle : valuesForCycle) 
          {
            String value = notes.get(valueForCycle);
            
            // Days between the cycle start and the note; the +1 below makes it one-based, so a
            // difference of 0 is written as day 1.
            int valueDifference = DateHelper.determineDayDifference(dtRepeating, DateHelper.dateToCalendar(valueForCycle));
            
            String valueString = String.format(getString(R.string.noteHistory_note_email), valueDifference + 1, value);
            
            messageContent.append("\t").append(DateHelper.dateToString(valueForCycle, "MM/dd/yyyy"))
                          .append(" ")
                          .append(valueString)
                          .append("\n");
          }
          messageContent.append("\n");
          count++;
        }
      }
      
      if (hasEarlierNotes) 
      {
        // The earlier-notes section follows all cycle entries, under its heading.
        messageContent.append("Earlier Notes:\n");
        
        Calendar firstCycle = null;
        if (cycles != null && !cycles.isEmpty()) 
        {
          // The last entry in the list is the reference date; with no dates it stays null.
          firstCycle = DateHelper.dateToCalendar(cycles.get(cycles.size() - 1));
        }

        List<Date> valuesForCycle = NoteHelper.getNotesValuesForCycle(notes, true, firstCycle, this);
        
        // With no earlier notes found, the email ends after the heading.
        if (valuesForCycle == null) 
        {
          return messageContent.toString();
        }
        
        for (Date valueForCycle : valuesForCycle) 
        {
          String value = notes.get(valueForCycle);
          messageContent.append("\t")
                        .append(DateHelper.dateToString(valueForCycle, "MM/dd/yyyy"))
                        .append(": ")
                        .append(value)
                        .append("\n");
        }
      }
    }
    return messageContent.toString();
  }

	/**
	 * Writes the short label of the stored mode into the dialog.
	 */
	void set_dialog_mode(Dialog dialog) {
		TextView mode_text = (TextView) dialog.findViewById(R.id.textView2);
		mode_text.setText(StorageHelper.getModeShort(this));
	}

	/**
	 * Shows or hides the mode choices; the button reads "edit" while they are hidden and "done"
	 * while they are shown.
	 */
	void toggle_bullet_layout(Dialog dialog) {
		Button edit_btn = (Button) dialog.findViewById(R.id.edit);
		LinearLayout layout = (LinearLayout) dialog
				.findViewById(R.id.bullet_container);
		if (layout.getVisibility() == View.VISIBLE) {
			layout.setVisibility(View.GONE);
			edit_btn.setText(getString(R.string.edit));
		} else {
			layout.setVisibility(View.VISIBLE);
			edit_btn.setText(getString(R.string.setup_enterhistory_done));
		}
	}

	/**
	 * All three bullets are reset, then only the one matching the stored mode is lit; a mode
	 * matching none leaves all three unlit.
	 */
	void set_bullets(Dialog dialog) {
		ImageView img1 = (ImageView) dialog.findViewById(R.id.bullet_img1);
		ImageView img2 = (ImageView) dialog.findViewById(R.id.bullet_img2);
		ImageView img3 = (ImageView) dialog.findViewById(R.id.bullet_img3);		
		img1.setImageResource(R.drawable.bluebutton);
		img2.setImageResource(R.drawable.bluebutton);
		img3.setImageResource(R.drawable.bluebutton);
		if (StorageHelper.getMode(this).equals("prevent")) {
			img1.setImageResource(R.drawable.bluebutton_on);
		}
		if (StorageHelper.getMode(this).equals("plan")) {
			img2.setImageResource(R.drawable.bluebutton_on);
		}
		if (StorageHelper.getMode(this).equals("track")) {
			img3.setImageResource(R.drawable.bluebutton_on);
		}
	}

	/**
	 * Builds the add dialog: the mode label with an edit toggle, three mode choices, and links to
	 * add a cycle or a note.
	 */
	void setup_add_new() {
		final Dialog dialog = new Dialog(popup_context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.add_new_dialog);
		dialog.setCancelable(true);
		set_dialog_mode(dialog);
		set_bullets(dialog);
		Button edit_btn = (Button) dialog.findViewById(R.id.edit);
		edit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle_bullet_layout(dialog);
				// The width is applied again because the toggle changes the layout.
				set_dialog_width(dialog);
			}
		});
		RelativeLayout layout1 = (RelativeLayout) dialog
				.findViewById(R.id.bullet1);
		layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The old mode is stored before the new one replaces it, then the change is
				// reported and the label and bullets are redrawn from storage.
				StorageHelper.store_previous_mode(popup_activity);
				StorageHelper.storeMode(popup_activity, "prevent");
				SurveyHelper.report_mode_change_memory(popup_activity);
				set_dialog_mode(dialog);
				set_bullets(dialog);
			}
		});
		
		RelativeLayout layout2 = (RelativeLayout) dialog
				.findViewById(R.id.bullet2);
		layout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{				
				StorageHelper.store_previous_mode(popup_activity);
				StorageHelper.storeMode(popup_activity, "plan");
				SurveyHelper.report_mode_change_memory(popup_activity);				
				set_dialog_mode(dialog);
				set_bullets(dialog);
			}
		});

		RelativeLayout layout3 = (RelativeLayout) dialog
				.findViewById(R.id.bullet3);
		layout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StorageHelper.store_previous_mode(popup_activity);
				StorageHelper.storeMode(popup_activity, "track");
				SurveyHelper.report_mode_change_memory(popup_activity);
				set_dialog_mode(dialog);
				set_bullets(dialog);
			}
		});

		TextView new_cycle = (TextView) dialog.findViewById(R.id.new_cycle);
		new_cycle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new screen is started before the dialog is closed; onResume refreshes the
				// list when the user comes back.
				Intent addDateIntent = new Intent(getBaseContext(),
						AddHistoryDateActivity.class);
				startActivity(addDateIntent);
				dialog.dismiss();
			}
		});
		
		TextView new_note = (TextView) dialog.findViewById(R.id.new_note);
		new_note.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newNoteDateIntent = new Intent(getBaseContext(),
						NewNoteDateActivity.class);
				startActivity(newNoteDateIntent);
				dialog.dismiss();
			}
		});
		
		ImageView cancel_img = (ImageView) dialog.findViewById(R.id.close_icon);
		cancel_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// Sizes the dialog once it is showing.
		set_dialog_width(dialog);
	}

	/** The survey popup waiting to show, 0 for none, and the handler that shows it. */
	int pending_popup = 0;
	/**
	 * Posts the delayed popup to the thread that created this activity.
	 */
	final Handler popup_handler = new Handler();

	void popup_delay(final int popup_number) {
		// Recorded so a recreate during the wait can repost the popup; it is cleared just before
		// the popup shows, so the popup cannot be shown twice.
		pending_popup = popup_number;
		popup_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pending_popup = 0;
				popup_picker(popup_number);
			}
		}, 3000);
	}

	/**
	 * 1 and 2 are the first and second intro popups; 3 to 6 are surveys 2 and 3 on attempts 1 and
	 * 2. Any other number shows nothing.
	 */
	void popup_picker(int popup_number) {
		if (popup_number == 1) {
			launch_intro_popups(1);
		}
		if (popup_number == 2) {
			launch_intro_popups(2);
		}
		if (popup_number == 3) {
			launch_horizontal_popups(2, 1);
		}
		if (popup_number == 4) {
			launch_horizontal_popups(2, 2);
		}
		if (popup_number == 5) {
			launch_horizontal_popups(3, 1);
		}
		if (popup_number == 6) {
			launch_horizontal_popups(3, 2);
		}
	}
	/**
	 * The option chosen in the open survey popup, 0 for none; each popup resets it when it opens
	 * and bullet_click sets it.
	 */
	int bullet_selected;
	/**
	 * A survey question with three options. It cannot be cancelled or closed by tapping outside,
	 * so it ends only through the submit button.
	 */
	void launch_horizontal_popups(final int survey, final int attempt) {
		bullet_selected = 0;
		final Dialog dialog = new Dialog(popup_context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.research_popup_horizontal);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		set_dialog_width(dialog);

		// On attempt 2 the third option is hidden, and it is wired below only on attempt 1.
		if (attempt == 2) {
			RelativeLayout layout3 = (RelativeLayout) dialog
					.findViewById(R.id.bullet3);
			layout3.setVisibility(View.GONE);
		}
		RelativeLayout layout1 = (RelativeLayout) dialog
				.findViewById(R.id.bullet1);
		layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bullet_click(dialog, 1);
			}
		});
		RelativeLayout layout2 = (RelativeLayout) dialog
				.findViewById(R.id.bullet2);
		layout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bullet_click(dialog, 2);
			}
		});
		if (attempt == 1) {
			RelativeLayout layout3 = (RelativeLayout) dialog
					.findViewById(R.id.bullet3);
			layout3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bullet_click(dialog, 3);
				}
			});
		}
		final Button submit = (Button) dialog.findViewById(R.id.submit);
		submit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning true on the press makes sure the release reaches this listener too.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					submit.setBackgroundResource(R.drawable.button_popup_on);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					submit.setBackgroundResource(R.drawable.button_popup);
					String SQID2 = "PS2-1";
					String SQID3 = "PS3-1";
					// Option 1 moves on to that survey's next question, or to the success screen
					// for any other survey number. Answers are saved only on attempt 1: "1" here,
					// "0" for option 2 and "99" for option 3.
					if (bullet_selected == 1) {
						Intent myIntent;
						if (survey == 2) {
							myIntent = new Intent(v.getContext(),
									survey2question2.class);
							if (attempt == 1) {
								answer_question(SQID2, "1");
							}
						} else if (survey == 3) {
							myIntent = new Intent(v.getContext(),
									survey3question2.class);
							if (attempt == 1) {
								answer_question(SQID3, "1");
							}
						} else {
							myIntent = new Intent(v.getContext(),
									surveysuccess.class);
						}
						startActivity(myIntent);
						dialog.dismiss();
					} else if (bullet_selected == 2) {
						if (survey == 2 && attempt == 1) {
							answer_question(SQID2, "0");
						}
						if (survey == 3 && attempt == 1) {
							answer_question(SQID3, "0");
						}
						setup_no_problem();
						dialog.dismiss();
					} else if (bullet_selected == 3) {
						if (survey == 2 && attempt == 1) {
							answer_question(SQID2, "99");
						}
						if (survey == 3 && attempt == 1) {
							answer_question(SQID3, "99");
						}
						if (survey == 2) {
							set_survey2_maybe_later();
						}
						if (survey == 3) {
							set_survey3_maybe_later();
						}
						dialog.dismiss();
					} else {
						dialog.dismiss();
					}
				}
				return false;
			}
		});
	}

	/**
	 * The intro popup asking whether the user will take part. On popup 2 the middle option is
	 * hidden, is never wired, and the third option is relabelled with the no-thanks text.
	 */
	void launch_intro_popups(final int popup_number) {
		bullet_selected = 0;
		final Dialog dialog = new Dialog(popup_context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.research_popup);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		set_dialog_width(dialog);

		if (popup_number == 2) {
			RelativeLayout layout2 = (RelativeLayout) dialog
					.findViewById(R.id.bullet2);
			layout2.setVisibility(View.GONE);
			TextView bullet_text3 = (TextView) dialog
					.findViewById(R.id.bullet_text3);
			bullet_text3.setText(getString(R.string.PS_no_thanks));
		} else {
			RelativeLayout layout2 = (RelativeLayout) dialog
					.findViewById(R.id.bullet2);
			layout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bullet_click(dialog, 2);
				}
			});
		}

		RelativeLayout layout1 = (RelativeLayout) dialog
				.findViewById(R.id.bullet1);
		layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bullet_click(dialog, 1);
			}
		});
		RelativeLayout layout3 = (RelativeLayout) dialog
				.findViewById(R.id.bullet3);
		layout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bullet_click(dialog, 3);
			}
		});
		final Button submit = (Button) dialog.findViewById(R.id.submit);
		submit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					submit.setBackgroundResource(R.drawable.button_popup_on);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					submit.setBackgroundResource(R.drawable.button_popup);
					// Dismissed first, so every outcome below runs after the popup has closed.
					dialog.dismiss();
					String SQID = "PS1-1";
					// Option 1 records participation "yes" and opens the first survey's next
					// question, option 2 marks survey 1 "maybe later", and option 3 records "no"
					// and shows the no-problem dialog. Answers to PS1-1 are saved only for popup
					// 1.
					if (bullet_selected == 1) {
						set_participation("yes");
						Intent myIntent;
						if (popup_number == 1) {
							answer_question(SQID, "1");
						}
						myIntent = new Intent(v.getContext(),
								survey1question2.class);
						startActivity(myIntent);
						dialog.dismiss();
					} else if (bullet_selected == 2) {
						set_survey1_maybe_later();
						if (popup_number == 1) {
							answer_question(SQID, "99");
						}
					} else if (bullet_selected == 3) {
						set_participation("no");
						if (popup_number == 1) {
							answer_question(SQID, "0");
						}

						setup_no_problem();
						dialog.dismiss();
					} else {
						dialog.dismiss();
					}
				}
				return false;
			}
		});
	}

	/**
	 * The first choice reveals the submit button. All three bullets are then reset and the chosen
	 * one is lit, with submit reading "continue" for options 1 and 3 and "close" for option 2. A
	 * value outside 1 to 3 leaves all bullets unlit and bullet_selected unchanged.
	 */
	void bullet_click(Dialog dialog, int val) {

		Button submit = (Button) dialog.findViewById(R.id.submit);

		ImageView img1 = (ImageView) dialog.findViewById(R.id.bullet_img1);
		ImageView img2 = (ImageView) dialog.findViewById(R.id.bullet_img2);
		ImageView img3 = (ImageView) dialog.findViewById(R.id.bullet_img3);
		if (bullet_selected == 0) {
			submit.setVisibility(View.VISIBLE);
		}
		img1.setImageResource(R.drawable.whitebutton);
		img2.setImageResource(R.drawable.whitebutton);
		img3.setImageResource(R.drawable.whitebutton);
		if (val == 1) {
			img1.setImageResource(R.drawable.whitebutton_on);
			submit.setText(getString(R.string.tap_continue));
			bullet_selected = val;
		}
		if (val == 2) {
			img2.setImageResource(R.drawable.whitebutton_on);
			submit.setText(getString(R.string.tap_close));
			bullet_selected = val;
		}
		if (val == 3) {
			img3.setImageResource(R.drawable.whitebutton_on);
			submit.setText(getString(R.string.tap_continue));
			bullet_selected = val;
		}
	}

	/**
	 * A closing acknowledgement that can be cancelled; it resets bullet_selected because no option
	 * is open any more.
	 */
	void setup_no_problem() {
		bullet_selected = 0;
		final Dialog dialog = new Dialog(popup_context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.research_popup_no_problem);
		dialog.setCancelable(true);
		dialog.show();
		set_dialog_width(dialog);
		final Button submit = (Button) dialog.findViewById(R.id.submit);
		submit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					submit.setBackgroundResource(R.drawable.button_popup_on);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					submit.setBackgroundResource(R.drawable.button_popup);
					dialog.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * Sets the dialog width through the shim image, so every dialog layout used here must contain
	 * R.id.shim.
	 */
	void set_dialog_width(Dialog dialog) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		int screen_width = metrics.widthPixels;
		// 90% of the display width, truncated to whole pixels: a 1080-pixel-wide display gives
		// 972.
		double width = screen_width * 0.9;

		screen_width = (int) width;
		ImageView shim = (ImageView) dialog.findViewById(R.id.shim);
		shim.getLayoutParams().width = screen_width;
		shim.requestLayout();
	}

	private void set_participation(String command) {
		StorageHelper.set_survey_participation(this, command);
	}

	/**
	 * Stores one answer under its question id, such as "PS2-1"; the popups send "1", "0" or "99".
	 */
	public void answer_question(String SQID, String answer) {
		SurveyHelper.save_str(this, SQID, answer);
	}

	private void set_survey1_completed() {
		StorageHelper.set_survey1_completed(this);
	}

	private void set_survey1_maybe_later() {
		StorageHelper.set_survey1_maybe_later(this, true);
	}

	private void set_survey2_completed() {
		StorageHelper.set_survey2_completed(this);
	}

	private void set_survey2_maybe_later() {
		StorageHelper.set_survey2_maybe_later(this, true);
	}

	private void set_survey3_completed() {
		StorageHelper.set_survey3_completed(this);
	}

	private void set_survey3_maybe_later() {
		StorageHelper.set_survey3_maybe_later(this, true);
	}

	/**
	 * Runs only once the save flag is set, and clears the flag at once so later resumes do not
	 * schedule the same check again.
	 */
	private void launch_survey_checks() {

		boolean survey_launched = false;
		if (StorageHelper.checkSaveFlag(this)) 
		{
			StorageHelper.setSaveFlag(this, false);

			// At most one survey is scheduled per check, with survey 3 taking priority over survey
			// 2 and survey 2 over survey 1. The chosen survey is marked completed as soon as it is
			// scheduled, before its popup is shown.
			if (StorageHelper.show_survey3(this)) {
				// Survey 3 also records the participation state "exit".
				set_participation("exit");
				set_survey3_completed();
				survey_launched = true;
				popup_delay(5);
			} else if (StorageHelper.show_survey2(this)) {
				set_survey2_completed();
				survey_launched = true;
				popup_delay(3);
			} else if (StorageHelper.show_survey1(this)) {
				set_survey1_completed();
				survey_launched = true;
				popup_delay(1);
			}
		}

		if (survey_launched) 
		{
			// The session and date are recorded only when a survey was scheduled.
			StorageHelper.set_last_survey_session(this);
			StorageHelper.save_last_survey_date(this);
		}

	}

}
