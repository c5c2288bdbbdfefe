/*
 * Runs an interactive tutorial for the standard shape-comparison test as a small state machine
 * over the integer status constants. init picks the starting status, wraps the two tutorial items,
 * binds the views and buttons, and prepares an AMTestNormalAnimationSubFragment that draws the
 * shapes; onActive then renders the current status. Button clicks and the animation callback both
 * feed moveToNextStatus, which picks the next status from the current one plus a correct flag and
 * then calls loadViewByStatus to redraw the header, buttons and shape interaction. The path ends
 * by calling onTutorialComplete on the registered TutorialStandardTestCallback. init must run
 * before onActive, onHidden or showDelayLayout, because the views are only looked up there.
 */
package com.drasara.ixnonix;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnonix.R;
import com.rennoza.serviceclasses.TestItem;
import com.rennoza.serviceclasses.results.LoadNewTestPageResult;
import com.renlevio.Component.BaseActivity;
import com.renlevio.Component.BaseSubFragment;

public class AMTutorialNormalTestSubFragment extends BaseSubFragment {
    // UI
    View tutorial_standard_test;
    TextView header_text;
    TextView bottom_text;
    Button button_1;
    Button button_2;

    /**
     * Used as a counter during field initialisation: each constant below takes its current value
     * and then increments it, in textual order. So DEMO_RUN is 0, SAME_LOOK 1 and so on up to
     * DIFF_TAP_CORRECT at 9, which leaves this field at 10. Reordering these lines renumbers the
     * statuses.
     */
    private int TUTORIAL_STATUS_NONE = 0;
    private final int TUTORIAL_STATUS_STANDARD_DEMO_RUN= TUTORIAL_STATUS_NONE ++;
    private final int TUTORIAL_STATUS_STANDARD_SAME_LOOK= TUTORIAL_STATUS_NONE ++;
    private final int TUTORIAL_STATUS_STANDARD_SAME_CHOOSE= TUTORIAL_STATUS_NONE ++;
    private final int TUTORIAL_STATUS_STANDARD_SAME_ERROR= TUTORIAL_STATUS_NONE ++;
    private final int TUTORIAL_STATUS_STANDARD_SAME_CORRECT= TUTORIAL_STATUS_NONE ++;
    private final int TUTORIAL_STATUS_STANDARD_DIFF_CHOOSE= TUTORIAL_STATUS_NONE ++;
    private final int TUTORIAL_STATUS_STANDARD_DIFF_CHOOSE_ERROR= TUTORIAL_STATUS_NONE ++;
    private final int TUTORIAL_STATUS_STANDARD_DIFF_CHOOSE_CORRECT= TUTORIAL_STATUS_NONE ++;
    private final int TUTORIAL_STATUS_STANDARD_DIFF_TAP_ERROR= TUTORIAL_STATUS_NONE ++;
    private final int TUTORIAL_STATUS_STANDARD_DIFF_TAP_CORRECT= TUTORIAL_STATUS_NONE ++;

    /**
     * Holds the finished status only until init replaces it with DEMO_RUN or SAME_LOOK.
     */
    private int viewStatus = TUTORIAL_STATUS_STANDARD_DIFF_TAP_CORRECT;

    /**
     * Set by init. When true, moveToNextStatus in DEMO_RUN ends the tutorial on the first judged
     * answer.
     */
    boolean demoTest = false;

    AMTestNormalAnimationSubFragment amTestNormalAnimationSubFragment;

    /**
     * Entry point for a judged answer to the same button. It advances the status machine in the
     * same way a judged shape tap does.
     */
    public void yes_buttonclicked(boolean isCorrect){
        moveToNextStatus(isCorrect);
    }

    /**
     * Bridge from the animation sub-fragment back into the status machine. A judged shape tap and
     * a judged same-button press both end in moveToNextStatus with the verdict, while the earlier
     * onShapeClicked notice is ignored.
     */
    AMTestNormalAnimationCallBack amTestNormalAnimationCallBack = new AMTestNormalAnimationCallBack() {
        @Override
        public void onShapeClicked(View view, int shapeIndex, boolean isCorrect) {

        }

        @Override
        public void afterShapeClicked(View view, int shapeIndex, boolean isCorrect) {
            moveToNextStatus(isCorrect);
        }

        @Override
        public void afterYesButtonClicked(boolean isCorrect) {
            yes_buttonclicked(isCorrect);
        }
    };

    /**
     * The activity must be an AMTutorialActivity, because the cast is unchecked and its strings,
     * resources and views are used throughout. The field is declared later without an initializer,
     * so this assignment is not overwritten.
     */
    public AMTutorialNormalTestSubFragment(BaseActivity activity) {
        super(activity);
        tutorialActivity = (AMTutorialActivity) activity;
    }


    /**
     * Both holders are rebuilt on each init call. The same item is shown first, and the different
     * item is shown from DIFF_CHOOSE onward.
     */
    AMTestActivity.TestItemHolder sameTestItemHolder;
    AMTestActivity.TestItemHolder diffTestItemHolder;
    LoadNewTestPageResult mTestPageResult;
    /**
     * Redraws the screen for the current status without changing it. Bottom text is hidden first
     * and shown again only in DEMO_RUN. A widget that a status does not touch keeps what the
     * previous status set: DIFF_CHOOSE_ERROR changes only the header, so the same and different
     * buttons from DIFF_CHOOSE stay visible. The correct flag is only passed on to
     * stopTestForTutorial.
     */
    void loadViewByStatus(boolean correct){
        bottom_text.setVisibility(View.GONE);
        if(viewStatus == TUTORIAL_STATUS_STANDARD_DEMO_RUN){
            header_text.setText(tutorialActivity.getString(R.string.am_memory_test_help_3));
            header_text.setTextColor(tutorialActivity.getResources().getColor(R.color.white));
            button_1.setVisibility(View.VISIBLE);
            button_1.setText(tutorialActivity.getString(R.string.am_same_button));
            button_2.setVisibility(View.GONE);
            bottom_text.setVisibility(View.VISIBLE);
            bottom_text.setText(mBaseActivity.getString(R.string.am_or_cap) + "\n" +  mBaseActivity.getString(R.string.am_tutorial_tap_shape));
            // The same item is loaded with shape tapping on, so in the demo either a same press or
            // a shape tap produces the verdict.
            amTestNormalAnimationSubFragment.loadTestItem(sameTestItemHolder);
            amTestNormalAnimationSubFragment.enableTapShape(true);
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_SAME_LOOK){
            header_text.setText(tutorialActivity.getString(R.string.am_look_shape));
            header_text.setTextColor(tutorialActivity.getResources().getColor(R.color.white));
            button_1.setVisibility(View.VISIBLE);
            button_1.setText(tutorialActivity.getString(R.string.am_next));
            button_2.setVisibility(View.GONE);
            amTestNormalAnimationSubFragment.loadTestItem(sameTestItemHolder);
            amTestNormalAnimationSubFragment.enableTapShape(false);
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_SAME_CHOOSE){
            header_text.setText(tutorialActivity.getString(R.string.am_determine_same));
            header_text.setTextColor(tutorialActivity.getResources().getColor(R.color.white));
            button_1.setVisibility(View.VISIBLE);
            button_1.setText(tutorialActivity.getString(R.string.am_same_button));
            button_2.setVisibility(View.VISIBLE);
            button_2.setText(tutorialActivity.getString(R.string.am_see_different));
            amTestNormalAnimationSubFragment.enableTapShape(false);
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_SAME_ERROR){
            header_text.setText(tutorialActivity.getString(R.string.am_look_again));
            header_text.setTextColor(tutorialActivity.getResources().getColor(R.color.basic_blue));
            button_1.setVisibility(View.VISIBLE);
            button_1.setText(tutorialActivity.getString(R.string.am_same_button));
            button_2.setVisibility(View.VISIBLE);
            button_2.setText(tutorialActivity.getString(R.string.am_see_different));
            amTestNormalAnimationSubFragment.enableTapShape(false);
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_SAME_CORRECT){
            header_text.setText(tutorialActivity.getString(R.string.am_correct_same_shape));
            header_text.setTextColor(tutorialActivity.getResources().getColor(R.color.am_green));
            button_1.setVisibility(View.VISIBLE);
            button_1.setText(tutorialActivity.getString(R.string.am_next));
            button_2.setVisibility(View.GONE);
            amTestNormalAnimationSubFragment.stopTestForTutorial(correct);
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_DIFF_CHOOSE){
            header_text.setText(tutorialActivity.getString(R.string.am_another_one)+ "\n" + tutorialActivity.getString(R.string.am_are_they_same));
            header_text.setTextColor(tutorialActivity.getResources().getColor(R.color.white));
            button_1.setVisibility(View.VISIBLE);
            button_1.setText(tutorialActivity.getString(R.string.am_same_button));
            button_2.setVisibility(View.VISIBLE);
            button_2.setText(tutorialActivity.getString(R.string.am_see_different));
            amTestNormalAnimationSubFragment.init(mTestPageResult);//换题目就得重新init
            amTestNormalAnimationSubFragment.loadTestItem(diffTestItemHolder);
            amTestNormalAnimationSubFragment.enableTapShape(false);
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_DIFF_CHOOSE_ERROR){
            header_text.setText(tutorialActivity.getString(R.string.am_look_again));
            header_text.setTextColor(tutorialActivity.getResources().getColor(R.color.basic_blue));
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_DIFF_CHOOSE_CORRECT){
            header_text.setText(tutorialActivity.getString(R.string.am_correct_different_shape));
            header_text.setTextColor(tutorialActivity.getResources().getColor(R.color.am_green));
            // Both buttons are hidden and shape tapping is enabled, so leaving this status
            // normally comes from afterShapeClicked rather than from a click.
            button_1.setVisibility(View.GONE);
            button_2.setVisibility(View.GONE);
            amTestNormalAnimationSubFragment.enableTapShape(true);
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_DIFF_TAP_ERROR){
            header_text.setText(tutorialActivity.getString(R.string.am_look_again));
            header_text.setTextColor(tutorialActivity.getResources().getColor(R.color.basic_blue));
            button_1.setVisibility(View.GONE);
            button_2.setVisibility(View.GONE);
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_DIFF_TAP_CORRECT){
            header_text.setText(tutorialActivity.getString(R.string.am_correct_well_done));
            header_text.setTextColor(tutorialActivity.getResources().getColor(R.color.am_green));
            button_1.setVisibility(View.VISIBLE);
            button_1.setText(tutorialActivity.getString(R.string.am_next));
            button_2.setVisibility(View.GONE);
            amTestNormalAnimationSubFragment.stopTestForTutorial(correct);
            amTestNormalAnimationSubFragment.enableTapShape(false);
        }
    }

    /**
     * Transition table. A correct verdict moves a choose or error status to its correct status,
     * and a wrong one moves it to (or keeps it in) its error status, so the user retries until
     * right. Example in normal mode: SAME_LOOK 1 to SAME_CHOOSE 2; wrong gives SAME_ERROR 3; right
     * gives SAME_CORRECT 4; next gives DIFF_CHOOSE 5; right gives DIFF_CHOOSE_CORRECT 7; a correct
     * tap gives DIFF_TAP_CORRECT 9. The view is reloaded after every call, even when the status is
     * unchanged.
     */
    void moveToNextStatus(boolean correct){
        // DEMO_RUN stays put. init only sets it when demoTest is true, so any verdict, right or
        // wrong, finishes the tutorial, and the screen is still reloaded afterwards.
        if(viewStatus == TUTORIAL_STATUS_STANDARD_DEMO_RUN){
            viewStatus = TUTORIAL_STATUS_STANDARD_DEMO_RUN;
            if(demoTest) {
                onNormalTutorialFinished();
            }
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_SAME_LOOK){
            viewStatus = TUTORIAL_STATUS_STANDARD_SAME_CHOOSE;
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_SAME_CHOOSE){
            if(correct){
                viewStatus = TUTORIAL_STATUS_STANDARD_SAME_CORRECT;
            }else{
                viewStatus = TUTORIAL_STATUS_STANDARD_SAME_ERROR;
            }
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_SAME_ERROR){
            if(correct){
                viewStatus = TUTORIAL_STATUS_STANDARD_SAME_CORRECT;
            }else{
                viewStatus = TUTORIAL_STATUS_STANDARD_SAME_ERROR;
            }
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_SAME_CORRECT){
            viewStatus = TUTORIAL_STATUS_STANDARD_DIFF_CHOOSE;
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_DIFF_CHOOSE){
            if(correct){
                viewStatus = TUTORIAL_STATUS_STANDARD_DIFF_CHOOSE_CORRECT;
            }else{
                viewStatus = TUTORIAL_STATUS_STANDARD_DIFF_CHOOSE_ERROR;
            }
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_DIFF_CHOOSE_ERROR){
            if(correct){
                viewStatus = TUTORIAL_STATUS_STANDARD_DIFF_CHOOSE_CORRECT;
            }else{
                viewStatus = TUTORIAL_STATUS_STANDARD_DIFF_CHOOSE_ERROR;
            }
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_DIFF_CHOOSE_CORRECT){
            if(correct){
                viewStatus = TUTORIAL_STATUS_STANDARD_DIFF_TAP_CORRECT;
            }else{
                viewStatus = TUTORIAL_STATUS_STANDARD_DIFF_TAP_ERROR;
            }
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_DIFF_TAP_ERROR){
            if(correct){
                viewStatus = TUTORIAL_STATUS_STANDARD_DIFF_TAP_CORRECT;
            }else{
                viewStatus = TUTORIAL_STATUS_STANDARD_DIFF_TAP_ERROR;
            }
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_DIFF_TAP_CORRECT){ //完成了
            viewStatus = TUTORIAL_STATUS_STANDARD_DIFF_TAP_CORRECT;
        }
        loadViewByStatus(correct);
    }

    /**
     * Handling depends on status. In DEMO_RUN and the same-item choose and error statuses, this
     * method does not advance the status itself. It hands the press to the animation sub-fragment,
     * whose afterYesButtonClicked callback is the route back into moveToNextStatus.
     */
    void onClickButton1(){
        if(viewStatus == TUTORIAL_STATUS_STANDARD_DEMO_RUN){
            if(amTestNormalAnimationSubFragment != null) amTestNormalAnimationSubFragment.yes_buttonclicked();
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_SAME_CHOOSE){
            if(amTestNormalAnimationSubFragment != null) amTestNormalAnimationSubFragment.yes_buttonclicked();
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_SAME_ERROR){
            if(amTestNormalAnimationSubFragment != null) amTestNormalAnimationSubFragment.yes_buttonclicked();
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_SAME_CORRECT){
            moveToNextStatus(true);
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_DIFF_CHOOSE){
            moveToNextStatus(false);
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_DIFF_CHOOSE_ERROR){
            moveToNextStatus(false);
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_DIFF_CHOOSE_CORRECT){
            moveToNextStatus(true);
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_DIFF_TAP_CORRECT){
            onNormalTutorialFinished();
        }else{
            moveToNextStatus(false);
        }
    }


    /**
     * Notifies the registered callback. When none is set, completion has no effect.
     */
    void onNormalTutorialFinished(){
        if(standardTestCallback != null) standardTestCallback.onTutorialComplete();
    }



    /**
     * Optional, because onNormalTutorialFinished checks it for null.
     */
    TutorialStandardTestCallback standardTestCallback;
    public void setTestCallback(TutorialStandardTestCallback testCallback){
        this.standardTestCallback = testCallback;
    }

    /**
     * Button 2 is the different answer. It is wrong for the same item, giving SAME_ERROR, and
     * right for the different item, giving DIFF_CHOOSE_CORRECT. Other statuses ignore it, and
     * these are the statuses where loadViewByStatus hides it.
     */
    void onClickButton2(){
        if(viewStatus == TUTORIAL_STATUS_STANDARD_SAME_CHOOSE){
            moveToNextStatus(false);
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_SAME_ERROR){
            moveToNextStatus(false);
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_DIFF_CHOOSE){
            moveToNextStatus(true);
        }else if(viewStatus == TUTORIAL_STATUS_STANDARD_DIFF_CHOOSE_ERROR){
            moveToNextStatus(true);
        }
    }


    /**
     * Tears down the animation sub-fragment first, then hides this one, then runs the optional
     * callback so the caller can continue after cleanup.
     */
    public void onActivityDestroy(Runnable callback){
        if(amTestNormalAnimationSubFragment != null) amTestNormalAnimationSubFragment.onActivityDestroy();
        onHidden();
        if(callback != null) callback.run();
    }

    /**
     * Dims and disables button 1 only. init restores it to enabled and full opacity, and onHidden
     * also calls this method.
     */
    public void showDelayLayout(){
        button_1.setEnabled(false);
        button_1.setAlpha(0.5f);
        if(amTestNormalAnimationSubFragment != null) amTestNormalAnimationSubFragment.showDelayLayout();
    }

    AMTutorialActivity tutorialActivity;

    /**
     * Must be called before onActive. It chooses DEMO_RUN or SAME_LOOK as the start status and
     * reuses the animation sub-fragment across repeated calls, but re-inits it with the page
     * result each time. It also replaces both click listeners.
     */
    public void init(boolean demoTest, TestItem sameTestItem, TestItem diffTestItem, LoadNewTestPageResult testPageResult){
        this.demoTest = demoTest;
        mTestPageResult = testPageResult;
        if(demoTest){
            viewStatus = TUTORIAL_STATUS_STANDARD_DEMO_RUN;
        }else{
            viewStatus = TUTORIAL_STATUS_STANDARD_SAME_LOOK;
        }

        sameTestItemHolder = new AMTestActivity.TestItemHolder(101801, sameTestItem);
        diffTestItemHolder = new AMTestActivity.TestItemHolder(101801, diffTestItem);
        tutorial_standard_test = tutorialActivity.findViewById(R.id.tutorial_standard_test);
        if(amTestNormalAnimationSubFragment == null)  amTestNormalAnimationSubFragment = new AMTestNormalAnimationSubFragment(tutorialActivity, tutorial_standard_test, amTestNormalAnimationCallBack);

        amTestNormalAnimationSubFragment.init(mTestPageResult);
        header_text = (TextView) tutorial_standard_test.findViewById(R.id.header_text);
        bottom_text = (TextView) tutorial_standard_test.findViewById(R.id.bottom_text);
        button_1 = (Button) tutorial_standard_test.findViewById(R.id.button_1);
        button_2 = (Button) tutorial_standard_test.findViewById(R.id.button_2);

        // The buttons start invisible, so nothing shows until onActive renders the status.
        button_1.setVisibility(View.INVISIBLE);
        button_2.setVisibility(View.INVISIBLE);
        // Undoes the dimming left by an earlier showDelayLayout.
        button_1.setEnabled(true);
        button_1.setAlpha(1.0f);

        button_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickButton1();
            }
        });

        button_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickButton2();
            }
        });
    }

    /**
     * Shows the container, activates the animation sub-fragment, then renders the current status.
     * The true flag only matters if that status reaches stopTestForTutorial.
     */
    @Override
    public void onActive() {
        tutorial_standard_test.setVisibility(View.VISIBLE);

        amTestNormalAnimationSubFragment.onActive();
        loadViewByStatus(true);
    }

    /**
     * Goes through showDelayLayout, so button 1 stays disabled until the next init.
     */
    @Override
    public void onHidden() {
        showDelayLayout();
        tutorial_standard_test.setVisibility(View.GONE);
        button_1.setVisibility(View.GONE);
        if(amTestNormalAnimationSubFragment != null) amTestNormalAnimationSubFragment.onHidden();
    }

    /**
     * Default no-op listener. Callers subclass it and override onTutorialComplete.
     */
    public static class TutorialStandardTestCallback {
        public void onTutorialComplete(){

        }
    }
}
