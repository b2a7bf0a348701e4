/*
 * Shares a picture to the user's Facebook photos with a typed message, then closes. Opening the
 * activity builds the picture from intent extras and opens a Facebook session whose status
 * callback drives the rest of the flow. Once the session is open and holds the publish_stream
 * permission, a confirmation dialog shows the picture and a text field. Posting uploads both to
 * me/photos and finishes the activity when the request completes. mImage is the state shared by
 * the dialog and the upload.
 */
package com.zalritor.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import java.util.Arrays;
import java.util.List;

public class ShareOnFacebook extends Activity {
	/**
	 * Forwards the activity's lifecycle events to the Facebook SDK so the session keeps its state
	 * and receives login results.
	 */
	private UiLifecycleHelper uiHelper;
	private Dialog mConfirmationDialog;
	private static final int SELECTION = 1;
	/**
	 * Built once in onCreate, then both previewed in the dialog and uploaded as the photo.
	 */
	private Bitmap mImage;
	
	
	/**
	 * Runs on each session state change and decides whether to ask for permission, show the dialog
	 * or leave.
	 */
	Session.StatusCallback mFBStatusCallback = new Session.StatusCallback() {	
			

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state == SessionState.OPENED) {
				List<String> permissions = session.getPermissions();
                 // Publishing needs publish_stream. Reading permissions alone is not enough, so
                 // without it a publish grant is requested before anything is shown.
                 if (!isRquestedPermissionPresent(permissions,"publish_stream")) {
                    Session.NewPermissionsRequest	newPermissionsRequest = new Session.NewPermissionsRequest(ShareOnFacebook.this, Arrays.asList("publish_stream"));
                    // The SDK reports the granted permission as OPENED_TOKEN_UPDATED, which the
                    // next branch handles by showing the dialog.
                    session.requestNewPublishPermissions(newPermissionsRequest);
                 } else {
                     sendBrag();
                 } 
			}
			else if (state == SessionState.OPENED_TOKEN_UPDATED) {
                sendBrag();
            }
			else if (state == SessionState.CLOSED_LOGIN_FAILED) {
				// If the user backs out of login, the activity closes quietly; any other login
				// failure shows an error first.
				if(exception instanceof FacebookOperationCanceledException)
				{
					finish();
				}
				else
				{
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ShareOnFacebook.this);
					alertBuilder.setTitle(R.string.error);
					alertBuilder.setMessage(R.string.err_more_games);
					alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ShareOnFacebook.this.finish();
						}
					});

					AlertDialog alertDialog = alertBuilder.create();
					alertDialog.show();

				}

			}			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.facebook_layout);
		uiHelper = new UiLifecycleHelper(this, mFBStatusCallback);
		uiHelper.onCreate(savedInstanceState);
		// Passing true lets the SDK show its login UI when no cached session can be opened
		// silently.
		Session.openActiveSession(this, true,mFBStatusCallback);
		mImage = combineImages();
	}
	
	/**
	 * Matches case-insensitively: for permits ["email", "PUBLISH_STREAM"] and "publish_stream",
	 * the second entry compares equal and the result is true. A null or empty name returns false
	 * without scanning.
	 */
	private boolean isRquestedPermissionPresent(List<String> permits,String appPermissions) {
        boolean isPresent = false;
        if(appPermissions == null || appPermissions.length() == 0)
        {
        	return isPresent;
        }
        
        for(int i=0;i<permits.size();i++)
        {
        	if(appPermissions.compareToIgnoreCase(permits.get(i)) == 0)
        	{
        		isPresent = true;
        		break;
        	}
        }
        return isPresent;
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Login and permission screens report back through this result, so without the forward the
	    // session would never leave its opening state.
	    uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}


	// Only the first picture ends up drawn onto the shared image.
	public Bitmap combineImages(){
		int resourceID1 = getIntent().getIntExtra("pic1",0);
		int resourceID2 = getIntent().getIntExtra("pic2",0);
		int resourceID3 = getIntent().getIntExtra("pic3",0);
		int resourceID4 = getIntent().getIntExtra("pic4",0);
		    Bitmap c = null;
		    Bitmap b1 = BitmapFactory.decodeResource(getResources(), resourceID1);
		    Bitmap b2 = BitmapFactory.decodeResource(getResources(),resourceID2);
		    Bitmap b3 = BitmapFactory.decodeResource(getResources(), resourceID3);
		    Bitmap b4 = BitmapFactory.decodeResource(getResources(),resourceID4);
		    Bitmap ques=BitmapFactory.decodeResource(getResources(),R.drawable.q_mark);
		                    // The output canvas takes the first picture's width and height.
		                    c = Bitmap.createBitmap(b1.getWidth(), b1.getHeight(),Bitmap.Config.ARGB_8888);
		                    Canvas comboImage = new Canvas(c);
		                    comboImage.drawBitmap(b1, 0f, 0f, null);
		                return c;

	}
	
	private void sendBrag() {
		displayFBConfirmationDialog();
	}
	
	private void displayFBConfirmationDialog()
	{
		
		// Recreated on each call, so every OPENED or OPENED_TOKEN_UPDATED callback shows a fresh
		// dialog.
		mConfirmationDialog = new Dialog(ShareOnFacebook.this);
		mConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mConfirmationDialog.setContentView(R.layout.fb_confirm_dialog);
		// Back and outside touches are ignored, so only Post or Cancel can close the dialog.
		mConfirmationDialog.setCancelable(false);
		mConfirmationDialog.setCanceledOnTouchOutside(false);
		final TextView textTitle = (TextView) mConfirmationDialog.findViewById(R.id.textViewTitle);
		final Button butPost = (Button) mConfirmationDialog.findViewById(R.id.buttonPost);
		final Button butCancel = (Button) mConfirmationDialog.findViewById(R.id.buttonCancel);
		final EditText editText = (EditText) mConfirmationDialog.findViewById(R.id.editText1);
		final ImageView imageView = (ImageView) mConfirmationDialog.findViewById(R.id.imageView1);
		editText.setText("");
		imageView.setImageBitmap(mImage);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// The preview is a square one fifth of the screen width, so 1080 pixels gives 216 by 216.
		int w = (int)(metrics.widthPixels * 0.2);
		imageView.getLayoutParams().height = w;
		imageView.getLayoutParams().width = w;
		
		
		butCancel.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				// Cancelling leaves without posting anything.
				mConfirmationDialog.cancel();
				ShareOnFacebook.this.finish();
			}
		});
		butPost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is read when Post is clicked. The dialog closes at once, but the
				// activity stays open until the upload's callback finishes it.
				postBrag(editText.getText().toString());
				mConfirmationDialog.cancel();
			}
		});
		
		mConfirmationDialog.show();
	}
	
	private void postBrag(String strText) {
		
		Bundle params = new Bundle();
		// The SDK uploads the bitmap under "source" as the photo, and "message" becomes its
		// caption.
		params.putParcelable("source", mImage);
        params.putString("message", strText);
        
	    /* make the API call */
	    Request request = new Request(
	        Session.getActiveSession(),
	        "me/photos",
	        params,
	        HttpMethod.POST,
	        new Request.Callback() {
	            // A failed post shows an error first and finishes only when it is dismissed.
	            public void onCompleted(Response response) {
	            	if (response.getError() == null) {
	            		ShareOnFacebook.this.finish();
	            		return;
	            	}
	            	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ShareOnFacebook.this);
	            	alertBuilder.setTitle(R.string.error);
	            	alertBuilder.setMessage(R.string.err_more_games);
	            	alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            		@Override
	            		public void onClick(DialogInterface dialog, int which) {
	            			dialog.dismiss();
	            			ShareOnFacebook.this.finish();
	            		}
	            	});
	            	alertBuilder.create().show();
	            }
	        }
	    );
	    // Runs off the UI thread; the SDK delivers onCompleted back on the main thread, so the
	    // callback can show dialogs and finish the activity.
	    request.executeAsync();	
	}
}
