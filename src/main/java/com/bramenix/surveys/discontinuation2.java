/*
 * Asks a single-choice question with two options and routes onward from the answer. bullet_click
 * lights one of the two bullets and stores its number in bullet_selected. The submit touch
 * listener either shows an alert when nothing is chosen or calls next_page. next_page saves the
 * answer under DS41-2 and opens one of six follow-up screens, picked from the chosen option and
 * the mode read from StorageHelper.
 */
package com.bramenix.surveys;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bramenix.DialogHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;
import com.bramenix.SurveyHelper;
import com.bramenix.shared.AnalyticsActivity;

public class discontinuation2 extends AnalyticsActivity {
    int num_bullets = 2;
    /**
     * Zero until a bullet is clicked, then 1 or 2 for the bullet last clicked. Once set it can
     * only switch to the other option, never back to zero.
     */
    int bullet_selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discontinuation2);
        setupButtons();
        setupSubmit();
    }


    private void bullet_click(View v, int i) {
        ImageView img1 = (ImageView) findViewById(R.id.bullet_img1);
        ImageView img2 = (ImageView) findViewById(R.id.bullet_img2);

        if (bullet_selected == 0) {
        }

        // Both images are reset before the clicked one is lit, so at most one bullet ever shows as
        // on, like radio buttons.
        img1.setImageResource(R.drawable.whitebutton);
        img2.setImageResource(R.drawable.whitebutton);

        if (i == 1) {
            img1.setImageResource(R.drawable.whitebutton_on);
            bullet_selected = i;
        }
        if (i == 2) {
            img2.setImageResource(R.drawable.whitebutton_on);
            bullet_selected = i;
        }
    }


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
    }

    /**
     * Any value other than 1 is handled as the second option; submit only calls this once
     * bullet_selected is nonzero. Mode 0, mode 1 and every other mode each get their own screen.
     * For example, option 2 with mode 1 saves "0", marks participation as "exit" and opens
     * discontinuation3_no_plan.
     */
    private void next_page(View v) {
        int mode = StorageHelper.getModeInt(this);
        String SQID = "DS41-2";

        if (bullet_selected == 1) {
            SurveyHelper.save_str(this, SQID, "1");
            if (mode == 0) {
                Intent myIntent = new Intent(v.getContext(), discontinuation3_yes_prevent.class);
                startActivity(myIntent);
            } else if (mode == 1) {
                Intent myIntent = new Intent(v.getContext(), discontinuation3_yes_plan.class);
                startActivity(myIntent);
            } else {
                Intent myIntent = new Intent(v.getContext(), discontinuation3_yes_track.class);
                startActivity(myIntent);
            }
        } else {
            SurveyHelper.save_str(this, SQID, "0");

            // Only the second option records the exit participation state; the first option leaves
            // it unchanged.
            StorageHelper.set_survey_participation(this, "exit");

            if (mode == 0) {
                Intent myIntent = new Intent(v.getContext(), discontinuation3_no_prevent.class);
                startActivity(myIntent);
            } else if (mode == 1) {
                Intent myIntent = new Intent(v.getContext(), discontinuation3_no_plan.class);
                startActivity(myIntent);
            } else {
                Intent myIntent = new Intent(v.getContext(), discontinuation3_no_track.class);
                startActivity(myIntent);
            }
        }
    }

    private void setupSubmit() {
        final Button submit = (Button) findViewById(R.id.submit);
        submit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    submit.setBackgroundResource(R.drawable.button_popup_on);
                    // Returning true on ACTION_DOWN keeps this listener receiving the rest of the
                    // gesture, including the ACTION_UP that validates and navigates.
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    submit.setBackgroundResource(R.drawable.button_popup);
                    if (bullet_selected == 0) {
                        String message = getString(R.string.question_please_select);
                        Dialog dialog = DialogHelper.openAlertDialog(message, discontinuation2.this);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                    }
                    else {
                        next_page(v);
                    }
                    return false;
                }

                return false;
            }
        });
    }
}
