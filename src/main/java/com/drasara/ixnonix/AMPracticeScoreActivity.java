/*
 * Practice score screen that lists the results kept in the static AMTestActivity.testScoreArray
 * through AMPracticeScoreAdapter. The back key and the Done button both return to AMInfoActivity,
 * and the practice button starts another practice test through onStartPracticeTest. onResume
 * refreshes the rows, because the adapter reads that shared list directly.
 */
package com.drasara.ixnonix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixnonix.R;
import com.rennoza.serviceclasses.results.TestResultPacket;
import com.drasara.ixnonix.ModelDB.CachedScore;
import com.drasara.ixnonix.apis.APIResponseConstants;
import com.drasara.ixnonix.util.StringConstants;

import java.util.ArrayList;

public class AMPracticeScoreActivity extends AMSuperActivity implements APIResponseConstants, StringConstants
{
	AMPracticeScoreAdapter adapter;
	private ListView mlv_scorelist;
	
	void onExit()
	{
		backToInfoActivity();
	}

	@Override
	public void onBackPressed()
	{
		onExit();
	}

	@Override
	protected void initActivity(Bundle savedInstanceState)
	{
		super.initActivity(savedInstanceState);

		setContentView(R.layout.activity_practice_score);

		findViewById(R.id.bt_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onExit();
			}
		});
		findViewById(R.id.bt_practice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onStartPracticeTest(true);
			}
		});
		mlv_scorelist = (ListView)findViewById(R.id.list_score);
		loadScores(true);
	}

	void backToInfoActivity()
	{
		Intent intent = new Intent(getApplicationContext(), AMInfoActivity.class);
		// CLEAR_TOP removes the activities above an existing AMInfoActivity in the task, so this
		// screen does not stay on the back stack behind it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	public static TestResultPacket readAllOfflineTestResults()
	{
		// A static pass-through to the cached test results, callable without an instance.
		return CachedScore.readTestResults();
	}
	
	void loadScores(boolean online)
	{
		// The rows come from the in-memory array filled by the test screen, not from CachedScore.
		onTestResultsLoaded(AMTestActivity.testScoreArray);
	}
	
	void onTestResultsLoaded(ArrayList<TestScore> items)
	{
		adapter = new AMPracticeScoreAdapter(this, items);
		mlv_scorelist.setAdapter(adapter);
		// ArrayAdapter keeps the list it was given rather than a copy. Notifying here redraws the
		// rows from the current contents of that list.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The adapter is null until initActivity has set it. The refresh picks up changes made to
		// the shared list while this screen was in the background.
		if(adapter!=null)
			adapter.notifyDataSetChanged();
	}
}
