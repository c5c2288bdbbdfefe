/*
 * Runs one timed test session, built from a parsed page result into an ordered list of pages, each
 * shown by one of three sub-fragments chosen by page type. A single 100 ms handler loop counts
 * per-item and total elapsed time, and fires a per-item timeout or ends the whole test when a
 * limit is reached. Answers and timeouts become scores; consecutive wrong answers, timeouts or
 * too-fast responses abort the test through an alert. Each end path goes through finishTest, which
 * waits for the active sub-fragment to tear down and then shows the practice score, the post
 * survey, or saves the result.
 */
package com.drasara.ixnonix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixnonix.R;
import com.rennoza.serviceclasses.MemoryTestItem;
import com.rennoza.serviceclasses.TestItem;
import com.rennoza.serviceclasses.parameters.SaveSurveyPageParameter;
import com.rennoza.serviceclasses.results.GetCurrentBaselineResult;
import com.rennoza.serviceclasses.results.LoadNewTestPageResult;
import com.rennoza.serviceclasses.results.LoadSurveyPageResult;
import com.drasara.ixnonix.util.AbortedTestHelper;
import com.drasara.ixnonix.util.AppPreference;
import com.drasara.ixnonix.util.AppUtils;
import com.drasara.ixnonix.util.StringConstants;
import com.renlevio.CommonLib.GsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.joda.time.DateTime;

public class AMTestActivity extends AMSuperActivity implements StringConstants
{
    /**
     * Parsed test settings, static so that other screens can read them after this activity fills
     * them in initActivity.
     */
    public static LoadNewTestPageResult mTestPageResult;

    public static LoadSurveyPageResult preSurveyPage;

    public static LoadSurveyPageResult postSurveyPage;

    /**
     * Filled only for non-practice runs, from the bundle's baseline JSON.
     */
    public static GetCurrentBaselineResult mBaselineResult = null;
    public static SaveSurveyPageParameter preSurveyPageResult;

    public static SaveSurveyPageParameter postSurveyPageResult;

    /**
     * Pages in display order, rebuilt by initData; quesCount indexes the next one to show.
     */
    public static ArrayList<TestItemHolder> questionArray;

    public static ArrayList<TestScore> testScoreArray;

    /**
     * Scores of memorize pages, keyed by memory item index so an answer page can pair with the
     * question page it came from; a later score for the same index replaces the earlier one.
     */
    public static HashMap<Integer, TestScore> mapScoreForMemoryPart1 = new HashMap<>();

    public static int mTestKey;

    /**
     * Budget for the whole test, set by getMaxTime and checked against totalTimeUsedInMilliSecond
     * on every tick.
     */
    public static int maxTimeForAllInMilliSecond;

    public static float maxTimeForCurrentItemInMilliSecond;

    /**
     * Start time passed in the launch bundle; stays null if the bundle value is missing or not a
     * DateTime.
     */
    public static DateTime startDateTime = null;
    public static final String KEY_FOR_PRACTICE = "KEY_FOR_PRACTICE";

    public View bt_quit;

    /**
     * wrongCount and memoryCount count consecutive wrong answers on normal and memory items,
     * skippedCount counts consecutive timeouts; the per-bin counters track consecutive misses per
     * bin, and quesCount is the index of the next page to show.
     */
    public int easyCount, mediumCount, hardCount, skippedCount, wrongCount,
            memoryCount,
            quesCount, sameCount;
    public Handler myHandler;
    public TextView mtv_time;
    public boolean timerStopped;
    TestItemHolder currentQuestion;
    /**
     * currentChance is -1 until getMaxTimeForCurrentItem rolls 0 or 1 for the current item; it is
     * reset to -1 at each item change so every item rolls once.
     */
    public Random randomChance;
    public int currentChance;
    /**
     * Elapsed time of the current item, reset by resetTimer at each start and stop.
     */
    public long timerValueInMilliSecond;
    public List<Integer> sameBins;
    public List<Integer> differentBins;
    public Bundle mBundle;
    public boolean finishStarted;
    public long totalTimeUsedInMilliSecond;
    /**
     * Set from the launch intent; practice doubles time limits, slows animations and disables the
     * consecutive-wrong and timeout aborts.
     */
    boolean forPractice = false;
    boolean timerCreated = false;
    AMTestNormalSubFragment mTestNormalSubFragment;
    AMTestMemoryPart1SubFragment mTestMemoryPart1SubFragment;
    AMTestMemoryPart2SubFragment mTestMemoryPart2SubFragment;
    /**
     * pauseOk suppresses the kiosk logout in onPause once the test is finishing or resuming;
     * onResumeFlag marks that a partial logout must be resumed.
     */
    boolean pauseFlag = false;
    boolean onResumeFlag = false;
    boolean pauseOk = false;
    private boolean testStopped = false;
    /**
     * Timer tick: reposts itself every 100 ms for as long as it is not removed, so only one loop
     * ever runs and stopping the clock just sets timerStopped. Total time is checked before the
     * item limit, so when both are hit on the same tick the whole test ends rather than timing out
     * the item. Example: limit 4000 ms, the 40th tick brings the item to 4000 and calls
     * onTestItemTimeout.
     */
    public Runnable updateTimerMethod = new Runnable()
    {
        @Override
        public void run()
        {
            if (!timerStopped && !isActivityDestroyed())
            {

                timerValueInMilliSecond += 100;
                totalTimeUsedInMilliSecond += 100;
                updateTimerText();

                if (totalTimeUsedInMilliSecond >= maxTimeForAllInMilliSecond)
                {
                    stopTimer();
                    finishTest(false);
                    return;
                }
                // Recomputed each tick because the current item can change between ticks.
                maxTimeForCurrentItemInMilliSecond = getMaxTimeForCurrentItem();
                if (timerValueInMilliSecond >= maxTimeForCurrentItemInMilliSecond)
                {
                    stopTimer();
                    onTestItemTimeout();
                }
            }
            myHandler.postDelayed(this, 100);
        }
    };
    public int mdiscHeigth = 0;
    public int mdiscWidth = 0;
    public int mPropellerWidth = 0;
    public int mPropellerHeight = 0;

    public AMTestActivity()
    {
        currentQuestion = null;
        mTestNormalSubFragment = null;
        mTestMemoryPart1SubFragment = null;
        mTestMemoryPart2SubFragment = null;
        randomChance = new Random();
        currentChance = -1;
        timerValueInMilliSecond = 0;
        finishStarted = false;
        // sameBins lists the bin numbers that sameCount tracks in onTestItemAnswered.
        differentBins = Arrays.asList(101, 102);
        sameBins = Arrays.asList(201, 202, 203);
        // The handler is created with the constructing thread's looper, so ticks and delayed item
        // starts run on that thread.
        myHandler = new Handler();
    }

    /**
     * Builds the launch intent for a practice run; the page result is serialized to JSON under
     * test_settings, which initActivity parses back, and the start time is stamped now.
     */
    public static void startActivityForPractice(Context context, LoadNewTestPageResult pageResult)
    {
        Intent intent = new Intent(context, AMTestActivity.class);
        intent.putExtra(KEY_FOR_PRACTICE, true);
        Bundle bundle = new Bundle();
        bundle.putString("test_settings", GsonHelper.stringFromObjectNoPolicy(pageResult));
        bundle.putSerializable("KEY_TEST_START_TIME", DateTime.now());
        intent.putExtra("KEY_BUNDLENAME", bundle);
        context.startActivity(intent);
    }

    /**
     * Practice returns Integer.MAX_VALUE so wrongCount can never reach it; without settings the
     * limit falls back to 3.
     */
    int getMaxConsecutiveWrong()
    {
        if (forPractice)
        {
            return Integer.MAX_VALUE;
        }

        if (mTestPageResult != null)
        {
            return mTestPageResult.maxConsecutiveWrong;
        }
        return 3;
    }

    int getMaxConsecutiveTimeout()
    {
        if (forPractice)
        {
            return Integer.MAX_VALUE;
        }

        if (mTestPageResult != null)
        {
            return mTestPageResult.maxConsecutiveTimeout;
        }
        return 3;
    }

    /**
     * Time limit for the current page in ms, chosen by page type; normal pages in bins 101 and 102
     * roll currentChance once per item. Example: bin 101 with chance 1 gives 3800, doubled to 7600
     * in practice; chance 0 uses questionTimeLimitMilliseconds. Unknown page types get 0, so they
     * time out on the first tick.
     */
    public int getMaxTimeForCurrentItem()
    {
        if (currentQuestion == null)
        {
            return 0;
        }

        int maxTime = 0;
        if (currentQuestion.pageType == 101801)
        {
            if (currentQuestion.testItem.bin == 101 || currentQuestion.testItem.bin == 102)
            {
                if (currentChance == -1)
                {
                    currentChance = randomChance.nextInt(2);
                }

                // The roll is kept in currentChance, so every tick of the same item sees the same
                // limit.
                if (currentChance == 1)
                {
                    // Items from these bins randomly get a shorter fixed time limit
                    maxTime = currentQuestion.testItem.bin == 101 ? 3800 : 4000;
                }
                else
                {
                    maxTime = mTestPageResult.questionTimeLimitMilliseconds;
                }
            }
            else
            {
                maxTime = mTestPageResult.questionTimeLimitMilliseconds;
            }
        }
        else if (currentQuestion.pageType == 101802)
        {
            maxTime = mTestPageResult.memoryQuestionTimeLimitMilliseconds;
        }
        else if (currentQuestion.pageType == 101803)
        {
            maxTime = mTestPageResult.memoryAnswerTimeLimitMilliseconds;
        }

        if (forPractice)
        {
            maxTime = (int) (maxTime * 2.0f);
        }
        return maxTime;
    }

    /**
     * Total budget = test item count times the question limit, plus each memorize and answer
     * page's own limit. Example: 10 items at 5000 ms and one pair at 3000 and 6000 gives 59000 ms,
     * 118000 in practice.
     */
    void getMaxTime()
    {

        maxTimeForAllInMilliSecond = 0;

        if (mTestPageResult.testItems != null)
        {
            maxTimeForAllInMilliSecond = mTestPageResult.testItems.size() * mTestPageResult.questionTimeLimitMilliseconds;
        }
        if (mTestPageResult.pageContent != null)
        {

            // Normal pages add nothing here because they were counted through testItems above.
            for (int pageContentType : mTestPageResult.pageContent)
            {

                if (pageContentType == 101802)
                {
                    maxTimeForAllInMilliSecond += mTestPageResult.memoryQuestionTimeLimitMilliseconds;
                } else if (pageContentType == 101803)
                {
                    maxTimeForAllInMilliSecond += mTestPageResult.memoryAnswerTimeLimitMilliseconds;
                }
            }
        }

        if (forPractice)
        {
            maxTimeForAllInMilliSecond = (int) (maxTimeForAllInMilliSecond * 2.0f);
        }
    }

    /**
     * Builds questionArray following pageContent, using separate cursors into testItems and
     * memoryItems. A memorize page advances the memory cursor; an answer page reuses the last
     * memorize page's index so the pair shares one item. Example: [101801, 101802, 101801, 101803]
     * gives test item 0, memory item 0, test item 1, then memory item 0 again. Pages whose item
     * index runs past its list are skipped.
     */
    void initData()
    {
        questionArray = new ArrayList<>();

        if (mTestPageResult != null && mTestPageResult.pageContent != null && mTestPageResult.pageContent.size() != 0)
        {
            TestItemHolder holder;
            int testItemIndex = 0;
            int memoryTestIndex = 0;
            TestItem testItem;
            MemoryTestItem memoryItem;
            for(int pageType : mTestPageResult.pageContent)
            {
                if (pageType == 101801)
                {
                    if (mTestPageResult.testItems != null && testItemIndex < mTestPageResult.testItems.size())
                    {
                        testItem = mTestPageResult.testItems.get(testItemIndex);

                        holder = new TestItemHolder(pageType, testItem);
                        questionArray.add(holder);

                        testItemIndex++;
                    }
                }
                else if (pageType == 101802)
                {
                    // Incremented before the bounds check, so a skipped memorize page still moves
                    // the following answer page on to the next memory item.
                    memoryTestIndex++;

                    int realMemoryIndex = memoryTestIndex - 1;
                    if (mTestPageResult.memoryItems != null && realMemoryIndex < mTestPageResult.memoryItems.size())
                    {
                        memoryItem = mTestPageResult.memoryItems.get(realMemoryIndex);
                        holder = new TestItemHolder(pageType, memoryItem);
                        holder.memoryTestIndex = realMemoryIndex;
                        questionArray.add(holder);
                    }

                }
                else if (pageType == 101803)
                {
                    int realMemoryIndex = memoryTestIndex - 1;
                    if (mTestPageResult.memoryItems != null && realMemoryIndex < mTestPageResult.memoryItems.size())
                    {
                        memoryItem = mTestPageResult.memoryItems.get(realMemoryIndex);
                        holder = new TestItemHolder(pageType, memoryItem);
                        holder.memoryTestIndex = realMemoryIndex;
                        questionArray.add(holder);
                    }
                }
            }

            return;
        }


        // Without page content, every test item becomes a normal page in list order.
        for(TestItem item : mTestPageResult.testItems)
        {
            TestItemHolder holder = new TestItemHolder(101801, item);
            questionArray.add(holder);
        }

    }

    /**
     * Reads the launch extras, parses the settings, builds pages, computes the time budget and
     * then builds the views, which starts the first item. getMaxTime must run after the settings
     * are parsed, and testScoreArray must exist before initializeViews, because the first item can
     * be answered right after it starts.
     */
    @Override
    protected void initActivity(Bundle savedInstanceState)
    {
        super.initActivity(savedInstanceState);

        setContentView(R.layout.activity_test);

        if (getIntent().hasExtra(KEY_FOR_PRACTICE))
        {
            forPractice = getIntent().getBooleanExtra(KEY_FOR_PRACTICE, false);
        }

        mBundle = getIntent().getExtras().getBundle("KEY_BUNDLENAME");
        if (mBundle != null)
        {
            try
            {
                // A missing or wrongly typed value is ignored, leaving startDateTime unchanged.
                startDateTime = (DateTime) mBundle.getSerializable("KEY_TEST_START_TIME");
            } catch (Exception ignored) {}

            if (!forPractice)
            {
                String str = mBundle.getString("KEY_BASELINE");
                if (str != null)
                {
                    try
                    {
                        mBaselineResult = GsonHelper.objectFromString(str, GetCurrentBaselineResult.class);
                    } catch (Exception ignored) {}
                }
            }

            String pageContent = "";

            try
            {
                pageContent = mBundle.getString("test_settings");
                LoadNewTestPageResult pageResult = GsonHelper.objectFromString(pageContent, LoadNewTestPageResult.class);
                mTestKey = pageResult.testKey;
                mTestPageResult = pageResult;

                if (mTestPageResult != null)
                {

                    // Stores the abort thresholds in preferences where other code can read them.
                    AppPreference.getInstance(this).putdata("minConsecutiveTimeMilliseconds", mTestPageResult.minConsecutiveTimeMilliseconds);

                    AppPreference.getInstance(this).putdata("maxConsecutiveWrong", mTestPageResult.maxConsecutiveWrong);

                    AppPreference.getInstance(this).putdata("maxConsecutiveTimeout", mTestPageResult.maxConsecutiveTimeout);
                }

                if (forPractice && mTestPageResult != null)
                {
                    // Practice runs animations at 60 percent speed, truncated to int; for example
                    // 100 becomes 60.
                    mTestPageResult.shapeTumbleSpeed = (int) (mTestPageResult.shapeTumbleSpeed * 0.6f);
                    mTestPageResult.discRotationSpeed = (int) (mTestPageResult.discRotationSpeed * 0.6f);
                    mTestPageResult.propellorRotationSpeed = (int) (mTestPageResult.propellorRotationSpeed * 0.6f);
                }

                initData();

            } catch (Exception e)
            {
                // Any parse failure is only printed, so mTestPageResult keeps whatever value it
                // held before.
                e.printStackTrace();
            }
        }
        getMaxTime();
        testScoreArray = new ArrayList<>();
        initializeViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Creates all three sub-fragments up front and switches between them per page. Memorize pages
     * record their score and advance in one callback; answer pages record the answer first and
     * advance in a separate afterTestResult callback. The last step starts the first page.
     */
    void initFragment()
    {
        mTestNormalSubFragment = new AMTestNormalSubFragment(findViewById(R.id.standard_test));
        mTestNormalSubFragment.setTestActivity(this);
        mTestNormalSubFragment.init(mTestPageResult);

        mTestMemoryPart1SubFragment = new AMTestMemoryPart1SubFragment(this, findViewById(R.id.memory_part_1), mdiscWidth, false);
        mTestMemoryPart1SubFragment.setTestCallback(new AMTestMemoryPart1SubFragment.MemoryTestPart1Callback()
        {
            @Override
            public void onTestResult()
            {
                onTestResultForMemoryPart1();
                startTestItemWithDelay();
            }
        });
        mTestMemoryPart1SubFragment.init(mTestPageResult);


        mTestMemoryPart2SubFragment = new AMTestMemoryPart2SubFragment(this, findViewById(R.id.memory_part_2), mdiscWidth, false);
        mTestMemoryPart2SubFragment.setTestCallback(new AMTestMemoryPart2SubFragment.MemoryTestPart2Callback()
        {
            @Override
            public void onTestResult(boolean isCorrect, int selectedImageOrder)
            {
                onTestItemAnswered(isCorrect, selectedImageOrder);
            }

            @Override
            public void afterTestResult(boolean isCorrect)
            {
                startTestItemWithDelay();
            }
        });
        mTestMemoryPart2SubFragment.init(mTestPageResult);

        startTestItemWithDelay();
    }

    public void initializeViews()
    {
        mtv_time = (TextView) findViewById(R.id.tv_time);
        bt_quit = findViewById(R.id.bt_quit);
        // Quitting goes through the same teardown as other ends; in kiosk mode it then also runs
        // the login error handling.
        bt_quit.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                quitButtonClickedAction();
                boolean kioskMode = AppPreference.getInstance(MyApplication.getContext()).getBoolean("kiosk_mode");
                if (kioskMode)
                {
                    onLoginError();
                }

            }
        });

        initFragment();

    }

    /**
     * Lets the active sub-fragment tear down without a follow-up and removes the tick loop so it
     * cannot touch views after destruction.
     */
    @Override
    protected void onDestroy()
    {
        if (getCurrentSubFragment() != null)
        {
            getCurrentSubFragment().onActivityDestroy(null);
        }

        myHandler.removeCallbacks(updateTimerMethod);
        MyApplication.clearImageLoader();
        super.onDestroy();
    }

    /**
     * Records a memorize page that ended normally; the answer is always CORRECT. Duration is
     * parsed from the displayed text, which on these pages shows time left, for example "02.35"
     * gives 2350 ms.
     */
    public void onTestResultForMemoryPart1()
    {
        TestScore score = new TestScore();
        score.maxTime = getMaxTimeForCurrentItem();
        score.testItemHolder = currentQuestion;
        currentChance = -1;
        score.answer = "CORRECT!";
        // The cast to short keeps only 16 bits, so values above 32767 ms wrap.
        score.duration = (short)(AppUtils.parseFloat(mtv_time.getText().toString()) * 1000);
        mapScoreForMemoryPart1.put(currentQuestion.memoryTestIndex, score);
    }

    /**
     * Records an answer and updates the streak counters: a correct answer resets the streaks of
     * its own kind, a wrong one extends them and may abort the test. Any answer clears the timeout
     * streak. The wrong-answer aborts are checked before the too-fast check, so one answer
     * triggers at most one abort alert.
     */
    public void onTestItemAnswered(boolean isCorrect, int selectedImageOrder)
    {
        skippedCount = 0;
        String answer = !isCorrect ? "INCORRECT!" : "CORRECT!";
        TestScore score = new TestScore();
        score.answer = answer;
        score.maxTime = getMaxTimeForCurrentItem();
        score.testItemHolder = currentQuestion;
        score.duration = (short) (AppUtils.parseFloat(mtv_time.getText().toString()) * 1000);
        score.selectedImageOrder = selectedImageOrder;
        testScoreArray.add(score);

        if (!isCorrect)
        {
            if (currentQuestion.testItem != null)
            {
                wrongCount++;

                if (currentQuestion.testItem.bin == 101)
                {
                    easyCount++;
                }
                else if (currentQuestion.testItem.bin == 102)
                {
                    mediumCount++;
                }
                else if (sameBins.contains(currentQuestion.testItem.bin))
                {
                    sameCount++;
                }
            }

            if (currentQuestion.memoryTestItem != null)
                memoryCount++;

            if (wrongCount >= getMaxConsecutiveWrong())
            {
                onReachMaxWrong();
                return;
            }

            // Memory misses share the same limit as normal misses but are counted separately.
            if (memoryCount >= getMaxConsecutiveWrong())
            {
                onReachMaxWrong();
                return;
            }
        }
        else
        {
            wrongCount = 0;

            if (currentQuestion.testItem != null)
            {
                if (currentQuestion.testItem.bin == 101)
                {
                    easyCount = 0;
                }
                else if (currentQuestion.testItem.bin == 102)
                {
                    mediumCount = 0;
                }
                else if (sameBins.contains(currentQuestion.testItem.bin))
                {
                    sameCount = 0;
                }
            }

            if (currentQuestion.memoryTestItem != null)
                memoryCount = 0;
        }

        // The too-fast check is run on every recorded score, correct or not.
        if (AbortedTestHelper.isResponseTooFast(score))
        {
            onResponseTooFast();
            return;
        }

        // Moving to the next item is left to the sub-fragment callbacks; this only stops the
        // clock.
        stopTimer();
        currentChance = -1;
    }

    /**
     * Called from the tick after stopTimer. On memorize pages running out of time is the normal
     * end and the score goes into the memory map without counting as a skip; on other pages a null
     * answer marks a timeout and extends the timeout streak, which can abort. Example: with a
     * limit of 3, a third consecutive timeout aborts instead of advancing.
     */
    public void onTestItemTimeout()
    {
        if (currentQuestion.pageType != 101802)
        {
            TestScore score = new TestScore();
            score.testItemHolder = currentQuestion;
            score.answer = null;
            score.maxTime = getMaxTimeForCurrentItem();
            score.duration = (short) (AppUtils.parseFloat(mtv_time.getText().toString()) * 1000);
            testScoreArray.add(score);

            skippedCount++;
            if (skippedCount >= getMaxConsecutiveTimeout())
            {
                onReachMaxUnAnswered();
                return;
            }
        }
        else
        {
            TestScore score = new TestScore();
            score.testItemHolder = currentQuestion;
            score.answer = null;
            score.maxTime = getMaxTimeForCurrentItem();
            score.duration = (short) (AppUtils.parseFloat(mtv_time.getText().toString()) * 1000);
            mapScoreForMemoryPart1.put(currentQuestion.memoryTestIndex, score);
        }

        startTestItemWithDelay();
        currentChance = -1;
    }

    /**
     * Sets testStopped, which blocks startTestItemWithDelay and pending delayed starts, then
     * removes the tick loop and stops the active sub-fragment.
     */
    void stopTest()
    {
        testStopped = true;

        myHandler.removeCallbacks(updateTimerMethod);

        if (getCurrentSubFragment() != null)
        {
            getCurrentSubFragment().stopTest();
        }
    }

    /**
     * Shows the sub-fragment for the current page type and hides the other two;
     * getCurrentSubFragment only looks it up without changing visibility.
     */
    AMTestBaseSubFragment initCurrentSubFragment()
    {
        if (currentQuestion == null)
            return null;

        if (currentQuestion.pageType == 101801)
        {
            mTestMemoryPart1SubFragment.onHide();
            mTestMemoryPart2SubFragment.onHide();
            mTestNormalSubFragment.onActive();
            return mTestNormalSubFragment;
        }
        else if (currentQuestion.pageType == 101802)
        {
            mTestMemoryPart2SubFragment.onHide();
            mTestNormalSubFragment.onHide();
            mTestMemoryPart1SubFragment.onActive();
            return mTestMemoryPart1SubFragment;
        }
        else if (currentQuestion.pageType == 101803)
        {
            mTestMemoryPart1SubFragment.onHide();
            mTestNormalSubFragment.onHide();
            mTestMemoryPart2SubFragment.onActive();
            return mTestMemoryPart2SubFragment;
        }

        return null;
    }

    AMTestBaseSubFragment getCurrentSubFragment()
    {
        if (currentQuestion == null)
            return null;

        if (currentQuestion.pageType == 101801)
        {
            return mTestNormalSubFragment;
        }
        else if (currentQuestion.pageType == 101802)
        {
            return mTestMemoryPart1SubFragment;
        }
        else if (currentQuestion.pageType == 101803)
        {
            return mTestMemoryPart2SubFragment;
        }

        return null;
    }

    void preStartTestItem()
    {
        currentQuestion = null;
        currentChance = -1;

        stopTimer();
        updateTimerText();
    }

    /**
     * Advances to the next page. The previous sub-fragment is fetched before preStartTestItem
     * clears currentQuestion, so the delay layout shows on the page that just ended. quesCount is
     * incremented before the delay, so a second call during the delay moves on to the page after.
     * When the pages run out, the test finishes as completed.
     */
    void startTestItemWithDelay()
    {
        if (testStopped)
            return;

        if (quesCount < questionArray.size())
        {
            AMTestBaseSubFragment subFragment = getCurrentSubFragment();

            preStartTestItem();

            currentQuestion = questionArray.get(quesCount);

            quesCount++;

            Log.d("AMTest", "delay for test item " + currentQuestion.delayMS);
            if (currentQuestion.delayMS > 0)
            {
                if (subFragment != null)
                {
                    subFragment.showDelayLayout();
                }
                myHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A test quit or aborted during the delay stays stopped.
                        if (!testStopped)
                            startTestItem();
                    }
                }, currentQuestion.delayMS);
            }
            else
            {
                startTestItem();
            }

        }
        else
        {
            stopTimer();
            updateTimerText();
            // finishStarted is set by finishTest, so running out of items after a finish or abort
            // does not start a second finish.
            if (!finishStarted)
            {
                // currentQuestion is still set here, so finishTest waits for the active
                // sub-fragment to tear down.
                finishTest(true);
            }
            currentQuestion = null;
        }
    }

    /**
     * Clears testStopped, loads the item into its sub-fragment and starts the clock from zero.
     */
    void startTestItem()
    {
        testStopped = false;

        AMTestBaseSubFragment subFragment = initCurrentSubFragment();
        if (subFragment != null)
        {
            subFragment.loadTestItem(currentQuestion);
        }

        startTimer();
    }

    public void quitButtonClickedAction()
    {
	onQuitTest();
    }

    /**
     * If a sub-fragment is active and the test is not paused, finishing waits for its teardown
     * through the runnable; otherwise the test finishes at once as not completed.
     */
    void onQuitTest()
    {
        stopTimer();
        stopTest();
        currentChance = -1;

        if (getCurrentSubFragment() != null && !pauseFlag)
        {
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    finishTest(false);
                }
            };
            getCurrentSubFragment().onActivityDestroy(runnable);
        }
        else
        {
            finishTest(false);
        }
    }

    /**
     * The tick loop is posted only the first time; later calls just reset the count and clear
     * timerStopped.
     */
    public void startTimer()
    {
        resetTimer();

        if (timerCreated == false)
        {
            myHandler.postDelayed(updateTimerMethod, 100);
            timerCreated = true;
        }
        timerStopped = false;
    }

    public void stopTimer()
    {
        timerStopped = true;
        resetTimer();
    }

    /**
     * Memorize pages show a countdown, other pages count up, both as seconds and hundredths.
     * Example: limit 5000 with 1300 elapsed gives 3700 left, shown as "03.70"; 12345 ms counting
     * up shows "12.34".
     */
    void updateTimerText()
    {
        if (currentQuestion != null && currentQuestion.pageType == 101802)
        {
            long leftTime = getMaxTimeForCurrentItem() - timerValueInMilliSecond;
            long seconds = leftTime / 1000;
            long leftMilliSec = leftTime - seconds * 1000;
            leftMilliSec /= 10;

            String timer = String.format(Locale.US, "%02d", (int)seconds) + "." + String.format(Locale.US, "%02d", (int)leftMilliSec);
            mtv_time.setText(timer);
            return;
        }

        long seconds = timerValueInMilliSecond / 1000;
        long leftMilliSec = timerValueInMilliSecond - seconds * 1000;
        leftMilliSec /= 10;
        String timer = String.format(Locale.US, "%02d", (int)seconds) + "." + String.format(Locale.US, "%02d", (int)leftMilliSec);
        mtv_time.setText(timer);
    }

    public void resetTimer()
    {
        timerValueInMilliSecond = 0;
        updateTimerText();
    }

    /**
     * Common end path for completion, quit, timeout of the whole test and aborts. finishStarted
     * stops a second finish when the pages run out, and pauseOk keeps onPause from logging out
     * while finishing. A progress indicator stays up until the sub-fragment's teardown runs the
     * runnable, which then saves or moves to the survey.
     */
    public void finishTest(final boolean hasFinished)
    {
        finishStarted = true;
        pauseOk = true;
        stopTimer();
        stopTest();

        easyCount = mediumCount = hardCount = sameCount = 0;

        if (getCurrentSubFragment() != null)
        {
            displayProgress("");

            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    dismissProgress();

                    saveTestOrPostSurvey(hasFinished);
                }
            };

            getCurrentSubFragment().onActivityDestroy(runnable);
        }
        else
        {
            saveTestOrPostSurvey(hasFinished);
        }
    }

    /**
     * Aborts after too many consecutive wrong answers; the test finishes as not completed only
     * when the alert is dismissed, and in kiosk mode login error handling follows.
     */
    void onReachMaxWrong()
    {
        boolean kioskMode = AppPreference.getInstance(MyApplication.getContext()).getBoolean("kiosk_mode");
        stopTimer();
        stopTest();

        abortCount++;

        displayAlert("", AbortedTestHelper.messageForAbortReason(this, 102802, canRetryAfterAbortTest()), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                finishTest(false);
                if(kioskMode)
                {
                    onLoginError();
                }

            }
        });
    }

    /**
     * The timer is already stopped by the tick that raised the timeout, so only the test is
     * stopped; the timeout streak is reset for a later run.
     */
    void onReachMaxUnAnswered()
    {
        stopTest();

        abortCount++;

        displayAlert("", AbortedTestHelper.messageForAbortReason(this, 102803, canRetryAfterAbortTest()), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                finishTest(false);
            }
        });

        skippedCount = 0;
    }

    void onOtherUserSuspected()
    {
        stopTimer();
        stopTest();

        abortCount++;

        displayAlert("", AbortedTestHelper.messageForAbortReason(this, 102806, canRetryAfterAbortTest()), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                finishTest(false);
            }
        });
    }

    void onResponseTooFast()
    {
        stopTimer();
        stopTest();

        abortCount++;

        displayAlert("", AbortedTestHelper.messageForAbortReason(this, 102804, canRetryAfterAbortTest()), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                finishTest(false);
            }
        });
    }

    /**
     * Practice runs show the score screen only when completed; otherwise the activity just closes.
     * Real runs go to the post survey when completed and it has questions, and otherwise save the
     * result, passing whether the test was completed.
     */
    void saveTestOrPostSurvey(boolean hasFinished)
    {
        if (forPractice)
        {
            if (hasFinished)
            {
                Intent intent = new Intent(this, AMPracticeScoreActivity.class);
                launchActivity(true, intent);
            }
            else
            {
                finish();
            }

            return;
        }

        if (hasFinished && postSurveyPage != null && postSurveyPage.questions.size() > 0)
        {
            launchSurvey(false, true);
            return;
        }

        saveTestResult(hasFinished);
    }

    /**
     * Left empty so the back key cannot leave a running test.
     */
    @Override
    public void onBackPressed()
    {

    }

    /**
     * Leaving a running test ends it: in kiosk mode, unless finishing or resuming has set pauseOk,
     * the test stops and a partial logout starts, to be resumed later; outside kiosk mode it quits
     * and closes. In kiosk mode with pauseOk set, nothing happens.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (!testStopped)
        {
            boolean kioskMode = AppPreference.getInstance(MyApplication.getContext()).getBoolean("kiosk_mode");

            if (kioskMode && !pauseOk)
            {
		onResumeFlag = true;
                stopTimer();
                stopTest();
                onPartialLogout();
            }
            else if(!kioskMode)
            {
                onQuitTest();
                finish();
            }
        }
    }

    /**
     * A second path to resume the partial logout when the window regains focus while the resume
     * flag is still set.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super .onWindowFocusChanged(hasFocus);
        if (onResumeFlag && hasFocus)
        {
            onPartialLogoutResume();
        }
        System.out.println("Focus");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if(onResumeFlag)
        {
            // pauseOk is set so that pausing again during the logout resume does not log out a
            // second time; the flag is cleared so focus gains do not resume it again.
            pauseOk = true;
            onResumeFlag = false;
            onPartialLogoutResume();
        }

    }

    /**
     * One page of the test: holds either a normal test item or a memory item, chosen by page type.
     * Any page type other than 101801 is cast to MemoryTestItem, and memory pages never get a
     * start delay.
     */
    public static class TestItemHolder
    {
        public int pageType;
        public TestItem testItem;
        public MemoryTestItem memoryTestItem;
        public int delayMS;
        public int bin;
        public int memoryTestIndex;

        public TestItemHolder(int paramPageType, Object object)
        {
            pageType = paramPageType;

            if (pageType == 101801)
            {
                testItem = (TestItem) object;
                delayMS = testItem.delayMS;
                bin = testItem.bin;
            }
            else
            {
                memoryTestItem = (MemoryTestItem) object;
                delayMS = 0;
                bin = memoryTestItem.bin;
            }
        }
    }
}
