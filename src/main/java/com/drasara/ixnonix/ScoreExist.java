package com.drasara.ixnonix;

/**
 * Three independent flags, all false until set.
 */
public class ScoreExist {

    private boolean pendingscoreexist; //pending score exist or not
    private boolean loggedinscoreexist; //logged in score exist or not
    private boolean finalscoreexist; //final score exist or not

    public boolean getpendingscoreexist() {
        return pendingscoreexist;
    }

    public void setpendingscoreexist(boolean exist) {
        this.pendingscoreexist = exist;
    }

    public boolean getloggedinscoreexist() {
        return loggedinscoreexist;
    }

    public void setloggedinscoreexist(boolean exist) {
        this.loggedinscoreexist = exist;
    }

    public boolean getfinalscoreexist() {
        return finalscoreexist;
    }

    public void setfinalscoreexist(boolean exist) {
        this.finalscoreexist = exist;
    }
}
