/*
 * Keeps a local copy of the baseline result and of the pre- and post-survey pages, each serialized
 * to a JSON string on a Realm row. The save methods reuse the first row returned by
 * DataBaseHelp.getRealmQuery, or create one inside a transaction. The read methods deserialize
 * from that same first row. isBaseDataCached combines the readers to report whether all three
 * pieces are present, and clearDataOfOtherUsers removes rows whose userKey differs from the
 * signed-in user's.
 */
package com.drasara.ixnonix.ModelDB;

import android.util.Log;

import com.rennoza.serviceclasses.results.GetCurrentBaselineResult;
import com.rennoza.serviceclasses.results.LoadSurveyPageResult;
import com.drasara.ixnonix.apis.APIConstants;
import com.drasara.ixnonix.util.UserAuthPreference;
import com.renlevio.CommonLib.DateLib;
import com.renlevio.CommonLib.GsonHelper;

import io.realm.CachedBaseDataRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;

/**
 * 缓存当前用户的基线数据和问卷页面
 */
public class CachedBaseData extends RealmObject implements CachedBaseDataRealmProxyInterface {

    String userKey;//每个用户存入不同的数据
    String dataStr;//GetCurrentBaselineResult
    String preSurveyStr;//LoadSurveyPageResult
    String postSurveyStr;//LoadSurveyPageResult
    String updateDate;//数据的缓存日期为拉去缓存日期


    /**
     * Stamps each new instance with the signed-in user's key from UserAuthPreference, which is the
     * value clearDataOfOtherUsers later compares against.
     */
    public CachedBaseData() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$userKey(UserAuthPreference.instance().getUserKey());
    }

    /**
     * Deletes each row whose userKey is not the current one. The query and the delete use the same
     * Realm instance, and that instance is closed only after the transaction has finished.
     */
    public static void clearDataOfOtherUsers() {
        String currentUserKey = UserAuthPreference.instance().getUserKey();
        Realm realm = Realm.getDefaultInstance();
        final RealmResults<CachedBaseData> dataList = realm.where(CachedBaseData.class)
                .notEqualTo("userKey", currentUserKey)
                .findAll();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                dataList.deleteAllFromRealm();
            }
        });
        realm.close();
    }



    /**
     * Returns true only when the baseline JSON parses to a non-null result and both survey strings
     * are non-null and non-empty; checking stops at the first missing piece.
     */
    public static boolean isBaseDataCached() {
        if (readBaselineData()==null)return false;

        String preSurvey = readSurveyString(APIConstants.SurveyTypePreTest);
        if (preSurvey == null || preSurvey.length() == 0) return false;

        String postSurvey = readSurveyString(APIConstants.SurveyTypePostTest);
        if (postSurvey == null || postSurvey.length() == 0) return false;
        return true;
    }

    /**
     * @param surveyType 1为 pre-Survey
     *
     * 2为post-Survey
     */
    public static String readSurveyString(int surveyType) {
        RealmResults<CachedBaseData> dataList = DataBaseHelp.getRealmQuery(CachedBaseData.class).findAll();
        // A surveyType matching neither constant returns null, as does a query with no rows.
        if (surveyType == APIConstants.SurveyTypePreTest) {
            return dataList!=null && dataList.size()>0?dataList.first().realmGet$preSurveyStr():null;
        } else if (surveyType == APIConstants.SurveyTypePostTest) {
            return dataList!=null && dataList.size()>0?dataList.first().realmGet$postSurveyStr():null;
        } else {
            return null;
        }
    }

    public static GetCurrentBaselineResult readBaselineData() {
        RealmResults<CachedBaseData> dataList = DataBaseHelp.getRealmQuery(CachedBaseData.class).findAll();
        // With no stored row the method returns null rather than throwing, so callers such as
        // isBaseDataCached can treat null as "not cached".
        if (dataList == null || dataList.size() == 0) return null;
        // Only the first row is read; any further rows the query returns are ignored.
        GetCurrentBaselineResult results = GsonHelper.objectFromString(dataList.first().realmGet$dataStr(), GetCurrentBaselineResult.class);
        Log.d("Pre-Cache", results==null?"GetCurrentBaselineResult is null":results.toString());
        return results;
    }

    public static void saveData(final GetCurrentBaselineResult result) {
        if (result == null) return;
        // Existing rows are fetched before the transaction so the callback can reuse the first
        // one. A new row is created only when there is none, so repeated saves overwrite that row
        // instead of adding more.
        final RealmResults<CachedBaseData> existList = DataBaseHelp.getRealmQuery(CachedBaseData.class).findAll();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                CachedBaseData cachedData = existList.size() > 0 ? existList.first() : realm.createObject(CachedBaseData.class);
                cachedData.realmSet$dataStr(GsonHelper.stringFromObjectNoPolicy(result));
                // Only baseline saves refresh updateDate; saving survey pages leaves it unchanged.
                cachedData.realmSet$updateDate(DateLib.getCurrentDateString());
            }
        });
        realm.close();
    }


    public static void saveSurveyPage(final int type, final LoadSurveyPageResult result) {
        if (result == null) return;
        final RealmResults<CachedBaseData> existList = DataBaseHelp.getRealmQuery(CachedBaseData.class).findAll();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                CachedBaseData cachedData = existList.size() > 0 ? existList.first() : realm.createObject(CachedBaseData.class);
                // A type matching neither constant still creates the row when none exists, but
                // writes no survey string.
                if (type == APIConstants.SurveyTypePreTest) {
                    cachedData.realmSet$preSurveyStr(GsonHelper.stringFromObjectNoPolicy(result));
                } else if (type == APIConstants.SurveyTypePostTest) {
                    cachedData.realmSet$postSurveyStr(GsonHelper.stringFromObjectNoPolicy(result));
                }
            }
        });
        realm.close();
    }

    @Override
    public String realmGet$dataStr() {
        return dataStr;
    }

    @Override
    public String realmGet$postSurveyStr() {
        return postSurveyStr;
    }

    @Override
    public String realmGet$preSurveyStr() {
        return preSurveyStr;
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
    public void realmSet$postSurveyStr(String postSurveyStr) {
        this.postSurveyStr = postSurveyStr;
    }

    @Override
    public void realmSet$preSurveyStr(String preSurveyStr) {
        this.preSurveyStr = preSurveyStr;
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
