/*
 * Runs a recruitment prompt inside a sliding-up panel. setupSlideUpButtonsClickHandlers wires each
 * button once, and each click changes which child containers of the panel are visible. Choosing
 * yes reveals a name and phone form; its submit posts both values and the app's install date to
 * the server, and an "OK" reply switches to a success view. The no, maybe, already-participating
 * and success paths end in a thank-you screen or a hide step. The static shouldDisable flag, set
 * by those clicks, decides whether closing the thank-you view hides the panel for good or
 * collapses it to a shadow for a later reminder, and panel state changes go through
 * SlidingPanelHelper.
 */
package com.bramenix.cycle;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bramenix.DateHelper;
import com.bramenix.R;
import com.bramenix.StorageHelper;
import com.bramenix.shared.AnalyticsHelper;
import com.bramenix.shared.BramenixHttpClient;
import com.bramenix.shared.PixelConversionHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;

class RecruitmentSlidingPanelHelper extends SlidingPanelHelper {

    /**
     * Shared by every caller for the life of the process and never written to storage. No,
     * already-participating and a successful submit set it true, maybe sets it false, and the
     * thank-you close handler reads it.
     */
    private static boolean shouldDisable = false;

    /**
     * Height of the collapsed panel, in dp.
     */
    private static final float PANEL_HEIGHT_DP = 20;

    private static void setShouldDisable(boolean mShouldDisable){
        shouldDisable = mShouldDisable;
    }

    public static boolean shouldDisable(){
        return shouldDisable;
    }

    /**
     * Must run after the activity's content view is set, because it finds the panel and each
     * button by id. Any button that is missing from the layout is skipped, so the panel may hold
     * only some of these screens.
     */
    public static void setupSlideUpButtonsClickHandlers(final Activity activity){
        SlidingUpPanelLayout layout = getSlidingPanelLayout(activity);

        setupYesButton(layout);
        setupMaybeButton(layout);
        setupAlreadyParticipatingButton(layout);
        setupNoButton(layout);
        setupThankYouCloseButton(layout);
        setupGoBackButton(layout);
        setupSubmitButton(layout);
        setupSuccessContinueButton(layout);
    }

    /**
     * Continue after a successful submit takes the same path as closing a declined thank-you: the
     * panel is hidden, the hide flag is stored and any reminder date is cleared.
     */
    private static void setupSuccessContinueButton(final SlidingUpPanelLayout layout) {
        View button = layout.findViewById(R.id.slideup_continue);
        if (button != null){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    thankYouNoCloseButtonClick(layout);
                }
            });
        }
    }

    private static void setupGoBackButton(final SlidingUpPanelLayout layout) {
        View button = layout.findViewById(R.id.slideup_goBack);
        if (button != null){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideUpGoBackButtonClick(layout);
                }
            });
        }
    }

    /**
     * Going back from the form restores the question screen and clears the form, so a later yes
     * starts with empty fields.
     */
    private static void slideUpGoBackButtonClick(SlidingUpPanelLayout layout){
        resetSlideUpView(layout);
    }

    private static void setupSubmitButton(final SlidingUpPanelLayout layout) {
        View button = layout.findViewById(R.id.slideup_submit);
        if (button != null){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideUpSubmitButtonClick(v, layout);
                }
            });
        }
    }

    /**
     * Both checks run before the result is acted on. A failed check only swaps the description
     * text. A pass disables submit so a second tap cannot send a duplicate request while this one
     * is pending; show_error turns it back on if the request fails.
     */
    private static void slideUpSubmitButtonClick(View v, SlidingUpPanelLayout layout){
        EditText nameInput = (EditText) layout.findViewById(R.id.slideup_nameInput);
        Editable nameText = nameInput.getText();
        String name = nameText.toString();

        EditText phoneInput = (EditText) layout.findViewById(R.id.slideup_phoneInput);
        Editable phoneText = phoneInput.getText();
        String phone = phoneText.toString();

        boolean error = false;

        if(!isNameValid(name)){
            error = true;
        }

        if(!isPhoneValid(phone)){
            error = true;
        }

        // The keyboard is hidden on both outcomes, so the oops text or the success view is not
        // covered by it.
        InputMethodManager mgr = (InputMethodManager) layout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null)
            mgr.hideSoftInputFromWindow(phoneInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        if(error){
            TextView inputText = (TextView) layout.findViewById(R.id.slideup_input_desc);
            if(inputText != null){
                inputText.setText(v.getContext().getString(R.string.research_oopsTitle));
            }
        }else{
            Button button = (Button) layout.findViewById(R.id.slideup_submit);

            if(button != null){
                button.setEnabled(false);
            }

            sendRecruitmentRequest(layout, name, phone);
        }
    }

    /**
     * Restores the form after a transport failure or a reply other than "OK". Submit is re-enabled
     * so the user can retry, and the description shows the error title.
     */
    private static void show_error(final SlidingUpPanelLayout layout){
        Button button = (Button) layout.findViewById(R.id.slideup_submit);

        if(button != null){
            button.setEnabled(true);
        }

        TextView inputText = (TextView) layout.findViewById(R.id.slideup_input_desc);
        if(inputText != null){
            inputText.setText(inputText.getContext().getString(R.string.research_errorTitle));
        }
    }

    /**
     * Formats the install time as month/day/year with 24-hour time in the US locale. Above FROYO
     * it reads PackageInfo.firstInstallTime; at FROYO or below it falls back to the APK file's
     * last-modified time. Any exception, such as a failed package lookup, leaves the "none found"
     * default, so the request always carries some value.
     */
    private static String getAppFirstInstallDate(Context context){
        long installed = 0;
        String formattedDate = "none found";
        try {

            if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO){
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                installed = packageInfo.firstInstallTime;
            }
            else{
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),0);
                String sAppFile = appInfo.sourceDir;
                File file = new File(sAppFile);
                installed = file.lastModified();
            }

            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
            Date resultdate = new Date(installed);
            formattedDate = sdf.format(resultdate);
        } catch (Exception e) {
            // Ignore
        }

        return formattedDate;
    }

    /**
     * Sends name, phone and install date as form parameters through BramenixHttpClient. The
     * handler runs later, after the server replies, so this method returns before the outcome is
     * known.
     */
    private static void sendRecruitmentRequest(final SlidingUpPanelLayout layout, String name, String phone){
        String installdate = getAppFirstInstallDate(layout.getContext());

        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("phone", phone);
        params.put("installdate", installdate);
        params.put("spam_key", "YOUR_SPAM_KEY");

        BramenixHttpClient.post(params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(responseBody != null) {
                    String response = new String(responseBody);
                    response = response.trim();

                    String shouldBe = "OK";
                    // The body is trimmed before the exact match, so "OK\n" counts as success
                    // while "ok" or "OK." falls through to show_error.
                    if (response.equals(shouldBe)) {
                        // It was a success!
                        setShouldDisable(true);

                        // Success swaps the form for the success view: the description and the
                        // name, phone and submit containers are hidden, and the success texts and
                        // container are shown, which makes the continue button reachable.
                        View container = layout.findViewById(R.id.slideup_input_container);

                        TextView text = (TextView) container.findViewById(R.id.slideup_input_desc);
                        text.setVisibility(View.GONE);

                        TextView text1 = (TextView) container.findViewById(R.id.slideup_success_text1);
                        text1.setVisibility(View.VISIBLE);

                        TextView text2 = (TextView) container.findViewById(R.id.slideup_success_text2);
                        text2.setVisibility(View.VISIBLE);

                        View nameLayout = layout.findViewById(R.id.slideup_name_container);
                        nameLayout.setVisibility(View.GONE);

                        View phoneLayout = layout.findViewById(R.id.slideup_phone_container);
                        phoneLayout.setVisibility(View.GONE);

                        View submitLayout = layout.findViewById(R.id.slideup_submit_container);
                        submitLayout.setVisibility(View.GONE);

                        View succeedLayout = layout.findViewById(R.id.slideup_success_container);
                        succeedLayout.setVisibility(View.VISIBLE);
                    } else {
                        show_error(layout);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                show_error(layout);
            }
        });

        // Fires as soon as the request is issued, before and regardless of the reply.
        AnalyticsHelper.captureRecruitmentSubmit(name, phone);
    }

    /**
     * Accepts any non-empty string, so input made only of spaces passes.
     */
    private static boolean isNameValid(String name){
        //todo does name have rules?
        return name != null && name.length() != 0;
    }

    /**
     * Only emptiness is checked, so letters or a single digit pass as a phone number.
     */
    private static boolean isPhoneValid(String phone){
        //todo is phone number validation worth?  edge cases such as foreign phone numbers and junk data?
        return phone != null && phone.length() != 0;
    }

    private static void setupYesButton(final SlidingUpPanelLayout layout) {
        View button = layout.findViewById(R.id.slideup_yes);
        if (button != null){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideUpYesButtonClick(layout);
                }
            });
        }
    }

    private static void setupMaybeButton(final SlidingUpPanelLayout layout) {
        View button = layout.findViewById(R.id.slideup_maybe);
        if (button != null){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideUpMaybeButtonClick(v, layout);
                }
            });
        }
    }

    private static void setupAlreadyParticipatingButton(final SlidingUpPanelLayout layout) {
        View button = layout.findViewById(R.id.slideup_alreadyParticipating);
        if (button != null){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideUpAlreadyParticipatingButtonClick(layout);
                }
            });
        }
    }

    /**
     * Marks the prompt as finished, so closing the thank-you view hides the panel permanently
     * instead of collapsing it.
     */
    private static void slideUpAlreadyParticipatingButtonClick(SlidingUpPanelLayout layout) {
        setShouldDisable(true);
        displayThankYou(R.string.research_already_response, layout);
        AnalyticsHelper.captureRecruitmentAlready();
    }

    private static void setupNoButton(final SlidingUpPanelLayout layout) {
        View button = layout.findViewById(R.id.slideup_no);
        if (button != null){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideUpNoButtonClick(layout);
                }
            });
        }
    }

    /**
     * Moves from the question screen to the form; from here the form's submit and go-back buttons
     * take over.
     */
    private static void slideUpYesButtonClick(SlidingUpPanelLayout layout){
        // Hide the slide up container options.
        View container = layout.findViewById(R.id.slideup_container);
        if (container != null) {
            container.setVisibility(View.GONE);
        }

        // Display the input options.
        container = layout.findViewById(R.id.slideup_input_container);
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }

        AnalyticsHelper.captureRecruitmentYes();
    }

    /**
     * Clears the disable flag, so closing the thank-you view collapses the panel to a shadow
     * instead of hiding it. It also stores a reminder date. Calendar.add carries overflow into the
     * month, so adding two days to day 30 of a 31-day month gives day 1 of the next month.
     */
    private static void slideUpMaybeButtonClick(View view, SlidingUpPanelLayout layout){
        setShouldDisable(false);
        displayThankYou(R.string.research_maybe_response, layout);
        Calendar cal = DateHelper.getToday();
        // Remind the user again in two days
        cal.add(Calendar.DAY_OF_MONTH, 2);
        StorageHelper.setRemindKenyaRecruitmentMessage(view.getContext(), cal.getTime());
        AnalyticsHelper.captureRecruitmentMaybe();
    }

    /**
     * Same flow as already-participating, but with the no message and the no analytics event.
     */
    private static void slideUpNoButtonClick(SlidingUpPanelLayout layout){
        setShouldDisable(true);
        displayThankYou(R.string.research_no_response, layout);
        AnalyticsHelper.captureRecruitmentNo();
    }

    /**
     * Takes a string resource id, not text. No, maybe and already-participating share it; it hides
     * the question screen and shows the thank-you layout with that message.
     */
    private static void displayThankYou(final int thankYouText, final SlidingUpPanelLayout layout){
        View container = layout.findViewById(R.id.slideup_container);
        if (container != null){
            container.setVisibility(View.GONE);
        }

        View thankYou = layout.findViewById(R.id.thank_you_layout);
        if (thankYou != null){
            thankYou.setVisibility(View.VISIBLE);

            TextView text = (TextView) thankYou.findViewById(R.id.thank_you_text);
            if(text != null) {
                text.setText(thankYouText);
            }
        }
    }

    /**
     * Entry point for callers that hold only the activity; it looks the panel up by id first.
     */
    public static void resetSlideUpView(Activity activity){
        SlidingUpPanelLayout slidingUpPanelLayout = getSlidingPanelLayout(activity);
        resetSlideUpView(slidingUpPanelLayout);
    }

    /**
     * Returns the panel to its first screen: the question is shown, thank-you is hidden, and the
     * form is hidden and cleared.
     */
    private static void resetSlideUpView(SlidingUpPanelLayout slidingUpPanelLayout) {
        View container = slidingUpPanelLayout.findViewById(R.id.slideup_container);
        if (container != null){
            container.setVisibility(View.VISIBLE);
        }

        View thankYou = slidingUpPanelLayout.findViewById(R.id.thank_you_layout);
        if(thankYou != null) {
            thankYou.setVisibility(View.GONE);
        }

        resetInputView(slidingUpPanelLayout);
    }

    /**
     * Clears both fields, puts the participate prompt back in place of an oops or error title, and
     * re-enables the submit button that a submission disabled. The four child views are used
     * without null checks, so the form container must contain them all.
     */
    private static void resetInputView(SlidingUpPanelLayout slidingUpPanelLayout) {
        View inputContainer = slidingUpPanelLayout.findViewById(R.id.slideup_input_container);
        if(inputContainer != null){
            inputContainer.setVisibility(View.GONE);

            EditText nameText = (EditText) inputContainer.findViewById(R.id.slideup_nameInput);
            nameText.setText("");

            EditText phoneText = (EditText) inputContainer.findViewById(R.id.slideup_phoneInput);
            phoneText.setText("");

            TextView inputDesc = (TextView) inputContainer.findViewById(R.id.slideup_input_desc);
            inputDesc.setText(inputDesc.getContext().getString(R.string.research_participate));

            Button button = (Button) inputContainer.findViewById(R.id.slideup_submit);
            button.setEnabled(true);

            //todo reset success container
        }
    }

    /**
     * The flag is read when the button is clicked, not when the listener is set, so the choice
     * made just before closing decides the outcome.
     */
    private static void setupThankYouCloseButton(final SlidingUpPanelLayout slidingUpPanelLayout){
        View button = slidingUpPanelLayout.findViewById(R.id.thank_you_close_button);
        if (button != null){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shouldDisable()) {
                        thankYouNoCloseButtonClick(slidingUpPanelLayout);
                    } else {
                        thankYouMaybeCloseButtonClick(slidingUpPanelLayout);
                    }
                }
            });
        }
    }

    /**
     * Maybe path: collapse the panel to its shadow height so it stays visible and draggable, then
     * reset the screens for the next time it opens.
     */
    private static void thankYouMaybeCloseButtonClick(SlidingUpPanelLayout layout){
        showShadow(layout);
        resetSlideUpView(layout);
    }

    /**
     * Hides the panel, stores the hide flag and passes null to clear any reminder date left by an
     * earlier maybe.
     */
    private static void thankYouNoCloseButtonClick(SlidingUpPanelLayout slidingUpPanelLayout) {
        hideOverlay(slidingUpPanelLayout);
        StorageHelper.setHideKenyaRecruitmentMessage(slidingUpPanelLayout.getContext());
        StorageHelper.setRemindKenyaRecruitmentMessage(slidingUpPanelLayout.getContext(), null);
    }

    /**
     * Shows the panel expanded with touch disabled, so the user cannot drag it closed.
     */
    public static void showOverlay(Activity activity){
        SlidingUpPanelLayout slidingUpPanelLayout = getSlidingPanelLayout(activity);
        showOverlay(slidingUpPanelLayout);
    }

    public static void showShadow(Activity activity){
        SlidingUpPanelLayout slidingUpPanelLayout = getSlidingPanelLayout(activity);
        showShadow(slidingUpPanelLayout);
    }

    /**
     * Sets the collapsed height, converted from PANEL_HEIGHT_DP to pixels for this screen, before
     * the parent collapses the panel. The collapsed strip therefore uses that height. The parent
     * call still runs when the layout is null and ignores it.
     */
    public static void showShadow(SlidingUpPanelLayout layout){
        if(layout != null){
            layout.setPanelHeight(PixelConversionHelper.dipsToPixels(layout.getContext(), PANEL_HEIGHT_DP));
        }
        SlidingPanelHelper.showShadow(layout);
    }

    public static void hideOverlay(Activity activity){
        SlidingUpPanelLayout slidingUpPanelLayout = getSlidingPanelLayout(activity);
        hideOverlay(slidingUpPanelLayout);
    }

    /**
     * Hides the panel if it is expanded and expands it otherwise, using the parent's rule.
     */
    public static void toggleOverlay(Activity activity){
        SlidingUpPanelLayout slidingUpPanelLayout = getSlidingPanelLayout(activity);
        toggleOverlay(slidingUpPanelLayout);
    }

}
