/*
 * Shows a free-text question and, on submit, stores whatever was typed under DS41-3N_Plan, then
 * opens surveysuccess. The submit touch listener calls save_data before do_submit, so the answer
 * is written before the next screen starts. No text is required, and an empty field is saved as an
 * empty string. The focus helpers scroll the form down when the field gains focus and hide the
 * keyboard when it loses it.
 */
package com.bramenix.surveys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.bramenix.R;
import com.bramenix.SurveyHelper;
import com.bramenix.shared.AnalyticsActivity;

public class discontinuation3_no_plan extends AnalyticsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discontinuation3_no_plan);
        setupSubmit();
        edittext_focus();
        enable_edittext();
    }

    /**
     * Starts surveysuccess with no extras, unlike changetoprevent3, which forwards save_count.
     */
    private void do_submit(View v) {
        Intent myIntent = new Intent(v.getContext(), surveysuccess.class);
        startActivity(myIntent);
    }

    private void save_data() {
        String SQID = "DS41-3N_Plan";
        EditText please_explain;
        please_explain = (EditText) findViewById(R.id.please_explain);
        // The text is saved without trimming. The null check skips saving when the layout has no
        // please_explain view.
        if (please_explain != null) {
            SurveyHelper.save_str(this, SQID, please_explain.getText().toString());
        }
    }

    private void setupSubmit() {
        final Button submit = (Button) findViewById(R.id.submit);
        submit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Clearing focus on press hides the keyboard through the focus listener before
                    // the screen changes.
                    clear_edittext_focus();

                    submit.setBackgroundResource(R.drawable.button_popup_on);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    submit.setBackgroundResource(R.drawable.button_popup);
                    save_data();
                    do_submit(v);
                    return false;
                }

                return false;
            }
        });
    }

    /**
     * The explanation field becomes focusable one second after onCreate; until then its
     * focusability is whatever the layout declares.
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
     * Gaining focus scrolls to the submit button after a delay; losing focus hides the keyboard.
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
     * Because of the 500 ms delay, the scroll targets the submit button's bottom edge as laid out
     * at that later moment.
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
     * Requesting focus triggers the focus listener's scroll before the keyboard is asked for with
     * SHOW_IMPLICIT.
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
