/*
 * Starts ShareOnFacebook with a picture extra and checks its post dialog and how each outcome ends
 * the activity: a sent post, a refused post, Cancel, and a cancelled or failed sign-in. Session
 * and Request report back through posts to the main looper, so tests idle it before checking
 * results.
 */
package com.zalritor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShareOnFacebookTest {

	private ShareOnFacebook mActivity;

	/** A game starts the activity with the level's picture; the stand-in then reports sign-in. */
	@Before
	public void setUp() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareOnFacebook.class);
		intent.putExtra("pic1", R.drawable.q_mark);
		mActivity = Robolectric.buildActivity(ShareOnFacebook.class, intent).setup().get();
		// Runs the session reports queued while the activity started, so each test begins after
		// the activity has reacted to sign-in.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String postsLogged() {
		StringBuilder posts = new StringBuilder();
		// Request.executeAsync logs every send under the tag "Request", so the joined log is empty
		// when nothing was sent.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Request"))
			posts.append(item.msg);
		return posts.toString();
	}

	@Test
	public void postSendsThePictureWithTheMessageAndFinishes() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		EditText message = dialog.findViewById(R.id.editText1);
		ImageView picture = dialog.findViewById(R.id.imageView1);
		assertEquals("", message.getText().toString());

		Bitmap pic1 = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.q_mark);
		Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		assertEquals(pic1.getWidth(), shown.getWidth());
		assertEquals(pic1.getHeight(), shown.getHeight());
		// The preview is a square of 20 percent of the screen width, truncated to whole pixels.
		int side = (int) (mActivity.getResources().getDisplayMetrics().widthPixels * 0.2);
		assertEquals(side, picture.getLayoutParams().width);
		assertEquals(side, picture.getLayoutParams().height);
		assertEquals("Post", ((TextView) dialog.findViewById(R.id.buttonPost)).getText().toString());

		message.setText("Guess this one!");
		dialog.findViewById(R.id.buttonPost).performClick();
		assertFalse(dialog.isShowing());
		// The dialog closes at once, but the activity waits for the response that Request delivers
		// through the looper.
		assertFalse(mActivity.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();

		// The logged source is the decoded bitmap's width by height, so the whole picture is
		// posted.
		assertEquals("POST me/photos message=\"Guess this one!\" source=" + pic1.getWidth() + "x"
				+ pic1.getHeight(), postsLogged());
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void aRefusedPostShowsAnErrorUntilOk() {
		// A fresh active session has no permissions, so Request answers the post with an error.
		Session.openActiveSession(mActivity, false, (session, state, exception) -> {});
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonPost).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(error);
		assertTrue(error.isShowing());
		assertFalse(mActivity.isFinishing());
		// Pressing OK on the error dialog is what finishes the activity.
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void cancelClosesWithoutPosting() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Cancel", ((TextView) dialog.findViewById(R.id.buttonCancel)).getText().toString());

		dialog.findViewById(R.id.buttonCancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.isShowing());
		assertTrue(mActivity.isFinishing());
		// An empty log shows that no request was sent.
		assertEquals("", postsLogged());
	}

	@Test
	public void aCancelledSignInFinishesQuietly() {
		// The activity's status callback is called directly with a cancel exception; the activity
		// finishes without any alert.
		mActivity.mFBStatusCallback.call(Session.getActiveSession(), SessionState.CLOSED_LOGIN_FAILED,
				new FacebookOperationCanceledException());

		assertTrue(mActivity.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aFailedSignInShowsAnErrorUntilOk() {
		mActivity.mFBStatusCallback.call(Session.getActiveSession(), SessionState.CLOSED_LOGIN_FAILED,
				new RuntimeException("network down"));

		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(error);
		assertTrue(error.isShowing());
		// Any other sign-in failure shows err_more_games and waits for OK before finishing.
		assertEquals(mActivity.getString(R.string.err_more_games),
				shadowOf(error).getMessage().toString());
		assertFalse(mActivity.isFinishing());

		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(error.isShowing());
		assertTrue(mActivity.isFinishing());
	}
}
