/*
 * Decides whether a test score passes, fails or is invalid, using a pass mark derived from the
 * baseline. The static entry point reads the last cached result to get the previous status and
 * date, then builds a calculator. calculateStatus calls minPassScore, which takes the lower of the
 * baseline-derived mark and the configured default. The baseline-derived mark uses the second-test
 * difference instead of the first when baselineDiffToUse finds a recent previous failure.
 */
package com.drasara.ixnonix.util;

import com.rennoza.serviceclasses.EmployeeTestResult;
import com.rennoza.serviceclasses.results.GetCurrentBaselineResult;
import com.drasara.ixnonix.ModelDB.CachedScore;
import com.renlevio.CommonLib.DateLib;

import java.math.BigDecimal;

import org.joda.time.DateTime;

public class ImpairmentStatusCalculator {

    public static int getImpairmentStatus(DateTime testStartDate, BigDecimal baselineAtTimeOfTest,
                                          BigDecimal score, GetCurrentBaselineResult baselineConfig) {

        EmployeeTestResult previousResult = CachedScore.readLastResult();
        // With no cached result the previous status stays 0, so the second-test difference never
        // applies.
        int previousStatus = 0;
        DateTime previousStartDate = null;

        if (previousResult != null) {
            previousStatus = previousResult.status.key;
            previousStartDate = DateLib.dateStringToDateTime(previousResult.testDate);
        }

        ImpairmentStatusCalculator calculator = new ImpairmentStatusCalculator(testStartDate, baselineAtTimeOfTest, score, previousStatus, previousStartDate, baselineConfig);
        return calculator.calculateStatus();
    }

    DateTime testStartDate;
    BigDecimal baselineAtStartOfTest;
    BigDecimal score;
    int previousTestStatus;
    DateTime previousTestStartDate;

    GetCurrentBaselineResult baselineConfig;

    public ImpairmentStatusCalculator(DateTime testStartDate, BigDecimal baselineAtTimeOfTest, BigDecimal score, int previousTestStatus, DateTime previousTestStartTime, GetCurrentBaselineResult baselineConfig){
        this.testStartDate = testStartDate;
        this.baselineAtStartOfTest = baselineAtTimeOfTest;
        this.score = score;
        this.previousTestStatus = previousTestStatus;
        this.previousTestStartDate = previousTestStartTime;
        this.baselineConfig = baselineConfig;
    }

    // 101101 = fail, 101102 = pass, 101103 = invalid
    public int calculateStatus(){

        // A missing baseline is invalid even when the configuration has a default pass score.
        if (baselineAtStartOfTest == null){
            return 101103;
        }

        BigDecimal minimumPassScore = minPassScore();

        if (score == null || minimumPassScore == null){
            return 101103;
        }

        // A score equal to the minimum passes; only a minimum strictly above the score fails.
        if (minimumPassScore.compareTo(score) > 0){
            return 101101;
        } else {
            return 101102;
        }
    }

    public BigDecimal baselineDiffToUse(){
        // If a previous failed test was performed within the test window
        if (previousTestStartDate != null && baselineConfig.testWindowMilliseconds > 0 && previousTestStatus == 101101) {

            // The bound is inclusive: with a window of 3,600,000 ms, a failure exactly one hour
            // earlier still selects the second difference.
            if ((testStartDate.getMillis() - previousTestStartDate.getMillis()) <= baselineConfig.testWindowMilliseconds) {
                return baselineConfig.secondTestBaseLineDifference;
            }
        }

        // First test, or previous test was older than the test window, or previous test was not a fail
        return baselineConfig.firstTestBaseLineDifference;
    }

    public BigDecimal calculatedMinPassScore(){

        BigDecimal percentageDiffToApply = baselineDiffToUse();

        // Calculate minimum pass score using baseline and percentage diff
        if (baselineAtStartOfTest != null && percentageDiffToApply != null) {
            BigDecimal one = new BigDecimal(1);
            // The sign of the difference is ignored: a baseline of 100 with a difference of 0.2 or
            // -0.2 gives 100 × 0.8 = 80.
            return baselineAtStartOfTest.multiply(one.subtract(percentageDiffToApply.abs()));
        } else {
            // Can't determine min pass score, return null.
            return null;
        }
    }

    public BigDecimal defaultMinPassScore(){
        return baselineConfig.minPassScore;
    }

    public BigDecimal minPassScore(){

        BigDecimal calculatedFail = calculatedMinPassScore();
        BigDecimal defaultFail = defaultMinPassScore();

        // Takes the lower of the two marks: calculated 80 with default 75 gives 75, and calculated
        // 70 with default 75 gives 70. If only one mark exists it is used, and if both are missing
        // the result is null.
        if (calculatedFail != null) {
            if (defaultFail != null) {
                if (calculatedFail.compareTo(defaultFail) > 0){
                    //Calculated fail mark higher than default fail mark, take default instead.
                    return defaultFail;
                }
            }
            return calculatedFail;
        } else {
            return defaultFail;
        }
    }
}
