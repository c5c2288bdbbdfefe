package com.renlevio.Component;

/**
 * Controller of one region of an activity's view, made with new. The hooks are no-ops, so
 * subclasses override only what they need.
 */
public class BaseSubFragment {

    protected BaseActivity mBaseActivity;
    protected BaseController mBaseController;

    /**
     * The activity is also the controller here.
     */
    public BaseSubFragment(BaseActivity activity) {
        this(activity, activity);
    }

    public BaseSubFragment(BaseController controller, BaseActivity activity) {
        mBaseController = controller;
        mBaseActivity = activity;
    }

    /**
     * Called when the region is shown.
     */
    public void onActive() {

    }

    /**
     * Called when the region is hidden.
     */
    public void onHidden() {

    }
}
