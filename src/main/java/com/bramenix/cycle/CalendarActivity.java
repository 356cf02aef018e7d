/*
 * Shows stored cycle dates as a month grid with one month on screen at a time, and lets the user
 * step between months by arrows or horizontal flings. onResume posts delayed work that builds the
 * six-row view holder, gestures and header on first run only, then on every resume reloads the
 * newest-first month list, picks the start position and redraws the footer and grid. setupView
 * walks one shared Calendar across the week rows: each day button that matches the Calendar's
 * weekday takes that day and moves it forward one day. Pressing a day shows its note in a panel
 * coloured by the same day-difference bands as the buttons.
 */
package com.bramenix.cycle;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenix.DateHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;
import com.bramenix.shared.DevicePropertiesHelper;
import com.bramenix.shared.TextHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarActivity extends CycleActivity {
	
	/**
	 * Pixel threshold for the usable calendar height: when setupHolder's calendarSize is smaller,
	 * every day button is forced to calendarSize / 6 pixels tall so six rows fit.
	 */
	private static final int DEF_CALENDAR_SIZE = 250;

    /**
     * Static, so it is shared by all instances in the process; -1 means not yet computed, and
     * setupHeaderRow stores the first best-fit size it gets and reuses it afterwards.
     */
    private static float DAY_TEXT_SIZE = -1f;

	/**
	 * One Date per month, newest first after getCalendarDates reverses it; position indexes into
	 * it, and it is replaced on every resume.
	 */
	private List<Date> calendarDates;
	
	private GestureDetector gestureDetector;
	
	/**
	 * Fling limits used by MyGestureDetector: maximum vertical travel and minimum horizontal
	 * travel in pixels, and minimum horizontal speed in pixels per second.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 80;
	private static final int SWIPE_THRESHOLD_VELOCITY = 150;
	
	/**
	 * Stays null until the first delayed run in onResume calls setupHolder; most drawing methods
	 * dereference it without a check, so they must run after that.
	 */
	private CalenderViewHolder holder = null;
	
	/**
	 * Index into calendarDates: 0 is the newest month and each higher index is one month older.
	 */
	private int position = 0;
	
	/**
	 * Makes the holder, gesture, header and click-handler setup run once per activity instance,
	 * while the date list, footer and grid are rebuilt on every resume.
	 */
	private boolean created = false;
	
	/** for animating today's day button */
	private AnimationDrawable animation;
	
	
	/**
	 * Only inflates the layout; all lookups and drawing are deferred to onResume, which runs after
	 * this on every start.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
	   
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cycle_calendar);
		
		//placed handler in onresume
		
	}//end on create
	
	/**
	 * setupHolder
	 */
	private void setupHolder() {
	    
	    // Builds a fresh holder from the inflated layout; the week rows are added in order 1 to 6,
	    // matching the row counter that setupView and the getters below use.
	    final View wrapper = findViewById(R.id.calendar_wrapper);
	    
        holder = new CalenderViewHolder();
        
        holder.setWrapper(wrapper);
        
        holder.setProgressBarWrapper(wrapper.findViewById(R.id.progress_bar_wrapper));
        holder.setMonthLabel(wrapper.findViewById(R.id.cycle_calendar_month_label));
        holder.setNoteView(wrapper.findViewById(R.id.cycle_note_view));
        holder.setDateView(wrapper.findViewById(R.id.cycle_header_wrapper));
        holder.setLeftArrow(wrapper.findViewById(R.id.left_arrow));
        holder.setRightArrow(wrapper.findViewById(R.id.right_arrow));
        
        //if the calendar height is below the default size, the day
        //buttons are shrunk to fit
        final Display mDisplay = getWindowManager().getDefaultDisplay();
        // Usable grid height is the display height minus 200 pixels; for example a 400 px display
        // gives 200, which is below 250, so each button becomes 200 / 6 = 33 px by integer
        // division.
        final int calendarSize = mDisplay.getHeight() - 200;
        
        holder.setHeaderRow(wrapper.findViewById(R.id.header));
        
        addWeek1ToHolder(wrapper, holder, calendarSize);
        addWeek2ToHolder(wrapper, holder, calendarSize);
        addWeek3ToHolder(wrapper, holder, calendarSize);
        addWeek4ToHolder(wrapper, holder, calendarSize);
        addWeek5ToHolder(wrapper, holder, calendarSize);
        addWeek6ToHolder(wrapper, holder, calendarSize);
	    
	}//end setupHolder
	
	/**
	 * setupGestures
	 */
	private void setupGestures() {
	    
	  //setup the gesture listener
		gestureDetector = new GestureDetector(new MyGestureDetector());
	    // Passes every touch on the calendar wrapper to the gesture detector and returns its
	    // result, so flings anywhere over the grid can change the month.
	    View.OnTouchListener gestureListener = new View.OnTouchListener() {
	        public boolean onTouch(View v, final MotionEvent event) {
	            return gestureDetector.onTouchEvent(event);
	        }
	    };
	    
	    View element = findViewById(R.id.calendar_wrapper);
	    if (element != null) {
	        element.setOnTouchListener(gestureListener);
	    }
	    
	}//end setupGestures
	
	@Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Touches that reach the activity itself also feed the detector; before setupGestures has
        // run the detector is null and the event is reported as unhandled.
        return (gestureDetector != null && event != null) ? gestureDetector.onTouchEvent(event) : false;
    }
	
	/**
	 * Redraws the month at position: fills the week rows, hides the rows it doesn't need, then
	 * sets which arrows show; it needs holder and calendarDates already set by onResume.
	 */
	private void setupView() {
	    
	  //Load up the month shown at the current position
		final Date date = (calendarDates != null && !calendarDates.isEmpty() && calendarDates.size() > position) ? calendarDates.get(position) : null;
		if (date != null) {
		    
		    // Loaded again on each redraw, so notes and dates saved elsewhere show without
		    // restarting the activity.
		    final List<Date> datesInMonth = getCycleDatesThatAffectThisMonth(date);
		    Calendar calDat = DateHelper.dateToCalendar(date);
	        
	        //set the first day of the month, i.e, Jan 1 2010
	        calDat.set(Calendar.DAY_OF_MONTH, 1);
	        
	        //view that displays the month
	        final TextView monthView = holder.getMonthLabel();
	        if (monthView != null) {
	            monthView.setText(DateHelper.dateToString(date, "MMMM"));
	        }
		    
		    // Row number, 1 to 6, passed to the three counter-based getters.
		    int counter = 1;
			
	        //Loop while the month is the same and the week counter
	        //hasn't gone out of bounds
	        while (calDat.get(Calendar.MONTH) == date.getMonth() && counter <= 6) {
	            
	            final View weekView = getWeekViewByCounter(counter, holder);
	            final List<Button> weekButtons = getWeekButtonsForCounter(counter, holder);
	            final List<ImageView> stars = getStarsForCounter(counter, holder);
                
	            weekView.setVisibility(View.VISIBLE);
	            
	            populateWeek(datesInMonth, calDat, date.getMonth(), weekButtons, stars);
                
	            counter++;
	        }
			
	        //make the unhandled weeks invisible
	        while (counter <= 6) {
	            getWeekViewByCounter(counter, holder).setVisibility(View.INVISIBLE);
	            counter++;
			}
		}//end not null
		
	    // The right arrow leads to newer months (lower index) and the left arrow to older ones, so
	    // the newest month hides the right arrow and the oldest hides the left.
	    if (position == 0) {
    		toggleRightArrow(false);
    		if (calendarDates.size() > 1) {
    			toggleLeftArrow(true);
    		}
    	} else if (position == (calendarDates.size() - 1)) {
    		toggleLeftArrow(false);
    		if (calendarDates.size() > 0) {
    			toggleRightArrow(true);
    		}
    	} else {
    		toggleLeftArrow(true);
    		toggleRightArrow(true);
    	}
		
	}//end setupView
	
	/**
	 * Moves one month older when one exists; the view is redrawn either way, so a tap at the
	 * oldest month only refreshes it.
	 */
	public void leftArrowTapped(final View v) {
        if (position + 1 < calendarDates.size()) {
            position++;
        }
        setupView();
    }
    
    /**
     * Moves one month newer, down to index 0, then redraws.
     */
    public void rightArrowTapped(final View v) {
        if (position - 1 >= 0) {
            position--;
        }
        setupView();
    }
	
	private void toggleLeftArrow(final boolean toggle) {
        // INVISIBLE keeps the arrow's space, so the month label does not shift when an arrow
        // hides.
        final int i = ((toggle) ? View.VISIBLE : View.INVISIBLE);
        final View left = holder.getLeftArrow();
        if (left != null) {
            left.setVisibility(i);
        }
    }
	
	private void toggleRightArrow(final boolean toggle) {
        final int i = ((toggle) ? View.VISIBLE : View.INVISIBLE);
        final View right = holder.getRightArrow();
        if (right != null) {
            right.setVisibility(i);
        }
    }
	
	/**
	 * Fills the two footer texts from the current cycle date; both leave their text unchanged when
	 * no current cycle date is stored.
	 */
	private void setupFooter() {
	    setupCurrentDayNum();
        setupLikelyhood();
	}
	
	/**
	 * determines the current day user is on
	 */
	private void setupCurrentDayNum() {
	    
	    // Works out the day number of the current cycle for the footer text view, if the layout
	    // has one.
	    final View element = findViewById(R.id.bramenix_currentday_num);
	    if (element != null) {
	        
	        final TextView textView = (TextView)element;
	        String currentday = getString(R.string.bramenix_currentDayMessage);
	        
	        final Date currentCycleDate = StorageHelper.getCurrentCycleDate(this);
	        if (currentCycleDate != null) {
	            final Calendar currentCycleCal = DateHelper.dateToCalendar(currentCycleDate); 
	            final Calendar currentTime = Calendar.getInstance();
	            // Built from year, month and day only, so today is compared at midnight and not at
	            // the current time of day.
	            final Calendar currentDayCal = new GregorianCalendar(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DAY_OF_MONTH));
	            
	            // Day numbering starts at 1: a difference of 0 from determineDayDifference gives
	            // day 1; a result above 32 shows the unknown message, otherwise the number is put
	            // into the currentDayMessage string with String.format.
	            final int cycleDay = DateHelper.determineDayDifference(currentDayCal, currentCycleCal) + 1;
	            if (cycleDay > 32) {
	                textView.setText(getString(R.string.bramenix_unknownMessage));
	            } else {
	                textView.setText(String.format (currentday, cycleDay));
	            }
	        }// end not null 
	    }//end not null
	}
	
	/**
	 * setupLikelyhood
	 */
	private void setupLikelyhood() {
	    // Same day difference as the current-day footer but without the +1, passed to
	    // determineProbabilityFromDayDifference, which gives the text shown.
	    final View element = findViewById(R.id.bramenix_likelyhood);
        if (element != null) {
            
            final TextView textView = (TextView)element;
            
            final Date currentCycleDate = StorageHelper.getCurrentCycleDate(this);
            if (currentCycleDate != null) {
                final Calendar currentCycleCal = DateHelper.dateToCalendar(currentCycleDate); 
                final Calendar currentTime = Calendar.getInstance();
                final Calendar today = new GregorianCalendar(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DAY_OF_MONTH));
                
                final int dayDiff = DateHelper.determineDayDifference(today, currentCycleCal);
                final String probability = DateHelper.determineProbabilityFromDayDifference(dayDiff, this);
                textView.setText(probability);
                
            }// end not null 
        }//end not null
	}//end likelyhood
	
	/**
	 * Each resume shows the progress bar, then schedules the work below on the wrapper: first-time
	 * setup, a reload of the month list, a choice of start month, the footer and grid redraw, and
	 * finally hiding the progress bar.
	 */
	@Override
	protected void onResume() {
		
		super.onResume();

		final View wrapper = findViewById(R.id.calendar_wrapper);
		if (wrapper != null) {
			
			// holder is still null on the first resume, so the progress bar is switched on here
			// only on later resumes.
			if (holder != null) {
				holder.getProgressBarWrapper().setVisibility(View.VISIBLE);
			}
			
			Runnable runable = new Runnable() {
				public void run() {
					
					// Order matters: setupHolder must come first, because the gesture, header-row
					// and drawing steps all read the holder.
					if (!created) {
						setupHolder();			
						setupGestures();
						setupHeader();
						setupHeaderRow();
						setupButtonClickHandlers();
						
						//set selected icon
						setSelectedControl(R.id.cycle_calendar);
						
						//if we have a device that is 480 or less for height (Moto
						//Fire or smaller) then cut footer (likelihood and current day figure)
						//and the color key button
						if (DevicePropertiesHelper.getDeviceHeight(getParent()) <= 480) {
							// Devices 480 px tall or less, as reported by DevicePropertiesHelper
							// for the parent activity, lose the footer and the colour key button.
							findViewById(R.id.cycle_footer_wrapper).setVisibility(View.GONE);
							findViewById(R.id.color_key_button).setVisibility(View.GONE);
						}
						
						created = true;
					}
					
					// Reloaded on every resume, so dates added while the activity was paused
					// appear.
					calendarDates = getCalendarDates();
			        // If there are no months, or the newest month in the list is the current month,
			        // start on it; otherwise start one step older. calendarDates always reaches at
			        // least one month past the most recent stored date, so when that month is not
			        // the current one, index 1 is usually the month holding today.
			        if (calendarDates.size() == 0 || (calendarDates.get(0).getMonth() == Calendar.getInstance().get(Calendar.MONTH)
			                && calendarDates.get(0).getYear() + 1900 == Calendar.getInstance().get(Calendar.YEAR))) {
			            position = 0;
			        } else {
			            position = 1;
			        }
					
			        // The footer does not depend on position; setupView then draws the chosen
			        // month and sets the arrows.
			        setupFooter();
			        setupView();
					
					//remove the progress bar if its visibe
					wrapper.post(new Runnable() {
						public void run() {
							holder.getProgressBarWrapper().setVisibility(View.GONE);
						}
					});
				}
			};
			
			// The whole setup runs 250 ms later on the UI thread through the wrapper's message
			// queue instead of inside onResume, so onResume returns first.
			wrapper.postDelayed(runable, 250L);
			
		}//end not null
	}//end onresume

	/**
	 * Sizes all seven weekday labels the same, using the Sunday label as the sample for
	 * TextHelper's best-fit calculation.
	 */
	private void setupHeaderRow() {
		
		if (holder != null) {
		    
			final View headerRow = holder.getHeaderRow();
			
			// determine the size of the biggest textview in the set
            TextView tv = (TextView) headerRow.findViewById(R.id.header_sunday);
            float textSize = TextHelper.getBestFitTextSize(tv, DAY_TEXT_SIZE, 0.06f, this);
            
            // save the day text size for future when loading textviews
            if (DAY_TEXT_SIZE <= 0.0f) {
                DAY_TEXT_SIZE = textSize;
            }

            // apply it to the first textview
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DAY_TEXT_SIZE);

            // apply it to rest of the textviews
            tv = (TextView) headerRow.findViewById(R.id.header_monday);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DAY_TEXT_SIZE);

            tv = (TextView) headerRow.findViewById(R.id.header_tuesday);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DAY_TEXT_SIZE);

            tv = (TextView) headerRow.findViewById(R.id.header_wednesday);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DAY_TEXT_SIZE);

            tv = (TextView) headerRow.findViewById(R.id.header_thursday);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DAY_TEXT_SIZE);

            tv = (TextView) headerRow.findViewById(R.id.header_friday);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DAY_TEXT_SIZE);

            tv = (TextView) headerRow.findViewById(R.id.header_saturday);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DAY_TEXT_SIZE);
		    
		}
	}
	
	/**
	 * Determines a list of {@link Date} elements to render onto the
	 * calendar UI.
	 * 
	 * @return {@link List}
	 */
	private List<Date> getCalendarDates() {
		
		// The code takes index 0 as the most recent date and the last index as the earliest, so it
		// relies on loadDates returning dates newest first.
		final List<Date> dates = StorageHelper.loadDates(this);
		List<Date> calEntires = Collections.emptyList();
		
		if (dates != null && !dates.isEmpty()) {
		
			//get the most recent date in our database
			Date mostRecentDate = dates.get(0);
			
			//get the earliest date in our database
			Date earliestDate = dates.get(dates.size() - 1);
			
			calEntires = determineCalendarDatesList(earliestDate, mostRecentDate);
			
		}//end not null
		
		// Turns the oldest-first month list into newest first, so index 0 is the newest month; for
		// the empty-list case this does nothing, because there is nothing to swap.
		Collections.reverse(calEntires);
		return calEntires;
		
	}//end get calendar dates
	
	
	/**
	 * determineCalendarDatesList
	 * @param earliestDate
	 * @param mostRecentDate
	 * @return one date per month from the earliest date through the month after the most recent date
	 */
	private List<Date> determineCalendarDatesList(Date earliestDate, Date mostRecentDate) {
		
		// Returns month entries oldest first; the caller reverses them.
		List<Date> calEntires = new ArrayList<Date>(64);
		
		if (earliestDate != null && mostRecentDate != null) {
			
			final Calendar start = new GregorianCalendar();
			start.setTime(earliestDate);
			
			//most recent date calendar
			final Calendar recent = new GregorianCalendar();
			recent.setTime(mostRecentDate);
			
			// cushion the recent end with 32 days
			recent.add(Calendar.DAY_OF_MONTH, 32); // (safe for new years)
	    	
	    	// Compares year first and then month, so ranges across a year end work; each entry
	    	// keeps the earliest date's day and time, and Calendar.add clamps a 31st to the end of
	    	// shorter months and then stays on that smaller day.
	    	while ((start.get(Calendar.YEAR) < recent.get(Calendar.YEAR)) || (start.get(Calendar.YEAR) == recent.get(Calendar.YEAR) && start.get(Calendar.MONTH) <= recent.get(Calendar.MONTH))) {
	    	    calEntires.add(start.getTime());
	    		start.add(Calendar.MONTH, 1);
	    	}
			
		} else {
			// Either date missing gives an empty, immutable list.
			calEntires = Collections.emptyList();
		}//end not null
		
		
		return calEntires;
	}
	
    /**
	 * @param convertView
	 * @param holder
	 * @param calendarSize
	 */
	private void addWeek1ToHolder(final View convertView, final CalenderViewHolder holder, final int calendarSize) {
		
		// Finds the first week row in the wrapper; if the row is missing, its button and star
		// lists are left empty.
		holder.setWeek1(convertView.findViewById(R.id.weeklayout_1));
		
		if (holder.getWeek1() != null) {
		    
    		final View week = holder.getWeek1();
    		final List<Button> buttons = holder.getWeek1Buttons();
    		// The order Sunday to Saturday must match the fixed indexes 0 to 6 that populateWeek
    		// uses with the weekday constants.
    		buttons.add((Button)week.findViewById(R.id.cycle_calendar_sunday));
    		buttons.add((Button)week.findViewById(R.id.cycle_calendar_monday));
    		buttons.add((Button)week.findViewById(R.id.cycle_calendar_tuesday));
    		buttons.add((Button)week.findViewById(R.id.cycle_calendar_wednesday));
    		buttons.add((Button)week.findViewById(R.id.cycle_calendar_thursday));
    		buttons.add((Button)week.findViewById(R.id.cycle_calendar_friday));
    		buttons.add((Button)week.findViewById(R.id.cycle_calendar_saturday));
    		
    		//now...apply min size if any
            if (DEF_CALENDAR_SIZE > calendarSize) {
    		    for (final Button button : buttons) {
                    // The cast requires each day button's parent to be a FrameLayout; any other
                    // parent layout type would throw ClassCastException here.
                    final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)button.getLayoutParams();
                    params.height = (calendarSize / 6);
                    button.setLayoutParams(params);
                }
    		}
    		
    		// Stars are collected in the same Sunday-to-Saturday order, so a star index matches
    		// its button index.
    		final List<ImageView> stars = holder.getWeek1Stars();
    		stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_sunday));
    		stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_monday));
    		stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_tuesday));
    		stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_wednesday));
    		stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_thursday));
    		stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_friday));
    		stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_saturday));
    		
		}

	}
	
	/**
	 * @param convertView
	 * @param holder
	 */
	private void addWeek2ToHolder(final View convertView, final CalenderViewHolder holder, final int calendarSize) {
		
		// Row 2: the same lookup, ordering and height shrinking as row 1, stored in the holder's
		// week-2 lists.
		holder.setWeek2(convertView.findViewById(R.id.weeklayout_2));
		
		if (holder.getWeek2() != null) {
            
            final View week = holder.getWeek2();
            final List<Button> buttons = holder.getWeek2Buttons();
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_sunday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_monday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_tuesday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_wednesday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_thursday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_friday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_saturday));
            
            //now...apply min size if any
            if (DEF_CALENDAR_SIZE > calendarSize) {
                for (final Button button : buttons) {
                    final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)button.getLayoutParams();
                    params.height = (calendarSize / 6);
                    button.setLayoutParams(params);
                }
            }
            
            final List<ImageView> stars = holder.getWeek2Stars();
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_sunday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_monday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_tuesday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_wednesday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_thursday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_friday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_saturday));
		}

	}
	
	/**
	 * @param convertView
	 * @param holder
	 */
	private void addWeek3ToHolder(final View convertView, final CalenderViewHolder holder, final int calendarSize) {
		
		// Row 3: the same steps as row 1, stored in the week-3 lists.
		holder.setWeek3(convertView.findViewById(R.id.weeklayout_3));
		
		if (holder.getWeek3() != null) {
            
            final View week = holder.getWeek3();
            final List<Button> buttons = holder.getWeek3Buttons();
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_sunday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_monday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_tuesday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_wednesday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_thursday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_friday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_saturday));
            
            //now...apply min size if any
            if (DEF_CALENDAR_SIZE > calendarSize) {
                for (final Button button : buttons) {
                    final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)button.getLayoutParams();
                    params.height = (calendarSize / 6);
                    button.setLayoutParams(params);
                }
            }
            
            final List<ImageView> stars = holder.getWeek3Stars();
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_sunday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_monday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_tuesday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_wednesday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_thursday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_friday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_saturday));
			
		}

	}
	
	/**
	 * @param convertView
	 * @param holder
	 */
	private void addWeek4ToHolder(final View convertView, final CalenderViewHolder holder, final int calendarSize) {
		
		// Row 4: the same steps as row 1, stored in the week-4 lists.
		holder.setWeek4(convertView.findViewById(R.id.weeklayout_4));
		
		if (holder.getWeek4() != null) {
            
            final View week = holder.getWeek4();
            final List<Button> buttons = holder.getWeek4Buttons();
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_sunday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_monday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_tuesday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_wednesday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_thursday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_friday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_saturday));
            
            //now...apply min size if any
            if (DEF_CALENDAR_SIZE > calendarSize) {

                for (final Button button : buttons) {
                    final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)button.getLayoutParams();
                    params.height = (calendarSize / 6);
                    button.setLayoutParams(params);
                }
            }
            
            final List<ImageView> stars = holder.getWeek4Stars();
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_sunday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_monday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_tuesday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_wednesday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_thursday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_friday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_saturday));
		}

	}
	
	/**
	 * @param convertView
	 * @param holder
	 */
	private void addWeek5ToHolder(final View convertView, final CalenderViewHolder holder, final int calendarSize) {
		
		// Row 5: the same steps as row 1, stored in the week-5 lists; setupView uses it only for
		// months that span five or more rows.
		holder.setWeek5(convertView.findViewById(R.id.weeklayout_5));
		
		if (holder.getWeek5() != null) {
            
            final View week = holder.getWeek5();
            final List<Button> buttons = holder.getWeek5Buttons();
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_sunday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_monday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_tuesday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_wednesday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_thursday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_friday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_saturday));
            
            //now...apply min size if any
            if (DEF_CALENDAR_SIZE > calendarSize) {

                for (final Button button : buttons) {
                    final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)button.getLayoutParams();
                    params.height = (calendarSize / 6);
                    button.setLayoutParams(params);
                }
            }
            
            final List<ImageView> stars = holder.getWeek5Stars();
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_sunday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_monday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_tuesday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_wednesday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_thursday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_friday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_saturday));
            
		}

	}
	
	/**
	 * @param convertView
	 * @param holder
	 */
	private void addWeek6ToHolder(final View convertView, final CalenderViewHolder holder, final int calendarSize) {
		
		// Row 6: the same steps as row 1, stored in the week-6 lists; setupView uses it only for
		// months that span six rows.
		holder.setWeek6(convertView.findViewById(R.id.weeklayout_6));
		
		if (holder.getWeek6() != null) {
            
            final View week = holder.getWeek6();
            final List<Button> buttons = holder.getWeek6Buttons();
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_sunday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_monday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_tuesday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_wednesday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_thursday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_friday));
            buttons.add((Button)week.findViewById(R.id.cycle_calendar_saturday));
            
            //now...apply min size if any
            if (DEF_CALENDAR_SIZE > calendarSize) {
                for (final Button button : buttons) {
                    final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)button.getLayoutParams();
                    params.height = (calendarSize / 6);
                    button.setLayoutParams(params);
                }
            }
            final List<ImageView> stars = holder.getWeek6Stars();
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_sunday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_monday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_tuesday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_wednesday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_thursday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_friday));
            stars.add((ImageView)week.findViewById(R.id.cycle_calendar_star_saturday));
			
		}

	}
	
	/**
	 * Gets all the cycle dates from storage that would
	 * affect this month.
	 */
	private List<Date> getCycleDatesThatAffectThisMonth(Date date) {
	    
	    // Reads the full stored list on every call; the result is the candidate list that
	    // getClosestCycleStartDayDifference uses for each day in the grid.
	    final List<Date> cycleDates = StorageHelper.loadDates(this);
	    final List<Date> datesInMonth = new ArrayList<Date>(16);
	    
	    final Calendar matchingDate = DateHelper.dateToCalendar(date);
	    
	    for (final Date cycleDate : cycleDates) {
	        Calendar cycleCal = DateHelper.dateToCalendar(cycleDate);
            int diff = DateHelper.determineDayDifference(matchingDate, cycleCal);
	        // Keeps each stored date whose result from determineDayDifference against the month
	        // entry is 62 or less, a window of about two months around it.
	        if (diff <= 62) {
	            datesInMonth.add(cycleDate);
	        }
        }
	    
	    return datesInMonth;
	}
	
	/**
	 * @param counter
	 * @param holder
	 * @return
	 */
	private List<Button> getWeekButtonsForCounter(int counter, CalenderViewHolder holder) {
	    
		// Maps row numbers 1 to 6 to the holder's button lists; any other value returns null, and
		// setupView only passes 1 to 6.
		List<Button> buttonList = null;
		
		switch (counter) {
			case 1:
				buttonList = holder.getWeek1Buttons();
				break;
			case 2:
				buttonList = holder.getWeek2Buttons();
				break;
			case 3:
				buttonList = holder.getWeek3Buttons();
				break;
			case 4:
				buttonList = holder.getWeek4Buttons();
				break;
			case 5:
				buttonList = holder.getWeek5Buttons();
				break;
			case 6:
				buttonList = holder.getWeek6Buttons();
				break;
			default:
				break;
		}//end switch
		
		return buttonList;
	}
	
	/**
	 * @param counter
	 * @param holder
	 * @return
	 */
	private List<ImageView> getStarsForCounter(int counter, CalenderViewHolder holder) {
        
        // Same mapping as getWeekButtonsForCounter, for the star lists.
        List<ImageView> starsList = null;
        
        switch (counter) {
            case 1:
                starsList = holder.getWeek1Stars();
                break;
            case 2:
                starsList = holder.getWeek2Stars();
                break;
            case 3:
                starsList = holder.getWeek3Stars();
                break;
            case 4:
                starsList = holder.getWeek4Stars();
                break;
            case 5:
                starsList = holder.getWeek5Stars();
                break;
            case 6:
                starsList = holder.getWeek6Stars();
                break;
            default:
                break;
        }//end switch
        
        return starsList;
    }
	
	/**
	 * @param counter
	 * @param holder
	 * @return
	 */
	private View getWeekViewByCounter(int counter, CalenderViewHolder holder) {
		
		// Same mapping for the row views; null for numbers outside 1 to 6.
		View view = null;
		
		switch (counter) {
			case 1:
				view = holder.getWeek1();
				break;
			case 2:
				view = holder.getWeek2();
				break;
			case 3:
				view = holder.getWeek3();
				break;
			case 4:
				view = holder.getWeek4();
				break;
			case 5:
				view = holder.getWeek5();
				break;
			case 6:
				view = holder.getWeek6();
				break;
			default:
				break;
		}//end switch
		
		return view;
	}
	
	/**
	 * @param cal
	 */
	private void populateWeek(final List<Date> datesInMonth, final Calendar cal, final int month, final List<Button> weekButtons, final List<ImageView> stars) {
	    // Both lists must hold seven entries; each call may move cal forward, so the seven calls
	    // must stay in weekday order.
	    updateDateButton(weekButtons.get(0), stars.get(0), Calendar.SUNDAY, month, datesInMonth, cal);
        updateDateButton(weekButtons.get(1), stars.get(1), Calendar.MONDAY, month, datesInMonth, cal);
        updateDateButton(weekButtons.get(2), stars.get(2), Calendar.TUESDAY, month, datesInMonth, cal);
        updateDateButton(weekButtons.get(3), stars.get(3), Calendar.WEDNESDAY, month, datesInMonth, cal);
        updateDateButton(weekButtons.get(4), stars.get(4), Calendar.THURSDAY, month, datesInMonth, cal);
        updateDateButton(weekButtons.get(5), stars.get(5), Calendar.FRIDAY, month, datesInMonth, cal);
        updateDateButton(weekButtons.get(6), stars.get(6), Calendar.SATURDAY, month, datesInMonth, cal);
	}
	
	/**
	 * updateDateButton
	 * @param dateButton
	 * @param star
	 * @param buttonDayOfWeek
	 * @param month
	 * @param datesInMonth
	 */
	private void updateDateButton(final Button dateButton, final ImageView star, final int buttonDayOfWeek, final int month, final List<Date> datesInMonth, final Calendar cal) {
		
	    // The weekday of the next date still to be placed, which moves forward as earlier buttons
	    // in the row are filled.
	    final int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		
	    boolean hasNote = false;
		if (dateButton != null) {
		    
			// A button takes a date only when its weekday matches and the date is still in the
			// displayed month; this leaves blank cells before day 1 and after the last day.
			if (buttonDayOfWeek == dayOfWeek && cal.get(Calendar.MONTH) == month) {
			    
                // Each filled button gets a new listener on every redraw, replacing the old one.
                dateButton.setOnTouchListener(getDayButtonTouchListener());
                dateButton.setVisibility(View.VISIBLE);
                
                final String dayOfMonth = DateHelper.dateToString(cal.getTime(), "d");
                dateButton.setText(dayOfMonth);
                
                // Distance from the nearest cycle start among the nearby dates; this value picks
                // the colour band below and goes with the note panel.
                final int dayDiff = DateHelper.getClosestCycleStartDayDifference(datesInMonth, cal);
                // Cloned because cal keeps moving forward after this button; the tag must keep
                // this button's own day.
                final Calendar newCal = (Calendar)(cal.clone());
                
                final DateButtonInfo info = new DateButtonInfo();
                info.setCalendar(newCal);
                info.setDayDiff(dayDiff);
                
                final Calendar currentCal = Calendar.getInstance();
                final Calendar today = new GregorianCalendar(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DAY_OF_MONTH));
                // Zero marks today's cell, which gets the animated variant of its background.
                final int daysFromToday = DateHelper.determineDayDifference(cal, today);
                
                // Checked only for filled cells; blank cells keep hasNote false, so their star is
                // hidden below.
                hasNote = StorageHelper.hasNote(cal, this);
                dateButton.setTag(info);
                
                // what day is it in the cycle?
                if (dayDiff == 0) {
                    if (daysFromToday == 0) {
                       dateButton.setBackgroundResource(R.drawable.cycle_calendar_day_start_animation);
                    } else {
                        dateButton.setBackgroundResource(R.drawable.cycle_calendar_day_start);
                    }
                    dateButton.setTextColor(Color.WHITE);
                } else if (dayDiff > 31) {
                    if (daysFromToday == 0) {
                       dateButton.setBackgroundResource(R.drawable.cycle_calendar_day_unknown_animation);
                    } else {
                        dateButton.setBackgroundResource(R.drawable.cycle_calendar_day_unknown);
                    }
                    dateButton.setTextColor(Color.DKGRAY);
                } else if (dayDiff == 26) {
                    if (daysFromToday == 0) {
                       dateButton.setBackgroundResource(R.drawable.cycle_calendar_day_firstday_animation);
                    } else {
                        dateButton.setBackgroundResource(R.drawable.cycle_calendar_day_firstday);
                    }
                    dateButton.setTextColor(Color.WHITE);
                } else if (dayDiff > 18) {
                    if (daysFromToday == 0) {
                       dateButton.setBackgroundResource(R.drawable.cycle_calendar_day_unlikely_animation);
                    } else {
                        dateButton.setBackgroundResource(R.drawable.cycle_calendar_day_unlikely);
                    }
                    dateButton.setTextColor(Color.WHITE);
                } else if (dayDiff >= 7) {
                    if (daysFromToday == 0) {
                       dateButton.setBackgroundResource(R.drawable.cycle_calendar_day_possible_animation);
                    } else {
                        dateButton.setBackgroundResource(R.drawable.cycle_calendar_day_possible);
                    }
                    dateButton.setTextColor(Color.DKGRAY);
                } else if (dayDiff < 7) {
                    if (daysFromToday == 0) {
                       dateButton.setBackgroundResource(R.drawable.cycle_calendar_day_unlikely_animation);
                    } else {
                        dateButton.setBackgroundResource(R.drawable.cycle_calendar_day_unlikely);
                    }
                    dateButton.setTextColor(Color.WHITE);
                }
                
                // Only today's cell is animated; the field keeps the last such drawable so the
                // delayed runnable can start it.
                if (daysFromToday == 0) {
                    // The cast relies on the *_animation backgrounds chosen above being frame
                    // animations.
                    animation = (AnimationDrawable)dateButton.getBackground();
                        if (animation != null) {
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    if (!animation.isRunning()) {
                                        animation.start();
                                    }
                                }
                            };
                            // Started 200 ms later through the wrapper's message queue, and only
                            // if not already running, so a redraw does not restart a running
                            // animation.
                            holder.getWrapper().postDelayed(runnable, 200L);
                        }
                }//end today is this day check
                // Moves to the next date only after a match, so blank cells never use up a day.
                cal.add(Calendar.DAY_OF_MONTH, 1);
			} else {
				// Cells outside the month are hidden but keep their space, so the weekday columns
				// stay lined up.
				dateButton.setVisibility(View.INVISIBLE);
			}
		}
		
		
		//update this days note
		if (star != null) {
		    // GONE for days without a note, including blank cells.
		    star.setVisibility(((hasNote) ? View.VISIBLE : View.GONE));
		}
		
	}//end update date button
	
	/**
	 * Handles the user touching a button for a particular day
	 * in the month.  If a note exists for this day, it will be
	 * displayed in a small dialog.
	 */
	private View.OnTouchListener getDayButtonTouchListener() {
	    // Pressing shows the note panel and lifting or cancelling hides it, so a note is visible
	    // only while the finger is down.
	    return new View.OnTouchListener() {
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        showNoteIfNeeded(v.getTag());
                        break;
                    case MotionEvent.ACTION_CANCEL: 
                    case MotionEvent.ACTION_UP:
                        // Falls through to default, which only breaks.
                        toggleNoteView();
                    default:
                        break;
                }
                // Returning false lets the button's own touch handling run as well.
                return false;
            }
        };
	}
	
	/**
	 * Shows the note for the specified day if one exists
	 */
	private void showNoteIfNeeded(final Object tag) {
	    // Only tags made by updateDateButton carry a date; a missing note hides the panel instead
	    // of showing stale text.
	    if (tag != null && tag instanceof DateButtonInfo) {
	        
	        final DateButtonInfo info = (DateButtonInfo)tag;
	        final Date date = info.getCalendar().getTime();
	        
	        if (StorageHelper.hasNote(date, this)) {
	            final String note = StorageHelper.getNote(date, this);
	            toggleNoteView(true, note, date, info.dayDiff);
	        } else {
	            toggleNoteView();
	        }
	    }
	}
	
	/**
     * toggleNoteView
     */
    private void toggleNoteView() {
        // Hides the panel; the placeholder arguments are not read when visible is false.
        toggleNoteView(false, null, null, -1);
    }
    
	/**
	 * toggleNoteView
	 * @param visible
	 * @param note
	 * @param date
	 * @param daysSinceCycle
	 */
	private void toggleNoteView(final boolean visible, final String note, final Date date, final int daysSinceCycle) {
	    
	    // Shows or hides the note panel; when shown, it fills in the formatted date and the note
	    // and colours the panel with the day's band.
	    final View view = holder.getNoteView();
	    if (view != null) {
	    	
	        //show or hide as needed
	        final int visibility = ((visible) ? View.VISIBLE : View.GONE);
	        view.setVisibility(visibility);
	        
	        //show the note data if we need to show the view
	        if (visible) {
	            
	            final TextView noteDate = (TextView)view.findViewById(R.id.cycle_note_date);
	            noteDate.setText(DateHelper.dateToString(date, "EEEE, MMMM d, yyyy"));
	        	TextView noteNote = (TextView)view.findViewById(R.id.cycle_note_note);
	            noteNote.setText(note);
	            
	            // Same band order and colours as the day buttons, without the animated variants,
	            // so the panel matches the pressed day.
	            if (daysSinceCycle == 0) {
	            	view.setBackgroundResource(R.drawable.cycle_calendar_day_start);
	            	noteDate.setTextColor(Color.WHITE);
	            	noteNote.setTextColor(Color.WHITE);
                } else if (daysSinceCycle > 31) {
                	view.setBackgroundResource(R.drawable.cycle_calendar_day_unknown);
                	noteDate.setTextColor(Color.DKGRAY);
	            	noteNote.setTextColor(Color.DKGRAY);
                } else if (daysSinceCycle == 26) {
                	view.setBackgroundResource(R.drawable.cycle_calendar_day_firstday);
                	noteDate.setTextColor(Color.WHITE);
	            	noteNote.setTextColor(Color.WHITE);
                } else if (daysSinceCycle > 18) {
                	view.setBackgroundResource(R.drawable.cycle_calendar_day_unlikely);
                	noteDate.setTextColor(Color.WHITE);
	            	noteNote.setTextColor(Color.WHITE);
                } else if (daysSinceCycle >= 7) {
                    view.setBackgroundResource(R.drawable.cycle_calendar_day_possible);
                    noteDate.setTextColor(Color.DKGRAY);
	            	noteNote.setTextColor(Color.DKGRAY);
                } else if (daysSinceCycle < 7) {
                	view.setBackgroundResource(R.drawable.cycle_calendar_day_unlikely);
                	noteDate.setTextColor(Color.WHITE);
	            	noteNote.setTextColor(Color.WHITE);
                }
	        }
	    }
	}//end note view
	
	/**
	 * Handles swiping and ends up using the results of the gesture
	 * event to transition the view for changing the month.
	 */
	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            try {
                // Mostly vertical flings are ignored, so only horizontal swipes change the month.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }
                
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (position > 0) {
                        position--;
                        setupView();
                    }
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                	if (position < (calendarDates.size() - 1)) {
                		position++;
                    	setupView();
                	}
                }
            } catch (Exception e) {
            }
            // Always reports the fling as unhandled, including after a month change or an
            // exception caught above.
            return false;
        }
    }//end gesture detector
}//end class
