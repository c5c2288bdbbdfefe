/*
 * Runs a guided tutorial on fixed, locally built test data. A status value walks a fixed sequence
 * of views: the standard test, then, when a memory test is requested, memory part one, a standard
 * demo and memory part two, and finally a completion panel. Each sub-fragment's callback calls
 * moveToNextStatus, which picks the next status, and loadViewByStatus then shows and hides the
 * sub-fragments to match. In kiosk mode an unplanned pause triggers a partial logout, while exits
 * through the buttons set pauseOk to avoid it.
 */
package com.drasara.ixnonix;

import android.os.Bundle;
import android.view.View;

import com.ixnonix.R;
import com.rennoza.serviceclasses.MemoryImage;
import com.rennoza.serviceclasses.MemoryTestItem;
import com.rennoza.serviceclasses.TestImage;
import com.rennoza.serviceclasses.TestItem;
import com.rennoza.serviceclasses.results.LoadNewTestPageResult;
import com.drasara.ixnonix.util.AppConstants;
import com.drasara.ixnonix.util.AppPreference;
import com.drasara.ixnonix.util.StringConstants;

import java.util.ArrayList;

public class AMTutorialActivity extends AMSuperActivity implements StringConstants{

	/**
	 * The initializers below run in order and increment this field as a counter, so STANDARD is 0,
	 * MEMORY_1 is 1, STANDARD_DEMO is 2, MEMORY_2 is 3 and COMPLETE is 4, and this field ends
	 * holding 4.
	 */
	private int TUTORIAL_STATUS_ACTIVITY_NONE = 0;
	private final int TUTORIAL_STATUS_ACTIVITY_STANDARD = TUTORIAL_STATUS_ACTIVITY_NONE;
	private final int TUTORIAL_STATUS_ACTIVITY_MEMORY_1 = ++TUTORIAL_STATUS_ACTIVITY_NONE;
	private final int TUTORIAL_STATUS_ACTIVITY_STANDARD_DEMO = ++TUTORIAL_STATUS_ACTIVITY_NONE;
	private final int TUTORIAL_STATUS_ACTIVITY_MEMORY_2 = ++TUTORIAL_STATUS_ACTIVITY_NONE;
	private final int TUTORIAL_STATUS_ACTIVITY_COMPLETE = ++TUTORIAL_STATUS_ACTIVITY_NONE;
	
	private int viewStatus = TUTORIAL_STATUS_ACTIVITY_COMPLETE;
	
	public final static String MEMORY_TEST_KEY = "MEMORY_TEST_KEY";
	public final static String HAS_BASELINE_DATA = "HAS_BASELINE_DATA";
	
	boolean hasMemoryTest = false;
	boolean hasBaselineData = false;
	
	boolean isKioskOn = AppPreference.getInstance(MyApplication.getContext()).getBoolean("kiosk_mode");
	boolean pauseFlag = false;
	/**
	 * pauseOk marks a deliberate exit (buttons, or back in kiosk mode) so onPause won't log out.
	 * pauseFlag makes the logout happen at most once; its resume runs once and sets pauseOk.
	 */
	boolean pauseOk = false;
	View bt_back;
	@Override
	protected void initActivity(Bundle savedInstanceState){
		super.initActivity(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		// Each flag stays false when its extra is absent.
		if (getIntent().hasExtra(MEMORY_TEST_KEY)){
			hasMemoryTest = getIntent().getBooleanExtra(MEMORY_TEST_KEY, false);
		}
		if (getIntent().hasExtra(HAS_BASELINE_DATA)){
			hasBaselineData = getIntent().getBooleanExtra(HAS_BASELINE_DATA, false);
		}
		bt_back = findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The exit is marked deliberate before leaving, so the following onPause skips the
				// kiosk logout.
				pauseOk = true;
				onBackPressed();
			}
		});
		
		// The sub-fragments must exist before loadViewByStatus, which calls them without null
		// checks.
		initFragment();
		viewStatus = TUTORIAL_STATUS_ACTIVITY_STANDARD;
		loadViewByStatus(true);
	}

	AMTutorialNormalTestSubFragment mTestNormalSubFragment;
	AMTestMemoryPart1SubFragment mTestMemoryPart1SubFragment;
	AMTestMemoryPart2SubFragment mTestMemoryPart2SubFragment;
	
	View completed_layout;
	
	void initFragment(){
		// initActivity overwrites this status with STANDARD right after this method returns.
		viewStatus = TUTORIAL_STATUS_ACTIVITY_NONE;
		completed_layout = findViewById(R.id.completed_layout);
		completed_layout.setVisibility(View.GONE);
		findViewById(R.id.bt_practice).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				pauseOk = true;
				onStartPracticeTest(true);
			}
		});
		
		findViewById(R.id.bt_done).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				pauseOk = true;
				finish();
			}
		});
		
		// Order matters: initStandardTest creates testPageResult, and the memory sub-fragments'
		// init calls then receive it.
		initStandardTest();
		initMemroyTestFragment();
	}
	
	void loadViewByStatus(boolean animated){
		if (this.viewStatus == TUTORIAL_STATUS_ACTIVITY_STANDARD){
			mTestNormalSubFragment.onActive();
			mTestMemoryPart1SubFragment.onHide();
			mTestMemoryPart2SubFragment.onHide();
		} else if (this.viewStatus == TUTORIAL_STATUS_ACTIVITY_MEMORY_1){
			mTestNormalSubFragment.onHidden();
			mTestMemoryPart1SubFragment.onActive();
			mTestMemoryPart1SubFragment.loadTestItem(mMemoryTestHolder);
			mTestMemoryPart2SubFragment.onHide();
		} else if (this.viewStatus == TUTORIAL_STATUS_ACTIVITY_STANDARD_DEMO){
			mTestMemoryPart1SubFragment.onHide();
			mTestMemoryPart2SubFragment.onHide();
			// The demo runs init again with true, whereas initStandardTest first ran it with
			// false; both runs use the same items and page result.
			mTestNormalSubFragment.init(true, sameTestItem, diffTestItem, testPageResult);
			mTestNormalSubFragment.onActive();
		} else if (this.viewStatus == TUTORIAL_STATUS_ACTIVITY_MEMORY_2){
			mTestNormalSubFragment.onHidden();
			mTestMemoryPart1SubFragment.onHide();
			mTestMemoryPart2SubFragment.onActive();
			mTestMemoryPart2SubFragment.loadTestItem(mMemoryTestHolder);
		} else if (this.viewStatus == TUTORIAL_STATUS_ACTIVITY_COMPLETE){
			mTestNormalSubFragment.onHidden();
			mTestMemoryPart1SubFragment.onHide();
			mTestMemoryPart2SubFragment.onHide();
			completed_layout.setVisibility(View.VISIBLE);
			// With baseline data the practice button is hidden, so only users without baseline
			// data are offered a practice test from here.
			if (hasBaselineData){
				findViewById(R.id.bt_practice).setVisibility(View.GONE);
			} else {
				findViewById(R.id.bt_practice).setVisibility(View.VISIBLE);
			}
		} 
	}
	/**
	 * Without a memory test, STANDARD goes straight to COMPLETE. With one, the path is STANDARD,
	 * MEMORY_1, STANDARD_DEMO, MEMORY_2, COMPLETE. From COMPLETE the status is left unchanged but
	 * the view is reloaded.
	 */
	void moveToNextStatus(boolean animated){
		if (this.viewStatus == TUTORIAL_STATUS_ACTIVITY_STANDARD){
			if (hasMemoryTest){
				this.viewStatus = TUTORIAL_STATUS_ACTIVITY_MEMORY_1;
			} else {
				this.viewStatus = TUTORIAL_STATUS_ACTIVITY_COMPLETE;
			}
		} else if (this.viewStatus == TUTORIAL_STATUS_ACTIVITY_MEMORY_1){
			this.viewStatus = TUTORIAL_STATUS_ACTIVITY_STANDARD_DEMO;
		} else if (this.viewStatus == TUTORIAL_STATUS_ACTIVITY_STANDARD_DEMO){
			this.viewStatus = TUTORIAL_STATUS_ACTIVITY_MEMORY_2;
		} else if (this.viewStatus == TUTORIAL_STATUS_ACTIVITY_MEMORY_2){
			this.viewStatus = TUTORIAL_STATUS_ACTIVITY_COMPLETE;
		}
		loadViewByStatus(animated);
		
	}
	
	
	AMTestActivity.TestItemHolder mMemoryTestHolder;
	void initMemroyTestFragment(){
		MemoryTestItem memoryTestItem = new MemoryTestItem();
		memoryTestItem.imageToRememberIndex = 3;
		memoryTestItem.images = new ArrayList<MemoryImage>();
		// The loop gives shapes 1, 2 and 3 to the first three images and shape 4 to every later
		// one, all in family M51.
		for (int i = 0; i < AppConstants.SHAPE_COUNT; i++){
			MemoryImage memoryImage = new MemoryImage();
			if (i == 0){
				memoryImage.family = "M51";
				memoryImage.shape = 1;
			} else if (i == 1){
				memoryImage.family = "M51";
				memoryImage.shape = 2;
			} else if (i == 2){
				memoryImage.family = "M51";
				memoryImage.shape = 3;
			} else {
				memoryImage.family = "M51";
				memoryImage.shape = 4;
			}
			memoryTestItem.images.add(memoryImage);
		}
		mMemoryTestHolder = new AMTestActivity.TestItemHolder(101802, memoryTestItem);
		mTestMemoryPart1SubFragment = new AMTestMemoryPart1SubFragment(this, findViewById(R.id.memory_part_1), 0, true);
		mTestMemoryPart1SubFragment.setTestCallback(new AMTestMemoryPart1SubFragment.MemoryTestPart1Callback(){

			@Override
			public void onTestResult() {
				moveToNextStatus(true);
			}});
		mTestMemoryPart1SubFragment.init(testPageResult);

		// Both memory sub-fragments are loaded with mMemoryTestHolder, so part two gets the same
		// item that part one presented.
		mTestMemoryPart2SubFragment = new AMTestMemoryPart2SubFragment(this, findViewById(R.id.memory_part_2), 0, true);
		mTestMemoryPart2SubFragment.setTestCallback(new AMTestMemoryPart2SubFragment.MemoryTestPart2Callback(){

			@Override
			public void onMoveToNextView() {
				moveToNextStatus(true);
			}});
		mTestMemoryPart2SubFragment.init(testPageResult);
	}
	LoadNewTestPageResult testPageResult;
	TestItem sameTestItem;
	TestItem diffTestItem;
	void initStandardTest(){
		mTestNormalSubFragment = new AMTutorialNormalTestSubFragment(this);
		mTestNormalSubFragment.setTestCallback(new AMTutorialNormalTestSubFragment.TutorialStandardTestCallback(){

			@Override
			public void onTutorialComplete() {
				moveToNextStatus(true);
			}});
		
		// The page result is built locally with fixed disc, propeller and tumble speeds, and all
		// three sub-fragments share it.
		testPageResult = new LoadNewTestPageResult();
		testPageResult.discRotationSpeed = 6;
		testPageResult.propellorRotationSpeed = 14;
		testPageResult.shapeTumbleSpeed = 20;
		
		// Both items use dominant shape 164. The same item shows it on every image, while the
		// different item switches only image index 2 to shape 162.
		sameTestItem = new TestItem();
		sameTestItem.dominantShape = 164;
		sameTestItem.differentShape = 164;
		sameTestItem.images = new ArrayList<TestImage>();
		for (int i = 0; i < AppConstants.SHAPE_COUNT; i++){
			TestImage testImg = new TestImage();
			testImg.useDominant = true;
			sameTestItem.images.add(testImg);
		}
		
		diffTestItem = new TestItem();
		diffTestItem.dominantShape = 164;
		diffTestItem.differentShape = 162;
		diffTestItem.images = new ArrayList<TestImage>();
		for (int i = 0; i < AppConstants.SHAPE_COUNT; i++){
			TestImage testImg = new TestImage();
			if (2 == i){
				testImg.useDominant = false;
			} else {
				testImg.useDominant = true;
			}
			diffTestItem.images.add(testImg);
		}
		
		mTestNormalSubFragment.init(false, sameTestItem, diffTestItem, testPageResult);
	}

	@Override
	protected void onPause(){
		super.onPause();
		// For example, pressing home in kiosk mode logs out here; the resume then sets pauseOk, so
		// later pauses in this activity no longer log out.
		if (isKioskOn && !pauseFlag && !pauseOk){
			pauseFlag = true;
			onPartialLogout();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if (pauseFlag){
			pauseFlag = false;
			pauseOk = true;
			this.onPartialLogoutResume();
		}
	}
	
	@Override
	public void onBackPressed(){
		// Back counts as a deliberate exit only in kiosk mode; the listener on bt_back sets
		// pauseOk itself before calling here.
		if (isKioskOn)
			pauseOk = true;
		super.onBackPressed();
	}
}
