package com.drasara.ixnonix;

import org.joda.time.DateTime;

/**
 * One row of the score history. The score string is kept as given ("-" means no score).
 */
public class ScoreData {

    DateTime dateTime;
    private String testscore;
    private String testdate;
    private String testtime;

    public String getTestscore() {
        return testscore;
    }

    public void setTestscore(String testscore) {
        this.testscore = testscore;
    }

    public String getTestdate() {
        return testdate;
    }

    public void setTestdate(String testdate) {
        this.testdate = testdate;
    }

    public String getTesttime() {
        return testtime;
    }

    public void setTesttime(String testtime) {
        this.testtime = testtime;
    }
}
