/*
 * Runs a cycle screen. It applies a stored locale and fills a header with the first stored date
 * and today's date. It wires navigation buttons and a three-button segmented control to other
 * screens, and offers an add-new dialog for switching mode or starting a new cycle or note. On
 * each resume it checks a stored save flag and may queue one survey invitation, which popup_delay
 * shows three seconds later through popup_picker, keeping the queued number in pending_popup so it
 * survives recreation. The survey dialogs share bullet_selected: bullet_click sets it when a
 * choice is tapped, and the submit touch handler reads it to record an answer, open a survey
 * screen or show the no-problem dialog. The header, button and segmented-control setup methods
 * look up views by id and skip missing ones, so they take effect only once a content view holding
 * those ids is set.
 */
package com.bramenix.cycle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenix.DateHelper;
import com.bramenix.LocaleHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;
import com.bramenix.components.RelativeLayoutButton;
import com.bramenix.information.InfoColorKeyActivity;
import com.bramenix.payItForward.PayItForwardActivity;
import com.bramenix.setup.AddHistoryDateActivity;
import com.bramenix.setup.EnterHistoryActivity;
import com.bramenix.setup.NewNoteDateActivity;
import com.bramenix.SurveyHelper;
import com.bramenix.shared.AnalyticsActivity;
import com.bramenix.shared.DevicePropertiesHelper;
import com.bramenix.shared.TextHelper;
import com.bramenix.surveys.survey1question2;
import com.bramenix.surveys.survey2question2;
import com.bramenix.surveys.survey3question2;
import com.bramenix.surveys.surveysuccess;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CycleActivity extends AnalyticsActivity {

    /**
     * Ids of the three segmented-control buttons. setSelectedControl walks this list, and the two
     * background setters ignore any id not found in it. The 8 is only the starting capacity.
     */
    private final static List<Integer> segControlButtons;
    static {
        segControlButtons = new ArrayList<Integer>(8);
        segControlButtons.add(R.id.cycle_calendar);
        segControlButtons.add(R.id.cycle_brameNix);
        segControlButtons.add(R.id.cycle_payItForward);
    }

    /**
     * Holds the locale applied in onCreate, or stays empty when none was stored then. onResume
     * compares it with the stored locale to decide whether to rebuild.
     */
    private String locale = "";
    /**
     * Shared by every instance and by both header fields. -1 means no size yet. The first best-fit
     * result is kept and passed into all later fits for as long as the class stays loaded.
     */
    private static float HEADER_TEXT_SIZE = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The returned locale is kept for onResume's comparison; with nothing stored, locale stays
        // empty.
        if(!StorageHelper.isLocaleEmpty(this)) {
            locale = LocaleHelper.setActivityLocale(this);
        }

        // Window features must be requested before any content view is added, or Android throws,
        // so this has to stay ahead of any setContentView that follows super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A survey popup still waiting when the screen was recreated shows on the new screen.
        if (savedInstanceState != null && savedInstanceState.getInt("pending_popup") != 0) {
            // The wait starts again from the full 3000 ms on the new instance.
            popup_delay(savedInstanceState.getInt("pending_popup"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Zero when no popup is waiting, which onCreate treats as nothing to restore.
        outState.putInt("pending_popup", pending_popup);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A popup still waiting would show on a window that is gone.
        popup_handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // Long-press menu offering a new cycle or a new note, handled in onContextItemSelected.
        inflater.inflate(R.menu.add_note_cycle_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Both menu choices open a date picker, one for a new cycle and one for a new note; other
        // ids go to the superclass handling.
        switch (item.getItemId()) {
            case R.id.cycle_new_cycle:
                //Go to date picker
                Intent addDateIntent = new Intent(getBaseContext(), AddHistoryDateActivity.class);
                startActivity(addDateIntent);
                return true;
            case R.id.cycle_new_note:
                //Go to date picker
                Intent newNoteDateIntent = new Intent(getBaseContext(), NewNoteDateActivity.class);
                startActivity(newNoteDateIntent);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check if survey should be launched
        launch_survey_checks();

        // A stored locale other than the one applied at creation (none, if none was stored)
        // forces a rebuild in the new language.
        if(!StorageHelper.isLocaleEmpty(this) && !locale.equals(StorageHelper.getLocale(this))) {
            // recreate runs onCreate again, which reapplies the stored locale and updates locale,
            // so the next resume sees a match. A popup queued by the survey check just before is
            // carried over through pending_popup.
            this.recreate();
        }
    }

    /**
     * Fills both date lines, then wires the add button to the add-new dialog. On short screens the
     * button keeps its listener but loses its label.
     */
    void setupHeader() {
        setCurrentCycleDateField();
        setCurrentDateField();

        Button view = (Button) findViewById(R.id.cycle_header_add_button);

        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setup_add_new();
                }
            });
        }
        // set text to "" if height less than or equal to 480
        if (view != null && DevicePropertiesHelper.getDeviceHeight(this) <= 480) view.setText("");
    }

    /**
     * Shows the first entry of the stored date list as the current cycle's start date, or the none
     * string when the list is null or empty, then fits the text to its view.
     */
    void setCurrentCycleDateField() {
        String currCycleStr;
        // define date format and conditionally replace ".." with "."
        List<Date> dates = StorageHelper.loadDates(this);
        if (dates != null && !dates.isEmpty()) {
            Date date = dates.get(0);
            // Hindi uses the full month name, whose pattern has no literal dot to collapse.
            if (DevicePropertiesHelper.isHindiLocale(this)) {
                currCycleStr = DateHelper.dateToString(date, "MMMM d, yyyy");
            }
            else {
                currCycleStr = DateHelper.dateToString(date, "MMM. d, yyyy");
                // The pattern adds a dot after the abbreviated month. When the month text already
                // ends in one, the result holds "..", which is collapsed to a single dot.
                if (currCycleStr.contains("..")) {
                    currCycleStr = currCycleStr.replace("..", ".");
                }
            }
        }
        else {
            currCycleStr = getString(R.string.none);
        }

        View view = findViewById(R.id.cycle_header_label);
        if (view != null) {
            TextView textView = (TextView) view;
            String headerText = getString(R.string.bramenix_startDate);
            // The start-date resource is a format string that receives the date text.
            textView.setText(String.format(headerText, currCycleStr));

            // scale header text font size accordingly
            float headerTextSize = TextHelper.getBestFitTextSize(textView, HEADER_TEXT_SIZE, 0.7f, this);
            if (HEADER_TEXT_SIZE <= 0) {
                HEADER_TEXT_SIZE = headerTextSize;
            }
            // The fitted size is applied as raw pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
        }
    }

    /**
     * Formats today's date by the same rules as the cycle start date, including the Hindi and
     * double-dot handling, and fits it with the same shared size.
     */
    void setCurrentDateField() {
        String currDateStr;
        // define date format and conditionally replace ".." with "."
        if (DevicePropertiesHelper.isHindiLocale(this)) {
            currDateStr = DateHelper.dateToString(DateHelper.getTodayDate(), "MMMM d, yyyy");
        }
        else {
            currDateStr = DateHelper.dateToString(DateHelper.getTodayDate(), "MMM. d, yyyy");
            if (currDateStr.contains("..")) {
                currDateStr = currDateStr.replace("..", ".");
            }
        }

        View view = findViewById(R.id.cycle_header_date);
        if (view != null) {
            TextView textView = (TextView) view;
            String dateText = getString(R.string.bramenix_todaysDate);
            textView.setText(String.format(dateText, currDateStr));

            // scale header text font size accordingly
            float headerTextSize = TextHelper.getBestFitTextSize(textView, HEADER_TEXT_SIZE, 0.7f, this);
            if (HEADER_TEXT_SIZE <= 0) {
                HEADER_TEXT_SIZE = headerTextSize;
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
        }
    }

    /**
     * Each setup step looks its view up by id and does nothing when the layout lacks it. The
     * exception is the color-key button, which is wrapped in a RelativeLayoutButton built from its
     * id.
     */
    protected void setupButtonClickHandlers() {
        setupQuestionMarkButtonClick();
        setupCalendarButtonClick();
        setupBrameNixButtonClick();
        setupInformationButtonClick();
        setupColorKeyButtonClick();
        setupPayItForwardButtonClick();
    }

    private void setupQuestionMarkButtonClick() {
        View view = findViewById(R.id.cycle_questionMark);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    questionMarkButtonClick(v);
                }
            });
        }
    }

    private void setupCalendarButtonClick() {
        View view = findViewById(R.id.cycle_calendar);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    calendarButtonClick(v);
                }
            });
        }
    }

    private void setupBrameNixButtonClick() {
        View view = findViewById(R.id.cycle_brameNix);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    brameNixButtonClick(v);
                }
            });
        }
    }

    private void setupInformationButtonClick() {
        View view = findViewById(R.id.cycle_information);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    informationButtonClick(v);
                }
            });
        }
    }

    private void setupPayItForwardButtonClick() {
        View view = findViewById(R.id.cycle_payItForward);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    payItForwardButtonClick(v);
                }
            });
        }
    }

    private void setupColorKeyButtonClick() {
        // Screens taller than 900 by getDeviceHeight get 15 px top and bottom padding, shorter
        // ones 5 px; setPadding takes pixels.
        RelativeLayoutButton button = new RelativeLayoutButton(this, R.id.color_key_button);

        if(button != null) {
            button.setBackgroundColor(Color.WHITE);
            if(DevicePropertiesHelper.getDeviceHeight(this) > 900) {
                button.setPadding(0, 15, 0, 15);
            }
            else {
                button.setPadding(0, 5, 0, 5);
            }
            button.setText(R.id.circle_button_text, getString(R.string.tap_color_key));
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    colorKeyButtonClick(v);
                }
            });
        }
    }

    /**
     * Marks the matching button selected and no longer clickable, and every other listed button
     * unselected. An id not in the list leaves all three unselected. Unselecting does not make a
     * button clickable again.
     */
    protected void setSelectedControl(int buttonId) {
        for (int id : segControlButtons) {
            if (buttonId == id) {
                setSegControlSelectedBg(buttonId);
            } else {
                setSegControlUnselectedBg(id);
            }
        }
    }

    private void setSegControlUnselectedBg(int buttonId) {
        View view = findViewById(buttonId);
        // The id must be both in segControlButtons and in the layout before its look changes.
        int index = segControlButtons.indexOf(buttonId);
        if (view != null && index != -1) {
            view.setBackgroundResource(R.drawable.blue_gradient_button);
            view.setSelected(false);
        }
    }

    private void setSegControlSelectedBg(int buttonId) {
        View view = findViewById(buttonId);
        int index = segControlButtons.indexOf(buttonId);
        if( view != null && index != -1) {
            view.setClickable(false);
            // Both states set the same background, so only the selected flag tells them apart.
            view.setBackgroundResource(R.drawable.blue_gradient_button);

            view.setSelected(true);
        }
    }

    /**
     * The question-mark and color-key buttons both open InfoColorKeyActivity.
     */
    private void questionMarkButtonClick(View view){
        Intent myIntent = new Intent(view.getContext(), InfoColorKeyActivity.class);
        startActivity(myIntent);
    }

    private void calendarButtonClick(View view){
        Intent myIntent = new Intent(view.getContext(), CalendarActivity.class);
        startActivity(myIntent);
    }

    private void brameNixButtonClick(View view){
        Intent myIntent = new Intent(view.getContext(), BrameNixActivity.class);
        startActivity(myIntent);
    }

    /**
     * The information button opens the history entry screen.
     */
    private void informationButtonClick(View view){
        Intent myIntent = new Intent(view.getContext(), EnterHistoryActivity.class);
        startActivity(myIntent);
    }

    private void colorKeyButtonClick(View view){
        Intent myIntent = new Intent(view.getContext(), InfoColorKeyActivity.class);
        startActivity(myIntent);
    }

    private void payItForwardButtonClick(View view){
        Intent myIntent = new Intent(view.getContext(), PayItForwardActivity.class);
        startActivity(myIntent);
    }


    // Add - new cycle or note dialog

    int bullet_selected;
    /**
     * Both refer to this activity. Inside the anonymous listeners below, this would mean the
     * listener, so these fields are used instead.
     */
    final Context popup_context = this;
    final Activity popup_activity = this;

    /**
     * Writes the stored mode's short label into the add-new dialog, whose layout must contain
     * textView2.
     */
    void set_dialog_mode (Dialog dialog) {

        TextView modeText = (TextView) dialog.findViewById(R.id.textView2);
        modeText.setText(StorageHelper.getModeShort(this));
    }

    /**
     * Flips the mode list between shown and gone, and the edit button's label between edit and
     * done. Callers reapply the dialog width afterwards.
     */
    void toggle_bullet_layout (Dialog dialog) {

        Button button = (Button) dialog.findViewById(R.id.edit);
        LinearLayout bulletContainer = (LinearLayout) dialog.findViewById(R.id.bullet_container);
        if (bulletContainer.getVisibility() == View.VISIBLE) {
            bulletContainer.setVisibility(View.GONE);
            button.setText(getString(R.string.edit));
        }
        else {
            bulletContainer.setVisibility(View.VISIBLE);
            button.setText(getString(R.string.setup_enterhistory_done));
        }

    }

    /**
     * All three images are reset to off first, then only the one matching the stored mode
     * (prevent, plan or track) is lit. Any other stored value leaves all three off.
     */
    void set_bullets (Dialog dialog) {
        ImageView img1  = (ImageView) dialog.findViewById(R.id.bullet_img1);
        ImageView img2  = (ImageView) dialog.findViewById(R.id.bullet_img2);
        ImageView img3  = (ImageView) dialog.findViewById(R.id.bullet_img3);
        img1.setImageResource(R.drawable.bluebutton);
        img2.setImageResource(R.drawable.bluebutton);
        img3.setImageResource(R.drawable.bluebutton);
        if (StorageHelper.getMode(this).equals("prevent"))
        {
            img1.setImageResource(R.drawable.bluebutton_on);
        }
        if (StorageHelper.getMode(this).equals("plan"))
        {
            img2.setImageResource(R.drawable.bluebutton_on);
        }
        if (StorageHelper.getMode(this).equals("track"))
        {
            img3.setImageResource(R.drawable.bluebutton_on);
        }
    }

    /**
     * Builds the cancellable add-new dialog. Mode label and bullets are filled from storage before
     * it shows, and the width is set after show, as with every dialog in this class.
     */
    void setup_add_new () {

        final Dialog dialog;
        dialog = new Dialog(popup_context);
        // The no-title feature must be requested before setContentView on the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_new_dialog);
        dialog.setCancelable(true);

        set_dialog_mode(dialog);
        set_bullets(dialog);

        // Toggle bullet layout
        Button button = (Button) dialog.findViewById(R.id.edit);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                toggle_bullet_layout(dialog);
                set_dialog_width(dialog);

            }
        });

        //Select prevent mode
        RelativeLayout bullet1 = (RelativeLayout) dialog.findViewById(R.id.bullet1);
        bullet1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The current mode is saved as previous before the new one overwrites it, and the
                // change is reported after both are stored. Tapping the mode already active still
                // runs all three steps.
                StorageHelper.store_previous_mode(popup_activity);
                StorageHelper.storeMode(popup_activity, "prevent");
                SurveyHelper.report_mode_change_memory(popup_activity);

                // The dialog stays open, and its label and bullets are reread from storage.
                set_dialog_mode(dialog);
                set_bullets(dialog);
            }
        });

        //Select plan mode
        RelativeLayout bullet2 = (RelativeLayout) dialog.findViewById(R.id.bullet2);
        bullet2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StorageHelper.store_previous_mode(popup_activity);
                StorageHelper.storeMode(popup_activity, "plan");
                SurveyHelper.report_mode_change_memory(popup_activity);

                set_dialog_mode(dialog);
                set_bullets(dialog);
            }
        });

        //Select track mode
        RelativeLayout bullet3 = (RelativeLayout) dialog.findViewById(R.id.bullet3);
        bullet3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StorageHelper.store_previous_mode(popup_activity);
                StorageHelper.storeMode(popup_activity, "track");
                SurveyHelper.report_mode_change_memory(popup_activity);

                set_dialog_mode(dialog);
                set_bullets(dialog);
            }
        });

        // Setup new cycle
        TextView new_cycle = (TextView) dialog.findViewById(R.id.new_cycle);
        new_cycle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The date picker is started before the dialog closes.
                Intent addDateIntent = new Intent(getBaseContext(), AddHistoryDateActivity.class);
                startActivity(addDateIntent);
                dialog.dismiss();
            }
        });

        // Setup new note
        TextView new_note = (TextView) dialog.findViewById(R.id.new_note);
        new_note.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent newNoteDateIntent = new Intent(getBaseContext(), NewNoteDateActivity.class);
                startActivity(newNoteDateIntent);
                dialog.dismiss();
            }
        });

        //Close dialog
        ImageView cancel = (ImageView) dialog.findViewById(R.id.close_icon);
        // The close icon dismisses the dialog; since it is cancellable, back also closes it.
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        set_dialog_width(dialog);
    }

    /** The survey popup waiting to show, 0 for none, and the handler that shows it. */
    int pending_popup = 0;
    /**
     * Created with no looper argument, so it posts to the thread that built the activity, and the
     * delayed popup runs there.
     */
    final Handler popup_handler = new Handler();

    /**
     * Records the number for onSaveInstanceState and shows the popup after 3000 ms, clearing the
     * record just before. Calling it again before the first fires queues both popups, while
     * pending_popup keeps only the latest number.
     */
    void popup_delay(final int popup_number) {

        pending_popup = popup_number;
        popup_handler.postDelayed(new Runnable() {
            public void run() {
                pending_popup = 0;
                popup_picker(popup_number);
            }
        }, 3000);
    }

    /**
     * Maps 1 and 2 to the intro popup on attempts one and two, 3 and 4 to survey 2 on attempts one
     * and two, and 5 and 6 to survey 3 likewise; any other number shows nothing. For example, 5
     * from launch_survey_checks calls launch_horizontal_popups(3, 1).
     */
    void popup_picker(int popup_number) {

        if (popup_number==1) launch_intro_popups(1);
        if (popup_number==2) launch_intro_popups(2);
        if (popup_number==3) launch_horizontal_popups(2,1);
        if (popup_number==4) launch_horizontal_popups(2,2);
        if (popup_number==5) launch_horizontal_popups(3,1);
        if (popup_number==6) launch_horizontal_popups(3,2);

    }


    /**
     * Invitation for survey 2 or 3 with choices 1 complete now, 2 no thanks, 3 maybe later. This
     * order differs from the intro popup, where 2 is maybe later and 3 is no thanks. The dialog
     * cannot be cancelled, so it closes only through submit.
     */
    void launch_horizontal_popups(final int survey, final int attempt) {

        // Reset so that the first bullet_click reveals submit and no earlier choice carries into
        // this dialog.
        bullet_selected = 0;
        final Dialog dialog;
        dialog = new Dialog(popup_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.research_popup_horizontal);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        set_dialog_width(dialog);

        // On the second attempt maybe later is hidden and never gets a listener, leaving only
        // complete now and no thanks.
        if (attempt == 2) {
            // Hide "maybe later" choice
            RelativeLayout bullet3 = (RelativeLayout) dialog.findViewById(R.id.bullet3);
            bullet3.setVisibility(View.GONE);
        }

        //Bullet 1 - Elect to Complete Now
        RelativeLayout bullet1 = (RelativeLayout) dialog.findViewById(R.id.bullet1);
        bullet1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bullet_click(dialog, 1);
            }
        });

        //Bullet 2 - No thanks
        RelativeLayout bullet2 = (RelativeLayout) dialog.findViewById(R.id.bullet2);
        bullet2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bullet_click(dialog, 2);
            }
        });

        // Bullet 3 - Maybe Later
        if (attempt == 1) {
            RelativeLayout bullet3 = (RelativeLayout) dialog.findViewById(R.id.bullet3);
            bullet3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    bullet_click(dialog, 3);
                }
            });
        }

        // Submit
        final Button submit = (Button) dialog.findViewById(R.id.submit);
        submit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming the down event is what lets the up event reach this listener; the
                // pressed background shows meanwhile.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    submit.setBackgroundResource(R.drawable.button_popup_on);
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    submit.setBackgroundResource(R.drawable.button_popup);

                    // Answer keys for survey 2 and 3. Answers are stored as 1 for complete now, 0
                    // for no thanks and 99 for maybe later, and only on the first attempt.
                    String SQID2 = "PS2-1";
                    String SQID3 = "PS3-1";
                    // Complete Now
                    if (bullet_selected == 1) {

                        Intent myIntent;
                        if (survey == 2) {
                            myIntent = new Intent(v.getContext(), survey2question2.class);

                            if (attempt ==1) {
                                answer_question(SQID2, "1");
                            }
                        }
                        else if (survey == 3) {
                            myIntent = new Intent(v.getContext(), survey3question2.class);
                            if (attempt ==1) {
                                answer_question(SQID3, "1");
                            }
                        }
                        else {
                            myIntent = new Intent(v.getContext(), surveysuccess.class);
                        }
                        startActivity(myIntent);
                        dialog.dismiss();

                        // No Thanks
                    } else if (bullet_selected == 2) {
                        if (survey == 2 && attempt == 1) {
                            answer_question(SQID2, "0");
                        }
                        if (survey == 3 && attempt == 1) {
                            answer_question(SQID3, "0");
                        }
                        // No thanks is followed by the no-problem acknowledgment dialog.
                        setup_no_problem();
                        dialog.dismiss();

                        // Maybe Later
                    } else if (bullet_selected == 3) {
                        if (survey == 2 && attempt == 1) {
                            answer_question(SQID2, "99");
                        }
                        if (survey == 3 && attempt == 1) {
                            answer_question(SQID3, "99");
                        }
                        // The survey's maybe-later flag is set whenever this choice is submitted,
                        // independent of the attempt check used for the answer.
                        if (survey == 2) {
                            set_survey2_maybe_later();
                        }
                        if (survey == 3) {
                            set_survey3_maybe_later();
                        }
                        dialog.dismiss();
                    }
                    else {
                        // Without a choice, submit only closes the dialog and records nothing.
                        dialog.dismiss();
                    }
                }
                // Other events, including up, are then passed on to the button's own touch
                // handling.
                return false;
            }

        });

    }

    /**
     * Invitation for survey 1 with choices 1 complete now, 2 maybe later, 3 no thanks. On the
     * second attempt bullet 2 is hidden and bullet 3's text is set to the no-thanks string. Like
     * the horizontal popup, it cannot be cancelled.
     */
    void launch_intro_popups(final int attempt) {

        bullet_selected = 0;
        final Dialog dialog;
        dialog = new Dialog(popup_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.research_popup);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        set_dialog_width(dialog);

        if (attempt == 2) { // If attempt 2 on first popup, hide "maybe later" choice
            RelativeLayout bullet2 = (RelativeLayout) dialog.findViewById(R.id.bullet2);
            bullet2.setVisibility(View.GONE);
            TextView bullet_text3 = (TextView) dialog.findViewById(R.id.bullet_text3);
            bullet_text3.setText(getString(R.string.PS_no_thanks));
        }
        else {
            //Bullet 2 - Maybe Later
            RelativeLayout bullet2 = (RelativeLayout) dialog.findViewById(R.id.bullet2);
            bullet2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    bullet_click(dialog, 2);
                }
            });
        }

        //Bullet 1 - Elect to Complete Now
        RelativeLayout bullet1 = (RelativeLayout) dialog.findViewById(R.id.bullet1);
        bullet1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bullet_click(dialog, 1);
            }
        });

        // Bullet 3 - No thanks
        RelativeLayout bullet3 = (RelativeLayout) dialog.findViewById(R.id.bullet3);
        bullet3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bullet_click(dialog, 3);
            }
        });

        // Submit
        final Button submit = (Button) dialog.findViewById(R.id.submit);
        submit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    submit.setBackgroundResource(R.drawable.button_popup_on);
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    submit.setBackgroundResource(R.drawable.button_popup);

                    // The dialog closes on every submit, before the choice is handled.
                    dialog.dismiss();
                    String SQID = "PS1-1";
                    // Complete Now
                    if (bullet_selected == 1) {
                        // Complete now and no thanks store the participation value on both
                        // attempts; the question answer is recorded only on attempt 1.
                        set_participation("yes");
                        if (attempt == 1) {
                            answer_question(SQID, "1");
                        }
                        Intent myIntent = new Intent(v.getContext(), survey1question2.class);
                        startActivity(myIntent);
                        dialog.dismiss();

                    // Maybe Later
                    } else if (bullet_selected == 2) {
                        // Maybe later stores the survey 1 flag but no participation value.
                        set_survey1_maybe_later();
                        if (attempt == 1) {
                            answer_question(SQID, "99");
                        }

                    // No Thanks
                    } else if (bullet_selected == 3) {
                        set_participation("no");
                        if (attempt == 1) {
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
     * Highlights the chosen bullet, shows submit on the first pick and sets its label; values outside 1 to
     * 3 clear all highlights and keep the old selection.
     */
    void bullet_click (Dialog dialog, int bullet) {

        final Button submit = (Button) dialog.findViewById(R.id.submit);
        ImageView img1  = (ImageView) dialog.findViewById(R.id.bullet_img1);
        ImageView img2  = (ImageView) dialog.findViewById(R.id.bullet_img2);
        ImageView img3  = (ImageView) dialog.findViewById(R.id.bullet_img3);

        if (bullet_selected == 0) {
            submit.setVisibility(View.VISIBLE);
        }

        img1.setImageResource(R.drawable.whitebutton);
        img2.setImageResource(R.drawable.whitebutton);
        img3.setImageResource(R.drawable.whitebutton);

        // Bullet 2 gets the close label and bullets 1 and 3 get continue. So in the intro popup
        // maybe later reads close, while in the horizontal popup no thanks does.
        if (bullet==1) {
            img1.setImageResource(R.drawable.whitebutton_on);
            submit.setText(getString(R.string.tap_continue));
            bullet_selected = bullet;
        }

        if (bullet==2) {
            img2.setImageResource(R.drawable.whitebutton_on);
            submit.setText(getString(R.string.tap_close));
            bullet_selected = bullet;
        }

        if (bullet==3) {
            img3.setImageResource(R.drawable.whitebutton_on);
            submit.setText(getString(R.string.tap_continue));
            bullet_selected = bullet;
        }

    }

    /**
     * Acknowledgment shown after no thanks. Unlike the invitations it is cancellable, and it
     * clears bullet_selected, which the calling submit handler has already read.
     */
    void setup_no_problem () {

        bullet_selected = 0;
        final Dialog dialog;
        dialog = new Dialog(popup_context);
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
                }

                // A cancelled touch also restores the background and closes the dialog.
                if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    submit.setBackgroundResource(R.drawable.button_popup);
                    dialog.dismiss();
                }
                return false;
            }

        });

    }

    /**
     * Sets the dialog's shim image to 90% of the display width in pixels, truncated: a 1081 px
     * display gives (int) 972.9 = 972. Every dialog passed here needs an ImageView with id shim.
     */
    void set_dialog_width(Dialog dialog) {

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics ();
        // getMetrics on the default display fills widthPixels for the current orientation.
        wm.getDefaultDisplay().getMetrics(metrics);
        final int width = (int) (metrics.widthPixels * .90);

        ImageView shim = (ImageView) dialog.findViewById(R.id.shim);
        // Changing the layout params does not resize the view until requestLayout runs.
        shim.getLayoutParams().width = width;
        shim.requestLayout();
    }


    private void set_participation(String val){
        StorageHelper.set_survey_participation(this, val);
    }

    /**
     * Saves a survey answer string under its question key through SurveyHelper.
     */
    public void answer_question(String key, String val){
        SurveyHelper.save_str(this, key, val);
    }

    private void set_survey1_completed(){
        StorageHelper.set_survey1_completed(this);
    }

    private void set_survey1_maybe_later(){
        StorageHelper.set_survey1_maybe_later(this, true);
    }

    private void set_survey2_completed(){
        StorageHelper.set_survey2_completed(this);
    }

    private void set_survey2_maybe_later(){
        StorageHelper.set_survey2_maybe_later(this, true);
    }

    private void set_survey3_completed(){
        StorageHelper.set_survey3_completed(this);
    }

    private void set_survey3_maybe_later(){
        StorageHelper.set_survey3_maybe_later(this, true);
    }


    /**
     * Runs on every resume but acts only when the save flag is set, clearing it at once so one set
     * flag yields at most one check. Survey 3 outranks 2, and 2 outranks 1. At most one popup is
     * queued, always on its first attempt (5, 3 or 1).
     */
    private void launch_survey_checks(){

        boolean survey_launched = false;

        if (StorageHelper.checkSaveFlag(this)){

            // Turn off save flag
            StorageHelper.setSaveFlag(this, false);

            // The chosen survey is marked completed as soon as its popup is queued, before the
            // user answers or even sees it. Survey 3 also sets participation to exit.
            if (StorageHelper.show_survey3(this)) {

                StorageHelper.set_survey_participation(popup_activity,"exit");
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

        // The last survey session and date are stored only when a popup was queued.
        if (survey_launched){
            // Save last survey date
            StorageHelper.set_last_survey_session(this);
            StorageHelper.save_last_survey_date(this);
        }
    }

}
