// Stand-in for the Facebook SDK's Graph Request. Facebook's Graph service cannot be reached
// here: executeAsync logs what it would send and reports the response through the main looper.
// Like the service, it refuses the post when the session has no publish permission.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session mSession;
	private final String mGraphPath;
	private final Bundle mParameters;
	private final HttpMethod mMethod;
	private final Callback mCallback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
		mSession = session;
		mGraphPath = graphPath;
		mParameters = parameters;
		mMethod = method;
		mCallback = callback;
	}

	/**
	 * Returns nothing, unlike the SDK, whose executeAsync returns a RequestAsyncTask.
	 */
	public void executeAsync() {
		Bitmap source = mParameters.getParcelable("source");
		String size = source == null ? "none" : source.getWidth() + "x" + source.getHeight();
		Log.i("Request", mMethod + " " + mGraphPath + " message=\"" + mParameters.getString("message")
				+ "\" source=" + size);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				boolean bAllowed = mSession != null && mSession.getPermissions().contains("publish_stream");
				mCallback.onCompleted(new Response(bAllowed ? null : new Exception("No publish permission")));
			}
		});
	}
}
