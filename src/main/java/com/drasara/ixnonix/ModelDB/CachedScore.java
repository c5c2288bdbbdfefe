/*
 * Caches test results per user in Realm, each row holding one result serialized to JSON, its test
 * time in whole seconds, and a flag that separates results saved offline from results received in
 * a packet. saveData and saveOfflineData parse each result's ISO test date. They then update the
 * current user's row with the same second or create a new one, so the test time acts as the row's
 * key. readLastResult and readTestResults read those rows newest first, and readTestResults also
 * trims the table to the newest 400 rows. All queries go through DataBaseHelp.getRealmQuery, which
 * limits them to the signed-in user's rows.
 */
package com.drasara.ixnonix.ModelDB;

import com.rennoza.serviceclasses.EmployeeTestResult;
import com.rennoza.serviceclasses.results.TestResultPacket;
import com.drasara.ixnonix.ModelStatic.TestResultWrapper;
import com.drasara.ixnonix.util.DateUtil;
import com.drasara.ixnonix.util.UserAuthPreference;
import com.renlevio.CommonLib.DateLib;
import com.renlevio.CommonLib.GsonHelper;

import io.realm.CachedScoreRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class CachedScore extends RealmObject implements CachedScoreRealmProxyInterface {

    String userKey;
    String dataStr; //the object of EmployeeTestResult in the storied in Json
    /**
     * Holds whole seconds since the epoch (getMillis()/1000), and both save methods look rows up
     * by this value.
     */
    long dateMilli; //test time in seconds
    String updateDate; //date of object added to database
    /**
     * True for rows written by saveOfflineData; saveData sets it back to false when it rewrites a
     * row.
     */
    boolean isOffline;
    /**
     * Stamps each new instance with the signed-in user's key, so the userKey filter in
     * DataBaseHelp finds it, and starts it as not offline.
     */
    public CachedScore() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$userKey(UserAuthPreference.instance().getUserKey());
        realmSet$isOffline(false);
    }

    /**
     * Writes the current date string; callers run it inside a transaction because it sets a stored
     * field.
     */
    void setUpdateDate() {
        realmSet$updateDate(DateLib.getCurrentDateString());
    }

    /**
     * Row cap used by readTestResults, which deletes rows older than the 400th newest.
     */
    static int MaxCacheResultsNumber = 400;

    /**
     * Deletes every cached score of the signed-in user; other users' rows stay because the query
     * is filtered by userKey.
     */
    public static void clearAllOldData() {
        final RealmResults<CachedScore> dataList = DataBaseHelp.getRealmQuery(CachedScore.class).findAll();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                dataList.deleteAllFromRealm();
            }
        });
        realm.close();
    }

    public static EmployeeTestResult readLastResult() {
        // Sorting descending by test second makes first() the most recent result; the method
        // returns null when the user has no rows.
        RealmResults<CachedScore> dataList = DataBaseHelp.getRealmQuery(CachedScore.class).findAllSorted("dateMilli", Sort.DESCENDING);

        if (dataList.size() > 0) {
            return GsonHelper.objectFromString(dataList.first().realmGet$dataStr(), EmployeeTestResult.class);
        }
        else {
            return null;
        }

    }

    public static TestResultPacket readTestResults() {
        RealmResults<CachedScore> dataList = DataBaseHelp.getRealmQuery(CachedScore.class).findAllSorted("dateMilli", Sort.DESCENDING);

        TestResultPacket p = new TestResultPacket();
        p.testResults = new ArrayList<>();

        // A row whose JSON yields a null result is skipped and does not count toward the cap.
        for (CachedScore score : dataList) {
            EmployeeTestResult r = GsonHelper.objectFromString(score.realmGet$dataStr(), EmployeeTestResult.class);
            TestResultWrapper wrapper = new TestResultWrapper(r, score.realmGet$isOffline());
            if (r != null) {
                p.testResults.add( wrapper);
            }
            // The check comes after the add, so the loop stops once the list reaches 401 entries.
            if (p.testResults.size() > CachedScore.MaxCacheResultsNumber) {
                break;
            }
        }
        // Trimming example: with 450 rows, index 399 is the 400th newest, and every row with a
        // strictly smaller second is deleted, leaving 400 rows plus any that share that second.
        if (dataList.size() > CachedScore.MaxCacheResultsNumber) {
            CachedScore score = dataList.get(CachedScore.MaxCacheResultsNumber - 1);
            RealmQuery<CachedScore> query = DataBaseHelp.getRealmQuery(CachedScore.class);
            query.lessThan("dateMilli", score.realmGet$dateMilli());
            final RealmResults<CachedScore> removeList = query.findAll();

            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    removeList.deleteAllFromRealm();
                }
            });
            realm.close();
        }
        return p;
    }

    //save the offline data, with isOffline equals true
    public static void saveOfflineData(final EmployeeTestResult t, int testConfigKey) {

        // A result without a parseable test date is dropped, since the second value is what
        // identifies its row.
        DateTime d = DateUtil.parseIsoDateString(t.testDate) ;
        if (d == null){
            return;
        }
        // Example: a test at epoch millis 1,700,000,123,456 is stored as 1,700,000,123.
        final long sec = d.getMillis()/1000;

        RealmQuery<CachedScore> query = DataBaseHelp.getRealmQuery(CachedScore.class);
        query.equalTo("dateMilli", sec);
        final RealmResults<CachedScore> existList = query.findAll();

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                CachedScore score;
                // Reuses the user's first row with the same second, so saving a test again
                // overwrites its JSON instead of adding a duplicate.
                if (existList.size() > 0) {
                    score = existList.first();
                }
                else {
                    score = realm.createObject(CachedScore.class);
                }
                score.realmSet$dateMilli(sec);
                score.realmSet$isOffline(true);
                score.realmSet$dataStr(GsonHelper.stringFromObjectNoPolicy(t));
                score.setUpdateDate();
            }
        });
        realm.close();
    }

    public static void saveData(final TestResultPacket p) {
        for (final EmployeeTestResult t : p.testResults) {
            DateTime d = DateUtil.parseIsoDateString(t.testDate);
            // Unlike saveOfflineData, an unparseable date is not skipped: the result is saved with
            // second 0, and because no lookup runs, a new row is always created.
            final long sec = d != null ? d.getMillis()/1000 : 0;
            RealmResults<CachedScore> l = null;
            if (d != null){
                RealmQuery<CachedScore> query = DataBaseHelp.getRealmQuery(CachedScore.class);
                query.equalTo("dateMilli", sec );
                l = query.findAll();
            }

            final RealmResults<CachedScore> existList = l;
            // Each result is committed in its own transaction rather than one for the whole
            // packet.
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    CachedScore score;
                    if (existList != null && existList.size() > 0) {
                        score = existList.first();
                    }
                    else {
                        score = realm.createObject(CachedScore.class);
                    }
                    score.realmSet$dateMilli(sec);
                    // A received copy clears the offline flag on a row that saveOfflineData
                    // created for the same second.
                    score.realmSet$isOffline(false);
                    score.realmSet$dataStr(GsonHelper.stringFromObjectNoPolicy(t));
                    score.setUpdateDate();
                }
            });
            realm.close();
        }
    }

    @Override
    public String realmGet$dataStr() {
        return dataStr;
    }

    @Override
    public long realmGet$dateMilli() {
        return dateMilli;
    }

    @Override
    public boolean realmGet$isOffline() {
        return isOffline;
    }

    @Override
    public String realmGet$updateDate() {
        return updateDate;
    }

    @Override
    public String realmGet$userKey() {
        return userKey;
    }

    @Override
    public void realmSet$dataStr(String dataStr) {
        this.dataStr = dataStr;
    }

    @Override
    public void realmSet$dateMilli(long dateMilli) {
        this.dateMilli = dateMilli;
    }

    @Override
    public void realmSet$isOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }

    @Override
    public void realmSet$updateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    @Override
    public void realmSet$userKey(String userKey) {
        this.userKey = userKey;
    }

}
