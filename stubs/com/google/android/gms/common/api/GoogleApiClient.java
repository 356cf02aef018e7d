// Stand-in for Google Play services' GoogleApiClient, which is not served here: only the members
// the app calls (CycleListActivity's app indexing). Connecting does nothing.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

	/**
	 * Never connects, unlike the real client.
	 */
	public void connect() {
	}

	public void disconnect() {
	}

	public static final class Builder {
		public Builder(Context context) {
		}

		public Builder addApi(Object api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}
