// Stand-in for the Facebook SDK's UiLifecycleHelper. The Session stand-in signs in without a
// login activity, so there is no result or saved state to pass on.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	/**
	 * The callback is dropped here, whereas the SDK calls it on each session change.
	 */
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}
