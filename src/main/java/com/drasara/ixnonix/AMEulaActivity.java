/*
 * Shows an end-user licence agreement passed in the intent extras and reports the user's choice to
 * the server. If the "Approved" extra is true, it opens the home screen without setting any
 * layout. Otherwise it reads the Text, Id and CreatedOn extras and shows them. Each button sets
 * isAccepted and then starts EulaTask, which posts the id and flag through PostEULA. onPostExecute
 * reads the same flag to choose between going home and calling onLoginError.
 */
package com.drasara.ixnonix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnonix.R;
import com.rennoza.serviceclasses.parameters.SaveEulaParameter;
import com.drasara.ixnonix.apis.ApiResponse;
import com.drasara.ixnonix.apis.IxnonixApi;

import java.net.HttpURLConnection;

public class AMEulaActivity extends AMSuperActivity {

	String text;
	int eulaId;
	String createdOn;
	boolean isAccepted;
	
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		super.initActivity(savedInstanceState);
		
		Bundle extras = AMEulaActivity.this.getIntent().getExtras();
		// getBoolean returns false for a missing key, so an intent without "Approved" shows the
		// agreement.
		boolean approved = extras.getBoolean("Approved");
		
		if (approved)
		{
			// Eula is approved, go home.
			Intent homePageIntent = new Intent(getApplicationContext(), AMHomeActivity.class);			
		    startActivity(homePageIntent);
		}
		else
		{
			// Get the view details.
			this.text = extras.getString("Text");
			// A missing "Id" reads as 0.
			this.eulaId = extras.getInt("Id");
			this.createdOn = extras.getString("CreatedOn");
			
			setContentView(R.layout.activity_eula);
			
			initializeViews();
		}
	}
	
	private void initializeViews()
	{
		// Set the eula details.
		TextView eulaText = (TextView)findViewById(R.id.eula_text);
		eulaText.setText(this.text);
		// ScrollingMovementMethod lets long agreement text scroll inside the TextView itself.
		eulaText.setMovementMethod(new ScrollingMovementMethod());
		
		TextView createdOnLabel = (TextView)findViewById(R.id.created_on);
		createdOnLabel.setText("Created On: " + this.createdOn);
		
		// Set the button on click events.
		Button decline = (Button)findViewById(R.id.bt_decline);
		Button accept = (Button)findViewById(R.id.bt_accept);
        
		decline.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// The flag is set before execute so the background post and onPostExecute both see
				// this choice.
				AMEulaActivity.this.isAccepted = false;
				new EulaTask().execute();
			}
		
		});
		
		accept.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				AMEulaActivity.this.isAccepted = true;
				new EulaTask().execute();
			}
		
		});
	}
	
	private class EulaTask extends AsyncTask<Object, Integer, Object>
	{
		@Override
		protected void onPreExecute()
		{
			displayProgress("");
		}
		
		@Override
		protected Object doInBackground(Object... args)
		{
			try
    		{    			    			
    			SaveEulaParameter postData = new SaveEulaParameter();
    			
    			postData.Id = AMEulaActivity.this.eulaId;
    			postData.Accepted = AMEulaActivity.this.isAccepted;
    			
    			return IxnonixApi.instance().PostEULA(postData, getApplicationContext());			    	 
    		} catch (Exception e)
    		{
    			// The exception is returned as the result rather than thrown, so onPostExecute's
    			// type check treats it as a failure.
    			return e;
    		}
		}

		@Override
		protected void onPostExecute(Object data)
		{
			try
			{
				// Accepting goes home once the server has recorded it; declining goes through
				// onLoginError.
				if (AMEulaActivity.this.isAccepted)
				{
					// An acceptance not recorded keeps the EULA up behind an alert, to try again.
					if (!(data instanceof ApiResponse) || ((ApiResponse)data).Code != HttpURLConnection.HTTP_OK)
					{
						// Reached for an exception result or any code other than 200, such as 500;
						// the agreement stays on screen under the alert so the user can press the
						// button again.
						dismissProgress();
						displayAlert(getResources().getString(R.string.am_error_title), getResources().getString(R.string.am_webservice_error_other), false);
						return;
					}
					Intent homePageIntent = new Intent(getApplicationContext(), AMHomeActivity.class);			
				    startActivity(homePageIntent);
				}
				else
				{
					// Eula declined.
					AMEulaActivity.this.onLoginError();
				}
			}
			catch (Exception e)
			{
				// Exceptions raised while showing the alert or navigating are only printed.
				e.printStackTrace();
			}
		}
	}
}
