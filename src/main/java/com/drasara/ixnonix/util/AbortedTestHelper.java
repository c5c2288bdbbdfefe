package com.drasara.ixnonix.util;

import android.content.Context;

import com.ixnonix.R;
import com.rennoza.serviceclasses.MemoryTestItemResult;
import com.rennoza.serviceclasses.TestItemResult;
import com.drasara.ixnonix.AMTestActivity;
import com.drasara.ixnonix.MyApplication;
import com.drasara.ixnonix.TestScore;
import com.drasara.ixnonix.apis.APIConstants;

import java.util.ArrayList;

/**
 * Works out why a test was stopped on the device, from the limits AMTestActivity stores in
 * AppPreference. A stored limit of 0 means no limit. Reasons: 102802 too many wrong answers in a
 * row, 102803 too many unanswered in a row, 102804 answers too fast, 102806 another user
 * suspected. Any other positive reason comes from the server.
 */
public class AbortedTestHelper {

    private static final int ABORT_MAX_WRONG = 102802;
    private static final int ABORT_MAX_UNANSWERED = 102803;
    private static final int ABORT_TOO_FAST = 102804;
    private static final int ABORT_OTHER_USER = 102806;

    /**
     * Answers in a row, each under minConsecutiveTimeMilliseconds, that count as too fast. 3 is
     * the run length AMTestActivity falls back to for its other consecutive limits.
     */
    private static final int TOO_FAST_COUNT = 3;

    /**
     * Counts runs the way AMTestActivity does during the test: a wrong answer adds to the wrong run
     * and ends a timeout run, a correct answer ends both, a timeout adds to the timeout run only,
     * and the wrong check comes before the too-fast check. The first limit reached gives the
     * reason, so it matches the abort that stopped the test.
     */
    private static class RunCounter {
        int maxWrong = getLimit("maxConsecutiveWrong");
        int maxTimeout = getLimit("maxConsecutiveTimeout");
        int minTime = getLimit("minConsecutiveTimeMilliseconds");
        int wrong, timeout, fast;

        Integer add(short result, short duration) {
            if (result == APIConstants.TEST_ITEM_RESULT_FAILED) {
                wrong++;
                timeout = 0;
            } else if (result == APIConstants.TEST_ITEM_RESULT_PASS) {
                wrong = 0;
                timeout = 0;
            } else {
                timeout++;
            }
            fast = (result != APIConstants.TEST_ITEM_RESULT_NOT_ANSWERED && isFast(duration, minTime)) ? fast + 1 : 0;

            if (maxWrong > 0 && wrong >= maxWrong) return ABORT_MAX_WRONG;
            if (maxTimeout > 0 && timeout >= maxTimeout) return ABORT_MAX_UNANSWERED;
            if (fast >= TOO_FAST_COUNT) return ABORT_TOO_FAST;
            return null;
        }
    }

    private static int getLimit(String key) {
        return AppPreference.getInstance(MyApplication.getContext()).getInt(key);
    }

    /**
     * Durations are milliseconds stored in a short; read unsigned so an answer slower than
     * 32767 ms (stored negative) is not taken for a fast one.
     */
    private static boolean isFast(short duration, int minTime) {
        return minTime > 0 && (duration & 0xFFFF) < minTime;
    }

    public static Integer abortReasonForTestResults(ArrayList<TestItemResult> results) {
        RunCounter counter = new RunCounter();
        for (TestItemResult result : results) {
            Integer reason = counter.add(result.result, result.duration);
            if (reason != null) return reason;
        }
        return null;
    }

    /**
     * Memory items abort for wrong answers with the same reason as other items (102802), as
     * AMTestActivity does when it stops the test. Being asked last, it answers 0 for no abort, as
     * the server does, so a result saved offline gets the same outcome alerts.
     */
    public static Integer abortReasonForMemoryTestResults(ArrayList<MemoryTestItemResult> results) {
        RunCounter counter = new RunCounter();
        for (MemoryTestItemResult result : results) {
            Integer reason = counter.add(result.result, result.selectDuration);
            if (reason != null) return reason;
        }
        return 0;
    }

    public static boolean isAbortFromServer(Integer reason) {
        if (reason == null || reason <= 0) return false;
        return reason != ABORT_MAX_WRONG && reason != ABORT_MAX_UNANSWERED
                && reason != ABORT_TOO_FAST && reason != ABORT_OTHER_USER;
    }

    /**
     * Called once the score is the last one in AMTestActivity.testScoreArray: true when it ends a
     * run of TOO_FAST_COUNT answers, each under the minimum time.
     */
    public static boolean isResponseTooFast(TestScore score) {
        int minTime = getLimit("minConsecutiveTimeMilliseconds");
        ArrayList<TestScore> scores = AMTestActivity.testScoreArray;
        if (!isFast(score, minTime) || scores == null) return false;

        int fast = 0;
        for (int i = scores.size() - 1; i >= 0 && isFast(scores.get(i), minTime); i--) {
            fast++;
        }
        return fast >= TOO_FAST_COUNT;
    }

    private static boolean isFast(TestScore score, int minTime) {
        return score.answer != null && isFast(score.duration, minTime);
    }

    /**
     * The reason, followed by a request to take the test again while retries are left. Without
     * one, the maximum-attempts alert follows after saving.
     */
    public static String messageForAbortReason(Context ctx, int reason, boolean canRetry) {
        int textId;
        switch (reason) {
            case ABORT_MAX_WRONG:
                textId = R.string.test_screen_alert_abort_wrong_answers_message;
                break;
            case ABORT_MAX_UNANSWERED:
                textId = R.string.test_screen_alert_abort_unanswered_message;
                break;
            case ABORT_TOO_FAST:
                textId = R.string.test_screen_alert_abort_too_fast_message;
                break;
            default: // ABORT_OTHER_USER
                textId = R.string.test_screen_alert_abort_other_user_message;
                break;
        }
        String message = ctx.getString(textId);
        if (canRetry) {
            message += "\n\n" + ctx.getString(R.string.test_screen_alert_abort_retry_message);
        }
        return message;
    }
}
