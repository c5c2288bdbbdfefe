/*
 * Base for test sub-screens: holds the owning AMTestActivity set through setTestActivity, and
 * gives empty hooks for subclasses to override as needed.
 */
package com.drasara.ixnonix;

import com.rennoza.serviceclasses.results.LoadNewTestPageResult;

public class AMTestBaseSubFragment {

	protected AMTestActivity mTestActivity;
	
	public void setTestActivity(AMTestActivity activity) {
		this.mTestActivity = activity;
	}
	
	public void init(LoadNewTestPageResult result) {}
	
	public void onActive() {}
	
	public void loadTestItem(AMTestActivity.TestItemHolder item) {}
    public void onActivityDestroy(Runnable runnable) {}
	public void showDelayLayout() {}

	public void onHide() {}
    public void stopTest() {}

}
