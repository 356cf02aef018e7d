/*
 * Collects a multi-select answer from twelve toggleable bullets plus a free-text explanation,
 * stores it through SurveyHelper and then opens surveysuccess. The first bullet only shows or
 * hides the hider panel. Bullets 2 to 12 are saved as "1" or "0" flags, and bullet 12 also
 * requires text in please_explain. Click handlers write the shared bullet_on and bullet_selected
 * fields, and the submit touch listener reads them to validate. A valid submit runs do_submit,
 * then do_survey, then starts the next screen. The save_count intent extra chooses between the A
 * and B key sets and is passed on unchanged.
 */
package com.bramenix.surveys;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bramenix.DialogHelper;
import com.bramenix.R;
import com.bramenix.SurveyHelper;
import com.bramenix.shared.AnalyticsActivity;

public class changetoprevent3 extends AnalyticsActivity {
    /**
     * Toggle state for the twelve bullets, indexed from zero, so bullet i lives at i - 1. Index 0
     * only drives the hider panel and never counts as an answer. Index 11 is the option that needs
     * the typed explanation.
     */
    private boolean[] bullet_on = new boolean[]{false, false, false, false, false,
            false, false, false, false, false, false, false};
    /**
     * Stays zero until the first bullet click, then keeps that first bullet's number for the rest
     * of the activity. Turning every bullet off again does not reset it, which is why submit also
     * checks nothing_selected.
     */
    int bullet_selected;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changetoprevent3);
        // Each setup call below looks its views up by id, so setContentView has to run first.
        setupButtons();
        setupSubmit();
        edittext_focus();
        enable_edittext();
    }

    /**
     * Flips the state of bullet i (1 to 12) and swaps its image. The first bullet uses the
     * triangle images and shows or hides the hider panel, while the others use the white button
     * images. For example, clicking bullet 3 twice sets bullet_on[2] to true and then back to
     * false, leaving the panel alone.
     */
    private void bullet_click(View v, int i) {
        LinearLayout hider = (LinearLayout) findViewById(R.id.hider);

        // Taking focus away from the explanation field also hides the keyboard, through the focus
        // listener set in edittext_focus.
        clear_edittext_focus();

        ImageView img1 = (ImageView) findViewById(R.id.bullet_img1);
        ImageView img2 = (ImageView) findViewById(R.id.bullet_img2);
        ImageView img3 = (ImageView) findViewById(R.id.bullet_img3);
        ImageView img4 = (ImageView) findViewById(R.id.bullet_img4);
        ImageView img5 = (ImageView) findViewById(R.id.bullet_img5);
        ImageView img6 = (ImageView) findViewById(R.id.bullet_img6);
        ImageView img7 = (ImageView) findViewById(R.id.bullet_img7);
        ImageView img8 = (ImageView) findViewById(R.id.bullet_img8);
        ImageView img9 = (ImageView) findViewById(R.id.bullet_img9);
        ImageView img10 = (ImageView) findViewById(R.id.bullet_img10);
        ImageView img11 = (ImageView) findViewById(R.id.bullet_img11);
        ImageView img12 = (ImageView) findViewById(R.id.bullet_img12);

        ImageView[] IMGS = new ImageView[]{img1, img2, img3, img4, img5,
                img6, img7, img8, img9, img10, img11, img12};

        // Recorded only once; later clicks leave it at the first bullet number clicked.
        if (bullet_selected == 0) {
            bullet_selected = i;
        }


        // Only the slot at i - 1 changes and every other bullet keeps its state, so selections add
        // up rather than replacing each other.
        for (int X = 0;
             X < bullet_on.length; X++) {
            if (X == i - 1) {
                if (bullet_on[X]) {
                    bullet_on[X] = false;
                    if (X == 0) {
                        IMGS[X].setImageResource(R.drawable.bullet_triangle);
                    } else {
                        IMGS[X].setImageResource(R.drawable.whitebutton);
                    }
                } else {
                    bullet_on[X] = true;
                    if (X == 0) {
                        IMGS[X].setImageResource(R.drawable.bullet_triangle_down);
                    } else {
                        IMGS[X].setImageResource(R.drawable.whitebutton_on);
                    }
                }
            }
        }

        if (i == 1) {
            if (bullet_on[0]) {
                hider.setVisibility(View.VISIBLE);
            } else {
                hider.setVisibility(View.GONE);
            }
        }

        // Turning the last bullet on moves focus into the explanation field, which scrolls down
        // and offers the keyboard. Turning it off leaves focus where it is.
        if (i == bullet_on.length) {
            if (bullet_on[i - 1]) {
                set_edittext_focus();
            }
        }

    }

    /**
     * Attaches one click listener per bullet layout, each passing its fixed number from 1 to 12 to
     * bullet_click.
     */
    private void setupButtons() {
        bullet_selected = 0;

        RelativeLayout bullet1 = (RelativeLayout) findViewById(R.id.bullet1);
        bullet1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bullet_click(v, 1);
            }
        });
        RelativeLayout bullet2 = (RelativeLayout) findViewById(R.id.bullet2);
        bullet2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bullet_click(v, 2);
            }
        });
        RelativeLayout bullet3 = (RelativeLayout) findViewById(R.id.bullet3);
        bullet3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bullet_click(v, 3);
            }
        });
        RelativeLayout bullet4 = (RelativeLayout) findViewById(R.id.bullet4);
        bullet4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bullet_click(v, 4);
            }
        });
        RelativeLayout bullet5 = (RelativeLayout) findViewById(R.id.bullet5);
        bullet5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bullet_click(v, 5);
            }
        });
        RelativeLayout bullet6 = (RelativeLayout) findViewById(R.id.bullet6);
        bullet6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bullet_click(v, 6);
            }
        });
        RelativeLayout bullet7 = (RelativeLayout) findViewById(R.id.bullet7);
        bullet7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bullet_click(v, 7);
            }
        });
        RelativeLayout bullet8 = (RelativeLayout) findViewById(R.id.bullet8);
        bullet8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bullet_click(v, 8);
            }
        });
        RelativeLayout bullet9 = (RelativeLayout) findViewById(R.id.bullet9);
        bullet9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bullet_click(v, 9);
            }
        });
        RelativeLayout bullet10 = (RelativeLayout) findViewById(R.id.bullet10);
        bullet10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bullet_click(v, 10);
            }
        });
        RelativeLayout bullet11 = (RelativeLayout) findViewById(R.id.bullet11);
        bullet11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bullet_click(v, 11);
            }
        });
        RelativeLayout bullet12 = (RelativeLayout) findViewById(R.id.bullet12);
        bullet12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bullet_click(v, 12);
            }
        });
    }

    private boolean isEmpty(EditText etText) {
        if (etText.getText().toString().trim().length() > 0)
            return false;

        return true;
    }

    /**
     * Writes one 0/1 flag per answer bullet plus the explanation, under keys chosen by the
     * save_count extra. A value of 1 selects the A keys; any other value, including the default 0,
     * selects the B keys.
     */
    private void do_survey() {
        int save_count = 0;
        String SQTEXT = "empty";
        int LC = 13;
        int Xstart = 1;

        EditText edit_Text;

        edit_Text = (EditText) findViewById(R.id.please_explain);

        //get intent
        Intent intent = getIntent();
        save_count = intent.getIntExtra("save_count", 0);


        String[] answer_map = new String[LC];

        if (save_count == 1) {
            answer_map[0] = "empty";
            answer_map[1] = "empty";

            answer_map[2] = "PSCP-A-3A_TPPrev";
            answer_map[3] = "PSCP-A-3B_TPPrev";
            answer_map[4] = "PSCP-A-3C_TPPrev";
            answer_map[5] = "PSCP-A-3D_TPPrev";
            answer_map[6] = "PSCP-A-3E_TPPrev";
            answer_map[7] = "PSCP-A-3F_TPPrev";
            answer_map[8] = "PSCP-A-3G_TPPrev";
            answer_map[9] = "PSCP-A-3H_TPPrev";
            answer_map[10] = "PSCP-A-3I_TPPrev";
            answer_map[11] = "PSCP-A-3J_TPPrev";
            answer_map[12] = "PSCP-A-3K_TPPrev";
            SQTEXT = "PSCP-A-3TEXT_TPPrev";
        } else {
            answer_map[0] = "empty";
            answer_map[1] = "empty";

            answer_map[2] = "PSCP-B-3A_TPPrev";
            answer_map[3] = "PSCP-B-3B_TPPrev";
            answer_map[4] = "PSCP-B-3C_TPPrev";
            answer_map[5] = "PSCP-B-3D_TPPrev";
            answer_map[6] = "PSCP-B-3E_TPPrev";
            answer_map[7] = "PSCP-B-3F_TPPrev";
            answer_map[8] = "PSCP-B-3G_TPPrev";
            answer_map[9] = "PSCP-B-3H_TPPrev";
            answer_map[10] = "PSCP-B-3I_TPPrev";
            answer_map[11] = "PSCP-B-3J_TPPrev";
            answer_map[12] = "PSCP-B-3K_TPPrev";
            SQTEXT = "PSCP-B-3TEXT_TPPrev";
        }


        // Starting at index 1 skips the first bullet, and the X + 1 offset maps bullet index X to
        // answer_map slot X + 1. So bullet 2 (X = 1) is stored under the 3A key and bullet 12 (X =
        // 11) under the 3K key.
        for (int X = Xstart; X < bullet_on.length; X++) {
            if (bullet_on[X] == true) {
                SurveyHelper.save_str(this, answer_map[X + 1], "1");
            } else {
                SurveyHelper.save_str(this, answer_map[X + 1], "0");
            }

            // On the final bullet, the text key gets the explanation as typed when that bullet is
            // on, and "none" otherwise.
            if (X == bullet_on.length - 1) {
                if (bullet_on[X] == true) {
                    SurveyHelper.save_str(this, SQTEXT, edit_Text.getText().toString());
                } else {
                    SurveyHelper.save_str(this, SQTEXT, "none");
                }
            }
        }
    }

    /**
     * Saves the answers before starting surveysuccess and forwards the same save_count extra, so
     * the next screen gets the value this one was opened with.
     */
    private void do_submit(View v) {
        do_survey();

        //get intent
        Intent intent = getIntent();
        int save_count = 0;
        save_count = intent.getIntExtra("save_count", 0);

        Intent myIntent = new Intent(v.getContext(), surveysuccess.class);
        myIntent.putExtra("save_count", save_count);
        startActivity(myIntent);
    }

    /**
     * True only when the last bullet is on and the explanation is blank after trimming whitespace.
     */
    private boolean additional_info_required() {
        EditText edit_Text = (EditText) findViewById(R.id.please_explain);
        if (edit_Text != null) {
            if (bullet_on[bullet_on.length - 1] == true) {
                if (edit_Text.getText().toString().trim().length() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true unless some bullet other than the first is on. Turning on only the first
     * bullet, which just reveals the panel, still counts as nothing selected.
     */
    private boolean nothing_selected() {
        boolean foundit = false;
        for (int i = 0; i < bullet_on.length; i++) {
            if (bullet_on[i] == true && i > 0) foundit = true;
        }

        return !foundit;
    }

    private void setupSubmit() {
        final Button submit = (Button) findViewById(R.id.submit);
        final EditText text = (EditText) findViewById(R.id.please_explain);
        // A touch listener rather than a click listener lets the button show its pressed
        // background on down and restore it on up.
        submit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clear_edittext_focus();

                    submit.setBackgroundResource(R.drawable.button_popup_on);
                    // Returning true on ACTION_DOWN claims the gesture, so this listener also
                    // receives the matching ACTION_UP, which does the real work.
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    submit.setBackgroundResource(R.drawable.button_popup);


                    // Checks run in order: no answer chosen, then a missing explanation, then
                    // submit. Either failure shows an alert and keeps the user on this screen.
                    if (bullet_selected == 0 || nothing_selected()) {
                        String message = getString(R.string.question_please_select);
                        Dialog dialog = DialogHelper.openAlertDialog(message, changetoprevent3.this);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                    } else if (additional_info_required()) {
                        String message = getString(R.string.PS_please_explain);
                        Dialog dialog = DialogHelper.openAlertDialog(message, changetoprevent3.this);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            // After the prompt is dismissed, focus goes back to the explanation
                            // field and the keyboard is offered.
                            public void onDismiss(DialogInterface dialog) {
                                set_edittext_focus();
                            }
                        });
                    } else {
                        do_submit(v);
                    }

                    return false;
                }

                return false;
            }
        });
    }

    /**
     * Makes the explanation field focusable one second after onCreate, through a Handler on the
     * thread that created it. Before then it can take focus only if the layout already allows it.
     */
    private void enable_edittext() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                EditText v = (EditText) findViewById(R.id.please_explain);

                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
            }
        }, 1000);
    }

    /**
     * Gaining focus scrolls the form down to the submit button. Losing focus hides the keyboard,
     * so clear_edittext_focus also closes it.
     */
    private void edittext_focus() {
        EditText edit_Text = (EditText) findViewById(R.id.please_explain);
        edit_Text.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    scroll_to_bottom();
                } else {
                    hideKeyboard(v);
                }
            }
        });
    }

    /**
     * Scrolls half a second later, using the submit button's bottom edge as laid out at that
     * moment rather than now.
     */
    private final void scroll_to_bottom() {
        final ScrollView scrollview = ((ScrollView) findViewById(R.id.ScrollView1));
        final Button submit = (Button) findViewById(R.id.submit);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                scrollview.smoothScrollTo(0, submit.getBottom());
            }
        }, 500);
    }

    public void clear_edittext_focus() {
        EditText edit_Text = (EditText) findViewById(R.id.please_explain);

        if (edit_Text.hasFocus()) {
            edit_Text.clearFocus();
        }
    }

    /**
     * Requesting focus fires the focus listener, which scrolls down, and then the keyboard is
     * asked for with SHOW_IMPLICIT.
     */
    public void set_edittext_focus() {
        EditText edit_Text = (EditText) findViewById(R.id.please_explain);
        if (!edit_Text.hasFocus()) {
            edit_Text.requestFocus();
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit_Text, InputMethodManager.SHOW_IMPLICIT);

    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
