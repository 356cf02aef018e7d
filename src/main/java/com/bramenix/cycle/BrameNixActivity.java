/*
 * Hosts the cycle screen, wires its header, buttons and a recruitment sliding panel, and drives a
 * set of startup research popups. On resume it binds LocationService and starts the transmit
 * service; when the binding connects, the service's isIndia check and
 * RecruitmentSlidingPanelHelper decide whether the panel overlay or its shadow is shown, and
 * onStop unbinds. At creation a survey id stored through StorageHelper picks at most one popup
 * path; the discontinuation and mode change popups are posted 3000 ms later on the inherited
 * popup_handler. Each of those popups is a non-cancelable horizontal Dialog whose bullets call
 * bullet_click and whose submit button reads bullet_selected to record the answer, update stored
 * counters and flags, and possibly open a follow-up survey activity.
 */
package com.bramenix.cycle;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bramenix.R;
import com.bramenix.StorageHelper;
import com.bramenix.setup.EnterHistoryActivity;
import com.bramenix.shared.LocationService;
import com.bramenix.surveys.changepreventtotrack2;
import com.bramenix.surveys.changetoprevent2;
import com.bramenix.surveys.discontinuation2;
import com.bramenix.surveys.surveysuccess;
import com.bramenix.transmit;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class BrameNixActivity extends CycleActivity {

    private static final String TAG = BrameNixActivity.class.getSimpleName();

    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private static ScheduledFuture future = null;

    /**
     * Null until onServiceConnected stores the bound service; only that connection callback reads
     * it.
     */
    private LocationService locationService = null;
    /**
     * Guards unbindService in onStop, since unbinding a connection that is not bound throws
     * IllegalArgumentException; set from bindService's result and by onServiceConnected, cleared
     * by onServiceDisconnected and onStop.
     */
    private boolean isBound = false;

    /**
     * Callbacks for the LocationService binding; on connect it also decides the recruitment panel
     * state, so that choice waits until the service can answer isIndia.
     */
    private final ServiceConnection myConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The cast expects LocationService's local binder type; any other IBinder would throw
            // ClassCastException here.
            LocationService.LocationServiceLocalBinder binder =
                    (LocationService.LocationServiceLocalBinder) service;
            // Get the Service object.
            locationService = binder.getService();
            isBound = true;

            SlidingUpPanelLayout layout = RecruitmentSlidingPanelHelper.getSlidingPanelLayout(getActivity());

            // The overlay takes priority over the shadow: when the overlay is wanted and isIndia
            // is true it is shown 3000 ms later, otherwise shouldShowShadow decides; if neither
            // holds, the layout stays as setupSlidingPanel left it.
            if(RecruitmentSlidingPanelHelper.shouldDisplayOverlay(getApplicationContext())
                    && locationService.isIndia()) {
                // Service callbacks arrive on the main thread, so this Handler uses the main
                // Looper and showOverlay runs on the UI thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RecruitmentSlidingPanelHelper.showOverlay(layout);
                    }
                }, 3000);
            } else if (RecruitmentSlidingPanelHelper.shouldShowShadow(locationService, getApplicationContext())){
                RecruitmentSlidingPanelHelper.showShadow(layout);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            isBound = false;
        }
    };

    /**
     * Returns this activity so the anonymous ServiceConnection can pass it to the helper without
     * writing BrameNixActivity.this.
     */
    private Activity getActivity() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cycle_bramenix);
        setupHeader();
        setupButtonClickHandlers();

        RecruitmentSlidingPanelHelper.setupSlideUpButtonsClickHandlers(this);
        setupSlidingPanel();

        setSelectedControl(R.id.cycle_brameNix);

        // The history entry screen opens on top of this one when the launching intent asks for it;
        // the extra is then removed so later reads of this instance's intent do not launch it
        // again.
        if(getIntent().getBooleanExtra("EnterHistory", false)==true)
        {
            Intent myIntent = new Intent(getApplicationContext(), EnterHistoryActivity.class);
            startActivity(myIntent);
            getIntent().removeExtra("EnterHistory");
        }

        startup_survey_checks();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(future != null) {
            future.cancel(true);
        }
    }

    /**
     * Registers a panel listener whose only active callback is onPanelHidden, and hides the
     * overlay during creation, before any onServiceConnected call can show it.
     */
    private void setupSlidingPanel() {
        final SlidingUpPanelLayout layout = RecruitmentSlidingPanelHelper.getSlidingPanelLayout(this);

        if(layout != null) {
            layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

                @Override
                public void onPanelSlide(View panel, float slideOffset) {

                }

                @Override
                public void onPanelExpanded(View panel) {

                }

                @Override
                public void onPanelCollapsed(View panel) {

                }

                @Override
                public void onPanelAnchored(View panel) {
                }

                @Override
                public void onPanelHidden(View panel) {
                    // When the panel becomes hidden and shouldDisable holds, the whole layout is
                    // disabled; the null check repeats the outer one.
                    if(RecruitmentSlidingPanelHelper.shouldDisable() && layout !=null)
                    layout.setEnabled(false);
                }
            });

            RecruitmentSlidingPanelHelper.hideOverlay(layout);
        }
    }

    /**
     * BIND_AUTO_CREATE creates LocationService if it is not running; bindService returns false
     * when the service cannot be bound, leaving isBound false.
     */
    private void bindLocationService() {
        Intent intent = new Intent(this, LocationService.class);
        // Bound from here on, so onStop unbinds even before the connection comes up.
        isBound = bindService(intent, myConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onBackPressed() {
        // Back acts on an open panel first: when it is expanded or anchored, back calls showShadow
        // and the activity stays; otherwise normal back handling runs.
        SlidingUpPanelLayout layout = RecruitmentSlidingPanelHelper.getSlidingPanelLayout(this);

        if(layout !=null && (layout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED ||
                layout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)){
            RecruitmentSlidingPanelHelper.showShadow(layout);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding here pairs with the unbind in onStop, so after each stop and resume the
        // connection is made again and its panel check runs again.
        bindLocationService();
        // The transmit service is started on every resume; startService on a service that is
        // already running only delivers the new intent to it.
        Intent i = new Intent(this,transmit.class);
        startService(i);
        setCurrentDateField();
        setCurrentCycleDateField();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // myConnection is final and never null, so the isBound test is the one that decides.
        if (myConnection != null && isBound) {
            unbindService(myConnection);
            isBound = false;
        }
    }

    /**
     * Reads one stored survey id and starts the matching popup: 1 the discontinuation popup, 2 the
     * mode change popup, and 3, 4 and 5 clear their startup flag and call popup_delay with 2, 4
     * and 6.
     */
    private void startup_survey_checks() {
        boolean survey_launched = false;
        //check which survey, if any, should be shown at startup
        int startup_survey_id = StorageHelper.show_startup_survey_id(this);
        // Each id runs at most one branch; apart from id 2, which is handled inside
        // mode_change_survey_launch, each branch clears its stored flag before the popup is
        // posted.
        if (startup_survey_id == 1) {
            survey_launched = true;
            StorageHelper.clear_discontinuation_flag(this);
            StorageHelper.set_discontinuation_survey_completed(this);
            discontinuation_popup_delay();
        } else if (startup_survey_id == 2) {
            survey_launched = true;
            mode_change_survey_launch();
        } else if (startup_survey_id == 5) {
            survey_launched = true;
            StorageHelper.clear_survey3_startup(this);
            popup_delay(6);
        } else if (startup_survey_id == 4) {
            survey_launched = true;
            StorageHelper.clear_survey2_startup(this);
            popup_delay(4);
        } else if (startup_survey_id == 3) {
            survey_launched = true;
            StorageHelper.clear_survey1_startup(this);
            popup_delay(2);
        }
        // Any non-zero id is reset to 0, including one with no branch such as 7, so a stored id is
        // consumed by a single launch; 0 means nothing to show.
        if (startup_survey_id != 0) {
            StorageHelper.set_show_startup_survey_id(this, 0);
        }
        // Session and date are saved only when a branch matched; an unknown id is reset but not
        // counted as a survey.
        if (survey_launched) {
            StorageHelper.set_last_survey_session(this);
            StorageHelper.save_last_survey_date(this);
        }
    }

    /**
     * Posts the discontinuation popup 3000 ms later on the inherited popup_handler.
     */
    void discontinuation_popup_delay() {
        popup_handler.postDelayed(new Runnable() {

            public void run() {

                launch_discontinuation_popup();
            }
        }, 3000);
    }

    //launch horizontal popup for the discontinuation survey
    void launch_discontinuation_popup() {
        //reuse button click flag
        bullet_selected = 0;
        // Back presses and outside touches cannot close this dialog; every ACTION_UP on submit
        // dismisses it, so submit is the only way out.
        final Dialog dialog = new Dialog(popup_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.research_popup_horizontal);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        set_dialog_width(dialog);

        //hide bullet3, only two answers are offered here
        RelativeLayout bullet3 = (RelativeLayout) dialog.findViewById(R.id.bullet3);
        bullet3.setVisibility(View.GONE);

        //set up bullet1
        RelativeLayout bullet1 = (RelativeLayout) dialog.findViewById(R.id.bullet1);
        bullet1.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                bullet_click(dialog, 1);
            }
        });

        //set up bullet2
        RelativeLayout bullet2 = (RelativeLayout) dialog.findViewById(R.id.bullet2);
        bullet2.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                bullet_click(dialog, 2);
            }
        });

        //add action listener to complete the survey
        final Button submit = (Button) dialog.findViewById(R.id.submit);
        submit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN consumes the press and shows the pressed
                // background; the answer is acted on at ACTION_UP, where the normal background is
                // restored.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    submit.setBackgroundResource(R.drawable.button_popup_on);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    submit.setBackgroundResource(R.drawable.button_popup);
                    //record the selected answer
                    String SQID = "DS41-1";
                    // Bullet 1 records "1" under this question id and opens discontinuation2;
                    // bullet 2 records "0", calls setup_no_problem and stores "exit" as survey
                    // participation; with no bullet chosen nothing is recorded.
                    if (bullet_selected == 1) {
                        answer_question(SQID, "1"); //answer_question(question_text_id, answer)
                        Intent myIntent = new Intent(v.getContext(), discontinuation2.class);
                        startActivity(myIntent);
                        dialog.dismiss();
                    } else if (bullet_selected == 2) {
                        answer_question(SQID, "0");
                        setup_no_problem();
                        StorageHelper.set_survey_participation(BrameNixActivity.this, "exit");
                        dialog.dismiss();
                    } else {
                        //no answer selected, just close the popup
                        dialog.dismiss();
                    }
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Maps a mode change to a survey: prevent to track gives 1, track or plan to prevent gives 2,
     * anything else 0; e.g. ("plan", "prevent") gives 2 and ("track", "plan") gives 0. Comparisons
     * are case sensitive.
     */
    private int survey_number(String previous, String current) {
        String prevent = "prevent";
        String plan = "plan";
        String track = "track";
        if (previous.equals(prevent) && current.equals(track)){return 1;}
        else if ((previous.equals(track) || previous.equals(plan)) && current.equals(prevent)){return 2;}
        else{return 0;}
    }

    /**
     * Acts on the stored mode change count: 0 gives attempt 1, 1 gives attempt 2 and also resets
     * the mode change flag, and any higher count does nothing. The count is incremented before the
     * popup is posted, so an unanswered popup still uses up its attempt.
     */
    private void mode_change_survey_launch(){
        int mode_change_count = StorageHelper.get_mode_change_count(this);
        if (mode_change_count == 0) {
            //do this the first time the method is launched
            StorageHelper.increment_mode_change_count(this);
            String current = StorageHelper.getMode(this);
            String previous = StorageHelper.get_previous_mode(this);
            //survey 1 for prevent to track, survey 2 for track or plan to prevent; attempt 1
            if (survey_number(previous,current) == 1){setup_startup_popup(1,1);}
            if (survey_number(previous,current) == 2){setup_startup_popup(2,1);}
        } else if (mode_change_count == 1) {
            //do this the 2nd time the method is launched
            StorageHelper.increment_mode_change_count(this);
            StorageHelper.reset_mode_change_flag(this);
            String current = StorageHelper.getMode(this);
            String previous = StorageHelper.get_previous_mode(this);
            //survey 1 for prevent to track, survey 2 for track or plan to prevent; attempt 2
            if (survey_number(previous,current) == 1){setup_startup_popup(1,2);}
            if (survey_number(previous,current) == 2){setup_startup_popup(2,2);}
        }
    }

    /**
     * survey and attempt are final so the delayed Runnable can capture them; the popup opens 3000
     * ms after this call.
     */
    void setup_startup_popup(final int survey, final int attempt) {
        popup_handler.postDelayed(new Runnable() {

            public void run() {
                startup_popup_picker(survey, attempt);
            }
        }, 3000);
    }

    //launch the mode change popup for a known survey
    void startup_popup_picker(int survey, int attempt) {
        // Only surveys 1 and 2 open a popup; any other number is ignored.
        if (survey == 1) {
            launch_startup_popups(survey, attempt);
        } else if (survey == 2) {
            launch_startup_popups(survey, attempt);
        }
    }

    //launch the horizontal popup for a mode change survey
    void launch_startup_popups(final int survey, final int attempt) {
        // Reset so a choice left over from an earlier popup cannot reach this submit handler; with
        // no bullet clicked, submit takes the no-answer branch.
        bullet_selected = 0;
        final Dialog dialog = new Dialog(popup_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.research_popup_horizontal);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        set_dialog_width(dialog);

        //on the second attempt, hide bullet3
        if (attempt == 2) {
            // On attempt 2 bullet3 is hidden, leaving two answers; on attempt 1 it stays visible
            // and is wired below to select 3.
            RelativeLayout bullet3 = (RelativeLayout) dialog.findViewById(R.id.bullet3);
            bullet3.setVisibility(View.GONE);
        }

        //set up bullet1
        RelativeLayout bullet1 = (RelativeLayout) dialog.findViewById(R.id.bullet1);
        bullet1.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                bullet_click(dialog, 1);
            }
        });

        //set up bullet2
        RelativeLayout bullet2 = (RelativeLayout) dialog.findViewById(R.id.bullet2);
        bullet2.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                bullet_click(dialog, 2);
            }
        });

        //set up bullet3 (conditional)
        if (attempt == 1) {
            RelativeLayout bullet3 = (RelativeLayout) dialog.findViewById(R.id.bullet3);
            bullet3.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bullet_click(dialog, 3);
                }
            });
        }

        //add action listener to complete the survey and record response
        final Button submit = (Button) dialog.findViewById(R.id.submit);
        submit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    submit.setBackgroundResource(R.drawable.button_popup_on);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    submit.setBackgroundResource(R.drawable.button_popup);
                    //import save_count for recording survey answers
                    int save_count = StorageHelper.get_mode_change_survey_count(BrameNixActivity.this);
                    //save trigger response
                    if (attempt == 1 && (save_count == 0 || save_count == 1)) {
                        // Recorded only on the first attempt with a stored count of 0 or 1, which
                        // keeps the index into the two-entry question arrays in range; e.g. a
                        // stored count of 2 records nothing, and a bullet of 0 matches no branch
                        // in the recorder.
                        record_mode_change_answer(save_count, survey, bullet_selected);
                    }
                    // Bullet 1 increments the survey count and re-reads it; only when the new
                    // value is 1 or 2 does the follow-up open with it as save_count. For example,
                    // with a step of one a stored 0 opens it with 1, while a stored 2 gives 3 and
                    // the dialog just closes.
                    if (bullet_selected == 1) {
                        //increment the mode change survey counter and reset the mode change flag
                        StorageHelper.increment_mode_change_survey_count(BrameNixActivity.this);
                        save_count = StorageHelper.get_mode_change_survey_count(BrameNixActivity.this);
                        reset_mode_change_flag();
                        Intent myIntent;
                        // Survey 1 leads to changepreventtotrack2, survey 2 to changetoprevent2,
                        // and any other value to surveysuccess.
                        if (survey == 1) {
                            myIntent = new Intent(v.getContext(), changepreventtotrack2.class);
                        } else if (survey == 2) {
                            myIntent = new Intent(v.getContext(), changetoprevent2.class);
                        } else {
                            myIntent = new Intent(v.getContext(), surveysuccess.class);
                        }
                        if (save_count == 1 || save_count == 2) {
                            myIntent.putExtra("save_count", save_count);
                            startActivity(myIntent);
                        }
                        dialog.dismiss();
                    } else if (bullet_selected == 2) {
                        //increment the mode change survey counter and reset the mode change flag
                        StorageHelper.increment_mode_change_survey_count(BrameNixActivity.this);
                        // Bullet 2 also counts toward the survey count and resets the flag, but it
                        // opens no follow-up. Bullet 3 only closes the dialog; on attempt 1 its
                        // answer was already recorded above.
                        reset_mode_change_flag();
                        setup_no_problem();
                        dialog.dismiss();
                    } else if (bullet_selected == 3) {
                        //nothing happens if bullet 3 is selected
                        dialog.dismiss();
                    } else {
                        //no answer selected, just close the popup
                        dialog.dismiss();
                    }
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Delegates to StorageHelper with this activity as the Context, so the anonymous touch
     * listener can call it directly.
     */
    void reset_mode_change_flag(){
        StorageHelper.reset_mode_change_flag(this);
    }

    //record the answer to the first or second pre-question, chosen by save_count
    void record_mode_change_answer(int save_count, int survey, int bullet_selected) {
        // save_count 0 picks the first question id and 1 picks the second; survey 1 uses the
        // PrevTrack pair and survey 2 the ToPrevent pair; bullets 1, 2 and 3 store "1", "0" and
        // "99", and any other bullet or survey stores nothing. A save_count outside 0 or 1 would
        // throw ArrayIndexOutOfBoundsException, which the caller's check rules out.
        String[] PrevTrack = new String[2];
        PrevTrack[0] = "PSCP-A-1_PrevTrack";
        PrevTrack[1] = "PSCP-B-1_PrevTrack";
        String[] ToPrevent = new String[2];
        ToPrevent[0] = "PSCP-A-1_TPPrev";
        ToPrevent[1] = "PSCP-B-1_TPPrev";
        if (survey == 1) {
            if (bullet_selected == 1) {
                answer_question(PrevTrack[save_count], "1"); //answer_question(question_text_id, answer)
            }
            if (bullet_selected == 2) {
                answer_question(PrevTrack[save_count], "0");
            }
            if (bullet_selected == 3) {
                answer_question(PrevTrack[save_count], "99");
            }
        }
        if (survey == 2) {
            if (bullet_selected == 1) {
                answer_question(ToPrevent[save_count], "1"); //answer_question(question_text_id, answer)
            }
            if (bullet_selected == 2) {
                answer_question(ToPrevent[save_count], "0");
            }
            if (bullet_selected == 3) {
                answer_question(ToPrevent[save_count], "99");
            }
        }
    }

    void set_discontinuation_flag(boolean flag) {
    }
}
