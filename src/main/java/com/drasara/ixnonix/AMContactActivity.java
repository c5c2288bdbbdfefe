/*
 * Collects a group id, name, email and phone on a form and posts them to the server in a
 * background task. initActivity sets the layout before initializeViews wires the fields, buttons
 * and the two panels. The Submit button or the Enter key reads the trimmed fields into
 * AddContactTask, which calls SaveContact. On success the task swaps content_layout for
 * done_layout, on a login error it hands off to onLoginError, and otherwise it shows an alert.
 */
package com.drasara.ixnonix;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.ixnonix.R;
import com.rennoza.serviceclasses.parameters.SaveGetInTouchPageParameter;
import com.drasara.ixnonix.apis.APIConstants;
import com.drasara.ixnonix.apis.IxnonixApi;
import com.drasara.ixnonix.apis.ApiResponse;
import com.drasara.ixnonix.util.AppUtils;

import java.net.HttpURLConnection;

public class AMContactActivity extends AMSuperActivity implements View.OnFocusChangeListener
{
	// Group id Text View
	private EditText medit_GroupId;

	// Name Text View
	private EditText medit_Name;

	// Email-id Text View
	private EditText medit_EmailId;

	// Phone Text View
	private EditText medit_Phone;
	
	/**
	 * Form panel, shown at start and hidden by AddContactTask once a save returns HTTP 200.
	 */
	View content_layout;
	/**
	 * Confirmation panel, hidden at start and shown after a successful save; its Done button
	 * finishes the activity.
	 */
	View done_layout;

	/**
	 * Constructor of the class
	 * 
	 */
	public AMContactActivity()
	{
		// Fields stay null until initializeViews runs from initActivity, so every listener that
		// touches them depends on that call having happened first.
		medit_GroupId = null;
		medit_Name = null;
		medit_EmailId = null;
		medit_Phone = null;
	}

	/**
	 * Init activity
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void initActivity(Bundle savedInstanceState)
	{
		super.initActivity(savedInstanceState);

		// The layout must be set before initializeViews, because findViewById looks up views in
		// it.
		setContentView(R.layout.activity_contact);

		// Initializing all views
		initializeViews();
		// ADJUST_PAN pans the window instead of resizing it, and STATE_ALWAYS_HIDDEN keeps the
		// keyboard closed when the activity gains focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void initializeViews()
	{
		medit_GroupId = (EditText) findViewById(R.id.et_groupid);
		medit_EmailId = (EditText) findViewById(R.id.et_emailid);
		medit_Phone = (EditText) findViewById(R.id.et_phone);
		medit_Name = (EditText) findViewById(R.id.et_name);

		// The group id cursor stays hidden until the field is touched, when touchListener turns it
		// on.
		medit_GroupId.setCursorVisible(false);
		medit_GroupId.setOnTouchListener(touchListener);
		medit_GroupId.setOnFocusChangeListener(this);
		medit_EmailId.setOnFocusChangeListener(this);
		medit_Phone.setOnFocusChangeListener(this);
		// The group id and phone fields share one watcher, and an edit in either re-checks both
		// the group id and the email.
		medit_GroupId.addTextChangedListener(mTextEditorWatcher);

		medit_EmailId.setOnTouchListener(touchListener);
		medit_Phone.setTypeface(Typeface.DEFAULT);
		medit_Phone.setOnTouchListener(touchListener);
		medit_Phone.addTextChangedListener(mTextEditorWatcher);

		// Starting from empty fields; setting the group id and phone here also runs the watcher on
		// them.
		medit_GroupId.setText("");
		medit_EmailId.setText("");
		medit_Name.setText("");
		medit_Phone.setText("");
		
		findViewById(R.id.bt_go_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AMContactActivity.this.onBackPressed();
			}
		});

		findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Hides the keyboard, passing the phone field, before the save starts.
				AppUtils.getInstance().hideSoftKeyboard(AMContactActivity.this.getApplicationContext(), medit_Phone);
				onSubmit();
			}
		});

		done_layout = findViewById(R.id.done_layout);
		content_layout = findViewById(R.id.content_layout);

		// Shows the form with the confirmation hidden.
		content_layout.setVisibility(View.VISIBLE);
		done_layout.setVisibility(View.GONE);

		findViewById(R.id.bt_done).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				AMContactActivity.this.finish();
			}
		});
	}

	/**
	 * Moves the cursor to the end of whichever field was touched; for "abc" the selection becomes
	 * 3.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (v.getId())
			{
				case R.id.et_groupid:
					medit_GroupId.setCursorVisible(true);
					medit_GroupId.setSelection(medit_GroupId.getText().length());
					break;

				case R.id.et_emailid:
					medit_EmailId.setSelection(medit_EmailId.getText().length());
					break;

				case R.id.et_name:
					medit_Name.setSelection(medit_Name.getText().length());
					break;
					
				case R.id.et_phone:
					medit_Phone.setSelection(medit_Phone.getText().length());
					break;
					
				default:
					break;
			}

			// Returning false leaves the touch unconsumed, so the EditText still takes focus and
			// opens the keyboard.
			return false;
		}
	};

	private final TextWatcher mTextEditorWatcher = new TextWatcher()
	{
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		// Strips every space, so "ab c" becomes "abc". setText runs only when the text changed, so
		// the watcher pass it triggers finds nothing to remove and stops instead of looping.
		public void afterTextChanged(Editable s)
		{
			// check the group id for space and replace the space with the empty string.
			String groupId = medit_GroupId.getText().toString().replaceAll(" ", "");

			if (!medit_GroupId.getText().toString().equals(groupId))
			{
				medit_GroupId.setText(groupId);
			}

			String email = medit_EmailId.getText().toString().replaceAll(" ", "");

			if (!medit_EmailId.getText().toString().equals(email))
			{
				medit_EmailId.setText(email);
			}
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Enter on key-up submits the same way as the button but does not hide the keyboard;
		// returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_ENTER)
		{
			onSubmit();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Handles the contact submit
	 */
	private void onSubmit()
	{
		// retrieve the group id, name, email-id and phone contents into the strings.
		String groupid = medit_GroupId.getText().toString().trim();
		// Values are only trimmed here and empty strings are sent as they are, so any validation
		// happens on the server.
		String name = medit_Name.getText().toString().trim();
		String emailId = medit_EmailId.getText().toString().trim();
		String phone = medit_Phone.getText().toString().trim();

		// A new task is created on every submit because an AsyncTask instance can run only once,
		// so each press starts another save.
		new AddContactTask().execute(groupid, name, emailId, phone);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus)
	{
		// Logs with an empty tag.
		Log.v("", "hasFocus:::::::" + ((EditText) view).getId());
		// In each of the three cases the cursor goes to the start whether the field gained or lost
		// focus; the name field has no focus listener and no case.
		switch (view.getId())
		{
			case R.id.et_groupid:
				if (!medit_GroupId.hasFocus())
				{
					medit_GroupId.setSelection(0);
				} else
				{
					medit_GroupId.setSelection(0);
				}
				break;

			case R.id.et_emailid:
				if (!medit_EmailId.hasFocus())
				{
					medit_EmailId.setSelection(0);
				} else
				{
					medit_EmailId.setSelection(0);
				}
				break;

			case R.id.et_phone:
				if (!medit_Phone.hasFocus())
				{
					medit_Phone.setSelection(0);
				} else
				{
					medit_Phone.setSelection(0);
				}
				break;

		}
	}

	/**
	 * Parameters arrive in the order onSubmit passes them: group id, name, email, phone.
	 */
	private class AddContactTask extends AsyncTask<String, Integer, ApiResponse>
	{
		@Override
		protected void onPreExecute()
		{
			displayProgress("");
		}

		@Override
		protected ApiResponse doInBackground(String... params)
		{
			try
			{
				String groupid = params[0];
				String name = params[1];
				String emailId = params[2];
				String phone = params[3];

				SaveGetInTouchPageParameter tData = new SaveGetInTouchPageParameter();
				// The group id is sent in the company field.
				tData.company = groupid;
				tData.userName = name;
				tData.email = emailId;
				tData.phone = phone;

				return IxnonixApi.instance().SaveContact(tData, AMContactActivity.this.getApplicationContext());
			} catch (Exception e)
			{
				// Any exception becomes an ApiResponse carrying its message, so onPostExecute
				// always receives a response object.
				return new ApiResponse(0, e.getMessage(), null);
			}
		}

		@Override
		protected void onPostExecute(ApiResponse response)
		{
			// Progress is dismissed before any outcome is handled.
			AMContactActivity.this.dismissProgress();

			switch (response.Code)
			{
				case HttpURLConnection.HTTP_OK:
					content_layout.setVisibility(View.GONE);
					done_layout.setVisibility(View.VISIBLE);
					break;
				// Login errors are handed to onLoginError from the superclass.
				case APIConstants.LOGIN_ERROR:
					AMContactActivity.this.onLoginError();
					break;
				default:
					// Every code other than 200 and LOGIN_ERROR shows the save-failed alert with
					// the generic web service message.
					displayAlert(getResources().getString(R.string.am_save_contact_failed), getResources().getString(R.string.am_webservice_error_other), true );
					break;
			}
		}
	}
}
