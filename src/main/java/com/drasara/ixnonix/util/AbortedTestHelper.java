package com.drasara.ixnonix.util;

import android.content.Context;

import com.ixnonix.R;
import com.rennoza.serviceclasses.MemoryTestItemResult;
import com.rennoza.serviceclasses.TestItemResult;
import com.drasara.ixnonix.AMTestActivity;
import com.drasara.ixnonix.MyApplication;
import com.drasara.ixnonix.TestScore;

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
     * Counts runs over AMTestActivity.testScoreArray, in the order the answers were given, as
     * AMTestActivity does during the test: a wrong answer adds to the wrong run (items) or the
     * memory run (memory selects); a correct answer ends the wrong run, and the memory run on a
     * memory select; any answer ends the timeout run, and a timeout adds to it. The wrong check
     * comes before the too-fast check. The first limit reached is the one that stopped the test;
     * a test that ran to its end has none (null).
     */
    private static Integer abortReason() {
        int maxWrong = getLimit("maxConsecutiveWrong");
        int maxTimeout = getLimit("maxConsecutiveTimeout");
        int minTime = getLimit("minConsecutiveTimeMilliseconds");
        int wrong = 0, memory = 0, timeout = 0, fast = 0;
        for (TestScore score : AMTestActivity.testScoreArray) {
            boolean memoryItem = score.testItemHolder.memoryTestItem != null;
            if (score.answer == null) {
                timeout++;
            } else if (!AppUtils.getResultCorrect(score)) {
                timeout = 0;
                if (score.testItemHolder.testItem != null) wrong++;
                if (memoryItem) memory++;
            } else {
                timeout = 0;
                wrong = 0;
                if (memoryItem) memory = 0;
            }
            fast = isFast(score, minTime) ? fast + 1 : 0;

            if (maxWrong > 0 && (wrong >= maxWrong || memory >= maxWrong)) return ABORT_MAX_WRONG;
            if (maxTimeout > 0 && timeout >= maxTimeout) return ABORT_MAX_UNANSWERED;
            if (fast >= TOO_FAST_COUNT) return ABORT_TOO_FAST;
        }
        return null;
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

    /**
     * The results lists are built from AMTestActivity.testScoreArray, but each holds one kind of
     * page, so the runs are counted over that array itself (see abortReason).
     */
    public static Integer abortReasonForTestResults(ArrayList<TestItemResult> results) {
        return abortReason();
    }

    /**
     * Being asked last, it answers 0 for no abort, as the server does, so a result saved offline
     * gets the same outcome alerts.
     */
    public static Integer abortReasonForMemoryTestResults(ArrayList<MemoryTestItemResult> results) {
        Integer reason = abortReason();
        return reason == null ? 0 : reason;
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
