package com.bramenix;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bramenix.shared.BramenixHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * Sends the survey answers to the research server at most once a session, when they changed since
 * the last send. The server answers "OK" when it took them; then the answers are copied so the
 * next change can be told, and the session is marked as sent. Failed sends are counted.
 */
public class transmit extends Service {
	private boolean sending = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// a send already under way finishes the service itself
		if (sending) {
			return START_NOT_STICKY;
		}

		// The session counts as sent when the stored transmission session id equals the current
		// session count.
		boolean sent_this_session = SurveyHelper.get_transmission_session_id(this) == SurveyHelper.service_get_session_count(this);
		if (!SurveyHelper.survey_data_changed(this) || sent_this_session) {
			stopSelf();
			return START_NOT_STICKY;
		}

		sending = true;
		RequestParams params = new RequestParams(SurveyHelper.get_survey_data(this));
		BramenixHttpClient.postSurveyData(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is trimmed, so "OK" followed by a newline still counts; a null body or
				// any other text counts as a failed send.
				if (responseBody != null && new String(responseBody).trim().equals("OK")) {
					// The answers are copied only after the server took them, so a failed send
					// leaves the change visible to the next start.
					SurveyHelper.copy_survey_data(transmit.this);
					SurveyHelper.set_transmission_session_id(transmit.this);
					done();
				} else {
					failed();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				failed();
			}
		});
		return START_NOT_STICKY;
	}

	private void failed() {
		// Each failed send adds one to the stored count, whether the server answered with other
		// text or the request failed.
		SurveyHelper.set_transmission_attempt_count(this, SurveyHelper.get_transmission_attempt_count(this) + 1);
		done();
	}

	private void done() {
		sending = false;
		stopSelf();
	}
}
