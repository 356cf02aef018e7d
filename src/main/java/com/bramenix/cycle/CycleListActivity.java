/*
 * Drives a list screen whose header shows the first stored cycle date and has an add button that
 * opens a context menu for a new cycle or a new note. Each other button launches its own activity
 * with request code 0. Two of those buttons form a segmented control, and setSelectedControl keeps
 * their selected state in step using the static id list. The stored locale is applied in onCreate
 * and checked again in onResume, and a Google App Indexing client reports a view action between
 * onStart and onStop.
 */
package com.bramenix.cycle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bramenix.DateHelper;
import com.bramenix.LocaleHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;
import com.bramenix.information.InfoColorKeyActivity;
import com.bramenix.setup.AddHistoryDateActivity;
import com.bramenix.setup.EnterHistoryActivity;
import com.bramenix.setup.NewNoteDateActivity;
import com.bramenix.shared.AnalyticsListActivity;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CycleListActivity extends AnalyticsListActivity {

	/**
	 * Ids of the segmented-control buttons, filled once by the static block; setSelectedControl
	 * only touches views whose ids are listed here.
	 */
	private static final List<Integer> segControlButtons = new ArrayList<Integer>(8);

	/**
	 * Built in onCreate and used in onStart and onStop, so those callbacks rely on onCreate having
	 * run first.
	 */
	private GoogleApiClient client;
	/**
	 * Locale applied in onCreate. It stays empty when no locale was stored, and then onResume
	 * recreates once one is stored.
	 */
	private String locale = "";

	static {
		segControlButtons.add(R.id.cycle_calendar);
		segControlButtons.add(R.id.cycle_brameNix);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//this is to auto update locale if changed to another language within app
		if(!StorageHelper.isLocaleEmpty(this) && !locale.equals(StorageHelper.getLocale(this))){
			// Recreating runs onCreate again, which applies the stored locale to this activity.
			this.recreate();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(!StorageHelper.isLocaleEmpty(this)){
			locale = LocaleHelper.setActivityLocale(this);
		}
		// Android requires window features to be requested before content is added, so this call
		// must stay ahead of any setContentView.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.add_note_cycle_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Handled items return true to consume the selection, and any other item is passed to the
		// superclass.
		switch(item.getItemId()){

			case R.id.cycle_new_cycle:

				Intent addDateIntent = new Intent(getBaseContext(), AddHistoryDateActivity.class);
				startActivityForResult(addDateIntent, 0);

				break;

			case R.id.cycle_new_note:

				Intent newNoteDateIntent = new Intent(getBaseContext(), NewNoteDateActivity.class);
				startActivityForResult(newNoteDateIntent, 0);

				break;

			default :
				return super.onContextItemSelected(item);
		}

		return true;
	}

	/**
	 * Fills the date field, then registers the add button for a context menu and makes a plain tap
	 * open it, so the menu shows without a long press.
	 */
	protected void setupHeader() {
		setCurrentCycleDateField();

		View headerControl = findViewById(R.id.cycle_header_add_button);
		if (headerControl != null){
			Button addBtn = (Button)headerControl;
			registerForContextMenu(headerControl);

			addBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					CycleListActivity.this.openContextMenu(v);				
				}				
			});
		}
	}

	private void setCurrentCycleDateField() {
		List<Date> dates = StorageHelper.loadDates(this);
		String currCycleStr = null;

		// A null or empty list falls back to the "none" string; otherwise the element at index 0
		// is shown as weekday, month name, day and four-digit year.
		if(dates != null && !dates.isEmpty()){
			currCycleStr = DateHelper.dateToString(dates.get(0), "EEEE, MMMM d, yyyy");
		} else {    	//for new users or no data available
			currCycleStr = this.getString(R.string.none);
		}

		// A missing view is skipped without error, here and in each button setup method, so
		// layouts lacking these ids still load.
		View headerControl = findViewById(R.id.cycle_header_date);
		if (headerControl != null){
			TextView dateField = (TextView)headerControl;
			dateField.setText(currCycleStr);
		}
	}

	protected void setupButtonClickHandlers() {
		setupQuestionMarkButtonClick();
		setupCalendarButtonClick();
		setupBrameNixButtonClick();
		setupInformationButtonClick();
	}

	private void setupQuestionMarkButtonClick() {
		View questionMarkButton = findViewById(R.id.cycle_questionMark);
		if (questionMarkButton != null){
			questionMarkButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					questionMarkButtonClick(v);				
				}				
			});
		}
	}

	private void setupCalendarButtonClick() {
		View calendarButton = findViewById(R.id.cycle_calendar);
		if (calendarButton != null){
			calendarButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					calendarButtonClick(v);				
				}				
			});
		}
	}

	private void setupBrameNixButtonClick() {
		View brameNixButton = findViewById(R.id.cycle_brameNix);
		if (brameNixButton != null){
			brameNixButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					brameNixButtonClick(v);				
				}				
			});
		}
	}

	private void setupInformationButtonClick() {
		View informationButton = findViewById(R.id.cycle_information);
		if (informationButton != null){
			informationButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					informationButtonClick(v);				
				}				
			});
		}
	}

	/**
	 * For example, passing cycle_calendar selects it and unselects cycle_brameNix, while an id not
	 * in the list leaves both unselected.
	 */
	public void setSelectedControl(int buttonId) {

		for (int id : segControlButtons){
			if (buttonId == id){
				setSegControlSelectedBg(buttonId);
			} else {
				setSegControlUnselectedBg(id);
			}
		}
	}

	/**
	 * The index check skips ids outside the list, and the background is the same as for the
	 * selected state, so only the selected flag differs.
	 */
	private void setSegControlUnselectedBg(int buttonId) {
		View segControlElement = findViewById(buttonId);
		int index = segControlButtons.indexOf(buttonId);
		if (segControlElement != null && index != -1){
			segControlElement.setBackgroundResource(R.drawable.blue_gradient_button);
			segControlElement.setSelected(false);
		}

	}

	private void setSegControlSelectedBg(int buttonId) {
		View segControlElement = findViewById(buttonId);
		int index = segControlButtons.indexOf(buttonId);
		if (segControlElement != null && index != -1){
			segControlElement.setBackgroundResource(R.drawable.blue_gradient_button);
			segControlElement.setSelected(true);
		}
	}

	private void questionMarkButtonClick(View v){
		Intent myIntent;

		myIntent = new Intent(v.getContext(), InfoColorKeyActivity.class);
		startActivityForResult(myIntent, 0);  

	}

	private void calendarButtonClick(View v){
		Intent myIntent;

		myIntent = new Intent(v.getContext(), CalendarActivity.class);
		startActivityForResult(myIntent, 0);  

	}

	private void brameNixButtonClick(View v){
		Intent myIntent;

		myIntent = new Intent(v.getContext(), BrameNixActivity.class);
		startActivityForResult(myIntent, 0);  

	}

	private void informationButtonClick(View v){
		Intent myIntent;

		myIntent = new Intent(v.getContext(), EnterHistoryActivity.class);
		startActivityForResult(myIntent, 0); 

	}

	@Override
	public void onStart() {
		super.onStart();

		// The client is connected before the view action starts, and onStop ends the action before
		// disconnecting, since both App Indexing calls go through the client.
		client.connect();
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"CycleList Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.bramenix.cycle/http/host/path")
				);
		AppIndex.AppIndexApi.start(client, viewAction);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Rebuilt with the same type, title and URIs as in onStart so that the end call matches
		// the action that was started.
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"CycleList Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.bramenix.cycle/http/host/path")
				);
		AppIndex.AppIndexApi.end(client, viewAction);
		client.disconnect();
	}
}
