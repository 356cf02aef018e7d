package com.bramenix.shared;

import android.content.Context;

import com.bramenix.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The one HTTP client of the app. It posts forms to the research server, whose base URL is the
 * string resource research_server_url; a reply body "OK" means the server took the form.
 */
public class BramenixHttpClient {
	private static final String RECRUITMENT_PATH = "/recruitment";
	private static final String SURVEY_PATH = "/survey";

	/**
	 * One client serves all posts. Replies arrive through the handlers, not as return values.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Base URL of the research server, read from the resources by setup; a test may set it first
	 * to point the app at another server.
	 */
	public static String serverUrl = null;

	public static void setup(Context context) {
		// Once a URL is set, later calls leave it unchanged.
		if (serverUrl == null) {
			serverUrl = context.getString(R.string.research_server_url);
		}
	}

	// recruitment form
	public static void post(RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// Until setup or a test sets serverUrl, the string concatenation yields the URL
		// "null/recruitment".
		client.post(serverUrl + RECRUITMENT_PATH, params, responseHandler);
	}

	// survey answers
	public static void postSurveyData(RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(serverUrl + SURVEY_PATH, params, responseHandler);
	}
}
