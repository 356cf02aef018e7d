// Stand-in for Google Play services' app indexing API, which is not served here: only the members
// the app calls (CycleListActivity). Starting and ending a view only logs it.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
	/** Passed to GoogleApiClient.Builder.addApi. */
	public static final Object API = new Object();

	private AppIndex() {
	}

	public static final class AppIndexApi {
		private AppIndexApi() {
		}

		/**
		 * Only logs; the real call reports the view.
		 */
		public static void start(GoogleApiClient client, Action action) {
			Log.i("AppIndex", "start " + action);
		}

		public static void end(GoogleApiClient client, Action action) {
			Log.i("AppIndex", "end " + action);
		}
	}
}
