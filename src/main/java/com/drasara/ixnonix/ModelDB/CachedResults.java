/*
 * Holds test and survey answers captured offline until they are sent, as Realm rows carrying a
 * test key, JSON payload strings and a needToSync flag. saveData records a finished test page,
 * optionally computing and caching a score first. saveSurveyData upserts a pre- or post-survey
 * answer set onto the row for its test key. readDataToSync hands pending rows to the sync code,
 * which clears payloads through setTestResultSynced, setSurveySynced or markSurveyAsSynced, each
 * of which reruns updateSyncedStatus. cleanUpSyncPackageByType and cleanUpSurveyParameter drop
 * answers that no longer match a freshly loaded survey page.
 */
package com.drasara.ixnonix.ModelDB;

import com.rennoza.serviceclasses.ChoiceInt;
import com.rennoza.serviceclasses.EmployeeTestResult;
import com.rennoza.serviceclasses.SurveyQuestion;
import com.rennoza.serviceclasses.SurveyResult;
import com.rennoza.serviceclasses.parameters.SaveOfflineTestPageParameter;
import com.rennoza.serviceclasses.parameters.SaveSurveyPageParameter;
import com.rennoza.serviceclasses.results.GetCurrentBaselineResult;
import com.rennoza.serviceclasses.results.LoadNewTestPageResult;
import com.rennoza.serviceclasses.results.LoadSurveyPageResult;
import com.drasara.ixnonix.apis.APIConstants;
import com.drasara.ixnonix.util.DateUtil;
import com.drasara.ixnonix.util.ImpairmentStatusCalculator;
import com.drasara.ixnonix.util.ScoreCalculator;
import com.drasara.ixnonix.util.UserAuthPreference;
import com.renlevio.CommonLib.DateLib;
import com.renlevio.CommonLib.GsonHelper;

import io.realm.CachedResultsRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class CachedResults extends RealmObject implements CachedResultsRealmProxyInterface {

    /**
     * Ties a test's result and its surveys together; saveSurveyData and markSurveyAsSynced look
     * rows up by it and act on the first match.
     */
    public int testKey;
    String userKey;//每个用户存入不同的数据
    /**
     * preSurveyResults and postSurveyResults hold a SaveSurveyPageParameter as JSON, and each is
     * set to null once that survey is synced.
     */
    String preSurveyResults;
    /**
     * JSON of the SaveOfflineTestPageParameter written by saveData; setTestResultSynced sets it to
     * null.
     */
    String dataStr;
    String postSurveyResults;
    String updateDate;
    /**
     * Starts true in the constructor. readDataToSync selects rows where it is true, and
     * deleteInvalidData removes rows where it is false.
     */
    boolean needToSync;
    /**
     * This and the two limits below are copied at save time from saveData's argument and from the
     * LoadNewTestPageResult.
     */
    int maxTimeForAllInMilliSecond;
    int questionTimeLimitMilliseconds;
    int memoryAnswerTimeLimitMilliseconds;

    public CachedResults() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$userKey(UserAuthPreference.instance().getUserKey());
        realmSet$needToSync(true);
    }

    /**
     * Removes every row returned by DataBaseHelp.getRealmQuery, whether pending or not.
     */
    public static void clearAllOldData() {
        final RealmResults<CachedResults> dataList = DataBaseHelp.getRealmQuery(CachedResults.class).findAll();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                dataList.deleteAllFromRealm();
            }
        });
        realm.close();
    }

    /**
     * Picks the stored JSON for the pre-test or post-test constant. Any other type, and any
     * exception while parsing, yields null.
     */
    public SaveSurveyPageParameter readSurveyResultByType(int surveyType) {
        try {
            return surveyType == APIConstants.SurveyTypePreTest ? GsonHelper.objectFromString(realmGet$preSurveyResults(), SaveSurveyPageParameter.class) : surveyType == APIConstants.SurveyTypePostTest ? GsonHelper.objectFromString(realmGet$postSurveyResults(), SaveSurveyPageParameter.class) : null;
        }catch (Exception e){}
        return null;
    }

    public static RealmResults<CachedResults> readDataToSync() {
        RealmQuery<CachedResults> query = DataBaseHelp.getRealmQuery(CachedResults.class);
        query.equalTo("needToSync", true);
        return query.findAll();
    }

    /**
     * Removes rows already marked as synced.
     */
    public static RealmResults<CachedResults> deleteInvalidData(){
        RealmQuery<CachedResults> query = DataBaseHelp.getRealmQuery(CachedResults.class);
        query.equalTo("needToSync", false);
        final RealmResults<CachedResults> dataList = query.findAll();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                dataList.deleteAllFromRealm();
            }
        });
        realm.close();
        return dataList;
    }

    public SaveOfflineTestPageParameter getTestPageParameter() {
        // A null or empty dataStr returns null without parsing, as on a row that so far holds only
        // survey answers.
        if (realmGet$dataStr() == null || realmGet$dataStr().length() == 0) return null;
        return GsonHelper.objectFromString(realmGet$dataStr(), SaveOfflineTestPageParameter.class);
    }

    /**
     * Marks the row done outright even if payloads remain, unlike the payload-specific methods
     * that go through updateSyncedStatus.
     */
    public void setSynced(){
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realmSet$needToSync(false);
            }
        });
        realm.close();


    }

    /**
     * Sets a managed field, so it must run inside a write transaction; every caller invokes it
     * from within executeTransaction. For example, after the pre-survey is cleared while
     * postSurveyResults still holds JSON, the flag stays true; once dataStr and both survey
     * strings are null it becomes false.
     */
    private void updateSyncedStatus(){
        //当server上返回的结果没有清楚干净，真正数据没有同步完成的时候，needToSync仍然应该保持为true
        if (realmGet$preSurveyResults() == null && realmGet$postSurveyResults() == null && realmGet$dataStr() == null) {
            realmSet$needToSync(false);// no more data needs to be sync.
        } else {
            realmSet$needToSync(true); //some data still needs to be synced
        }
    }
    /**
     * Clears the test payload and recomputes the flag in the same transaction, so the two change
     * together.
     */
    public void setTestResultSynced() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realmSet$dataStr(null);
                updateSyncedStatus();
            }
        });
        realm.close();


    }

    /**
     * DataBaseHelp judges staleness from updateDate, which saveData and saveSurveyData refresh.
     */
    public boolean isStale(){
        return DataBaseHelp.isStale(realmGet$updateDate());
    }

    void setUpdateDate(){
        realmSet$updateDate(DateLib.getCurrentDateString());
    }

    public static void saveData(final boolean updateScore, final SaveOfflineTestPageParameter parameter, GetCurrentBaselineResult baselineResult, final int maxTimeForAllInMilliSecond, final LoadNewTestPageResult testPageResult) {
        if (parameter == null) return;

        // When scoring, baselineResult must be non-null because its scoring fields and
        // testConfigKey are read.
        if (updateScore) {
            // save the calculated score offline
            EmployeeTestResult testResult = new EmployeeTestResult();
            testResult.score = ScoreCalculator.calculate(parameter.results, parameter.memoryResults, baselineResult.scoringPT, baselineResult.scoringPW, baselineResult.scoringWT);
            testResult.baseLine = parameter.baselineAtStartOfTest;
            DateTime startTime= DateLib.dateStringToDateTime(parameter.startTime);
            testResult.testDate = DateUtil.dateTimeToIsoString(startTime);

            int status = ImpairmentStatusCalculator.getImpairmentStatus(startTime, parameter.baselineAtStartOfTest, testResult.score, baselineResult);

            ChoiceInt choiceInt = new ChoiceInt();
            choiceInt.key = status;
            testResult.status = choiceInt;

            // Written into the parameter before it is serialized below, so the stored JSON carries
            // the computed status.
            parameter.impairmentStatus = status;

            // The score is stored through CachedScore under the baseline's test config key, apart
            // from this row.
            CachedScore.saveOfflineData(testResult,baselineResult.testConfigKey);
        }
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // A new row is created on each call rather than reusing one with the same testKey.
                // testPageResult must be non-null, because its time limits are read here.
                CachedResults cacheData = realm.createObject(CachedResults.class);
                cacheData.realmSet$testKey(parameter.testKey);
                cacheData.realmSet$dataStr(GsonHelper.stringFromObjectNoPolicy(parameter));
                cacheData.realmSet$maxTimeForAllInMilliSecond(maxTimeForAllInMilliSecond);
                cacheData.realmSet$questionTimeLimitMilliseconds(testPageResult.questionTimeLimitMilliseconds);
                cacheData.realmSet$memoryAnswerTimeLimitMilliseconds(testPageResult.memoryAnswerTimeLimitMilliseconds);
                cacheData.setUpdateDate();
            }
        });
        realm.close();
    }



    /**
     * Upserts: the first row with this testKey is updated, otherwise a new one is created. Any
     * surveyType other than the pre-test constant writes the post-survey field.
     */
    public static  void saveSurveyData(final int testKey,final int surveyType,final SaveSurveyPageParameter surveyPageParameter){
        //surveyType : 1 - Pre   2-Post

        RealmQuery<CachedResults> query = DataBaseHelp.getRealmQuery(CachedResults.class);
        query.equalTo("testKey", testKey);
        final RealmResults<CachedResults> existList = query.findAll();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                CachedResults cacheData = existList.size()>0 ?  existList.first() : realm.createObject(CachedResults.class);
                cacheData.realmSet$testKey(testKey);

                if (surveyType==APIConstants.SurveyTypePreTest) {
                    cacheData.realmSet$preSurveyResults(GsonHelper.stringFromObjectNoPolicy(surveyPageParameter));
                }
                else {
                    cacheData.realmSet$postSurveyResults(GsonHelper.stringFromObjectNoPolicy(surveyPageParameter));
                }
                cacheData.setUpdateDate();
            }
        });
        realm.close();
    }

     /**
      * Clears one survey payload on the first row with this testKey and recomputes needToSync;
      * with no such row it does nothing. Any type other than the pre-test constant clears the
      * post-survey field.
      */
     static void markSurveyAsSynced(final int testKey,final int surveyType){
        //surveyType : 1 - Pre   2-Post

        RealmQuery<CachedResults> query = DataBaseHelp.getRealmQuery(CachedResults.class);
        query.equalTo("testKey", testKey);
        final RealmResults<CachedResults> existList = query.findAll();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (existList.size()>0 ){
                    CachedResults cacheData=existList.first();
                    if (surveyType == APIConstants.SurveyTypePreTest) {
                        cacheData.realmSet$preSurveyResults(null);
                    } else {
                        cacheData.realmSet$postSurveyResults(null);
                    }
                    cacheData.updateSyncedStatus();
                }
            }
        });
        realm.close();
    }

    /**
     * Acts on this instance directly, so unlike markSurveyAsSynced it needs no lookup by testKey.
     */
    public void setSurveySynced(final int surveyType) {
        //surveyType : 1 - Pre   2-Post
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (surveyType == APIConstants.SurveyTypePreTest) {
                    realmSet$preSurveyResults(null);
                } else {
                    realmSet$postSurveyResults(null);
                }
                updateSyncedStatus();
            }
        });
        realm.close();
    }
    /**
     * For each pending row, checks that row's stored answers of the given survey type against
     * pageResult. With a null pageResult, that survey is instead cleared on each pending row
     * through markSurveyAsSynced.
     */
    public static void cleanUpSyncPackageByType(int surveyType, LoadSurveyPageResult pageResult) {
        final RealmResults<CachedResults> dataList = CachedResults.readDataToSync();
        for (CachedResults data : dataList) {
            String jsonString = null;
            SaveSurveyPageParameter page = null;
            int testKey = data.realmGet$testKey();
            if (pageResult == null){
                markSurveyAsSynced(testKey,surveyType);
                continue;
            }
            if (surveyType == APIConstants.SurveyTypePreTest) {
                jsonString = data.realmGet$preSurveyResults();
            } else if (surveyType == APIConstants.SurveyTypePostTest) {
                jsonString = data.realmGet$postSurveyResults();
            }
            // Rows without that survey are skipped. Parse errors and failures while cleaning are
            // swallowed, so one bad row does not stop the loop.
            if (jsonString != null) {
                try {
                    page = GsonHelper.objectFromString(jsonString, SaveSurveyPageParameter.class);
                    if (page != null)
                        cleanUpSurveyParameter(testKey,surveyType,page, pageResult);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Keeps only results whose question key appears in pageResult.questions and whose answer key
     * is among that question's answers. For example, stored answers {q1→a2, q3→a5} checked against
     * a page where q1 offers a1 and a2 and q3 is absent leave only q1→a2, which is saved back. If
     * nothing survives, the survey is marked synced instead.
     */
    public static void cleanUpSurveyParameter(int testKey, int surveyType, SaveSurveyPageParameter param, LoadSurveyPageResult pageResult) {
        ArrayList<SurveyQuestion> questions = pageResult.questions;
        ArrayList<SurveyResult> results = param.results;

        // A page without questions invalidates every stored result, while a parameter without
        // results is left untouched.
        if (questions == null) questions = new ArrayList<>();
        if (results == null) return;

        // Removals are collected first and applied afterwards, because removing from the list
        // inside the for-each loop would throw ConcurrentModificationException.
        ArrayList<SurveyResult> toRemove = new ArrayList<>();
        for (SurveyResult result : results) {
            SurveyQuestion question = null;
            for (SurveyQuestion q : questions) {
                if (q.key == result.questKey) {
                    question = q;
                    break;
                }
            }

            boolean answerStillValid = false;
            if (question != null) {
                for (ChoiceInt choice : question.answers) {
                    if (choice.key == result.answerKey) {
                        answerStillValid = true;
                        break;
                    }
                }
            }

            if (question == null || !answerStillValid) {
                toRemove.add(result);
            }
        }
        results.removeAll(toRemove);
        if (results.size()==0){
            markSurveyAsSynced(testKey,surveyType);
        }else{
            param.results=results;
            // Writes the trimmed list back through saveSurveyData, which also refreshes
            // updateDate.
            saveSurveyData(testKey,surveyType,param);
        }
    }

    @Override
    public String realmGet$dataStr() {
        return dataStr;
    }

    @Override
    public int realmGet$maxTimeForAllInMilliSecond() {
        return maxTimeForAllInMilliSecond;
    }

    @Override
    public int realmGet$memoryAnswerTimeLimitMilliseconds() {
        return memoryAnswerTimeLimitMilliseconds;
    }

    @Override
    public boolean realmGet$needToSync() {
        return needToSync;
    }

    @Override
    public String realmGet$postSurveyResults() {
        return postSurveyResults;
    }

    @Override
    public String realmGet$preSurveyResults() {
        return preSurveyResults;
    }

    @Override
    public int realmGet$questionTimeLimitMilliseconds() {
        return questionTimeLimitMilliseconds;
    }

    @Override
    public int realmGet$testKey() {
        return testKey;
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
    public void realmSet$maxTimeForAllInMilliSecond(int maxTimeForAllInMilliSecond) {
        this.maxTimeForAllInMilliSecond = maxTimeForAllInMilliSecond;
    }

    @Override
    public void realmSet$memoryAnswerTimeLimitMilliseconds(int memoryAnswerTimeLimitMilliseconds) {
        this.memoryAnswerTimeLimitMilliseconds = memoryAnswerTimeLimitMilliseconds;
    }

    @Override
    public void realmSet$needToSync(boolean needToSync) {
        this.needToSync = needToSync;
    }

    @Override
    public void realmSet$postSurveyResults(String postSurveyResults) {
        this.postSurveyResults = postSurveyResults;
    }

    @Override
    public void realmSet$preSurveyResults(String preSurveyResults) {
        this.preSurveyResults = preSurveyResults;
    }

    @Override
    public void realmSet$questionTimeLimitMilliseconds(int questionTimeLimitMilliseconds) {
        this.questionTimeLimitMilliseconds = questionTimeLimitMilliseconds;
    }

    @Override
    public void realmSet$testKey(int testKey) {
        this.testKey = testKey;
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
