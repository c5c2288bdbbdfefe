/*
 * Runs the standard question view of a test screen, where the user answers by tapping a shape or
 * by pressing the yes button. Drawing and shape taps go through an animation sub-fragment that
 * init creates with this class's callback object. Each answer is reported to the hosting test
 * activity, which is then asked to start the next item after a delay; the yes button stays dimmed
 * and disabled in between.
 */
package com.drasara.ixnonix;

import android.view.View;

import com.ixnonix.R;
import com.rennoza.serviceclasses.results.LoadNewTestPageResult;

public class AMTestNormalSubFragment extends AMTestBaseSubFragment{

	AMTestNormalAnimationSubFragment amTestNormalAnimationSubFragment;
	
	View mRootView;
	View bt_ans_yes;
	
	public AMTestNormalSubFragment(View rootView){
		this.mRootView = rootView;
	}

	/**
	 * The yes button is disabled before the next item is requested, so it cannot answer the same
	 * item again while the delay runs.
	 */
	void startNextItem(){
		showDelayLayout();
		mTestActivity.startTestItemWithDelay();
	}
	
	public void handleAfterYesButton(boolean right, int resultIndex) {
		this.handleTestResult(right, resultIndex);
		startNextItem();
	}
	/**
	 * Nothing is reported here; a yes answer is reported only when afterYesButtonClicked is called
	 * on the callback.
	 */
	void onClickYesButton(){
		if (amTestNormalAnimationSubFragment != null){
			amTestNormalAnimationSubFragment.yes_buttonclicked();
		} 
	}
	
	
	
	void handleTestResult(boolean isCorrect, int tapIndex){
		mTestActivity.onTestItemAnswered(isCorrect, tapIndex);
	}
	
	@Override
	public void loadTestItem(AMTestActivity.TestItemHolder holder){
		if (amTestNormalAnimationSubFragment != null){
			amTestNormalAnimationSubFragment.loadTestItem(holder);
		} 
		// The button regains full opacity at once but is enabled only 200 ms later.
		MyApplication.runLater(new Runnable() {
			
			@Override
			public void run() {
				bt_ans_yes.setEnabled(true);
			}
		}, 200);
		bt_ans_yes.setAlpha(1.0f);
	}
	
	@Override
	public void onActivityDestroy(Runnable finalCallback){
		if (amTestNormalAnimationSubFragment != null){
			amTestNormalAnimationSubFragment.onActivityDestroy();
		} 
		onHide();
		if (finalCallback != null){
			finalCallback.run();
		}
	}
	
	
	@Override
	public void showDelayLayout(){
		bt_ans_yes.setEnabled(false);
		bt_ans_yes.setAlpha(0.5f);
		if (amTestNormalAnimationSubFragment != null){
			amTestNormalAnimationSubFragment.showDelayLayout();
		} 
	}
	
	/**
	 * Passed to the animation sub-fragment in init. A shape tap arrives as two calls: the first
	 * reports the result and the second starts the next item.
	 */
	AMTestNormalAnimationCallBack amTestNormalAnimationCallBack = new AMTestNormalAnimationCallBack(){

		@Override
		public void onShapeClicked(View v, int resultIndex, boolean right) {
			handleTestResult(right, resultIndex);
		}

		@Override
		public void afterShapeClicked(View v, int resultIndex,
				boolean right) {
			startNextItem();
		}

		@Override
		public void afterYesButtonClicked(boolean right) {
			// A yes answer has no tapped shape, so -1 is passed as the tap index.
			handleAfterYesButton(right, -1);
		}};
	
	@Override
	public void init(LoadNewTestPageResult testPageResult){
		if (amTestNormalAnimationSubFragment == null){
			amTestNormalAnimationSubFragment = new AMTestNormalAnimationSubFragment(mTestActivity, mRootView, amTestNormalAnimationCallBack);
		} 
		if (testPageResult != null){
			// A failure in the animation setup is printed and swallowed, so the yes button below
			// is still wired.
			try{
				if (amTestNormalAnimationSubFragment != null){
					amTestNormalAnimationSubFragment.init(mTestActivity.mdiscWidth, mTestActivity.mdiscHeigth, testPageResult);
				} 
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		// The button comes from the activity's view tree rather than mRootView, which is why
		// onActive and onHide show and hide it separately.
		bt_ans_yes = mTestActivity.findViewById(R.id.bt_ans_yes);
		bt_ans_yes.setVisibility(View.VISIBLE);
		bt_ans_yes.setBackgroundResource(R.drawable.allsame_icon_selector);
		bt_ans_yes.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onClickYesButton();
			}
		});
	}
	
	@Override
	public void stopTest(){
		if (amTestNormalAnimationSubFragment != null){
			amTestNormalAnimationSubFragment.stopTest();
		} 
	}
	
	@Override
	public void onActive(){
		mRootView.setVisibility(View.VISIBLE);
		bt_ans_yes.setVisibility(View.VISIBLE);
		//a short time protection, give time for testResult to response
		amTestNormalAnimationSubFragment.enableTapShape(false);
		MyApplication.runLater(new Runnable(){
			public void run(){
				amTestNormalAnimationSubFragment.enableTapShape(true);
			}
		}, 200);
		amTestNormalAnimationSubFragment.onActive();
	}
	
	@Override
	public void onHide(){
		showDelayLayout();
		mRootView.setVisibility(View.GONE);
		bt_ans_yes.setVisibility(View.GONE);
		if (amTestNormalAnimationSubFragment != null){
			amTestNormalAnimationSubFragment.onHidden();
		} 
	}

	
}
