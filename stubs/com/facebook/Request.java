// Stand-in for the Facebook SDK's Graph Request. Facebook's Graph service cannot be reached
// here: executeAsync logs what it would send and reports a response with no error through the
// main looper.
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

	private final String mGraphPath;
	private final Bundle mParameters;
	private final HttpMethod mMethod;
	private final Callback mCallback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
		mGraphPath = graphPath;
		mParameters = parameters;
		mMethod = method;
		mCallback = callback;
	}

	public void executeAsync() {
		Bitmap source = mParameters.getParcelable("source");
		String size = source == null ? "none" : source.getWidth() + "x" + source.getHeight();
		Log.i("Request", mMethod + " " + mGraphPath + " message=\"" + mParameters.getString("message")
				+ "\" source=" + size);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				mCallback.onCompleted(new Response());
			}
		});
	}
}
