/*
 * Keeps a per-user queue of test pages fetched ahead of time, each stored as a
 * LoadNewTestPageResult in JSON with its save time in milliseconds and a used flag. saveData
 * appends to the queue, and readData hands out the oldest unused page and marks it used.
 * readStringData instead returns the oldest unused page's raw JSON and deletes that row.
 * shouldCacheMoreTest compares the unused count with a limit that depends on kiosk mode, and
 * clearInvalidData removes used pages and then duplicate test keys. Most queries go through
 * DataBaseHelp.getRealmQuery and see only the signed-in user's rows, but clearDataOfOtherUsers and
 * clearAllData query the Realm directly.
 */
package com.drasara.ixnonix.ModelDB;

import android.util.Log;

import com.rennoza.serviceclasses.results.LoadNewTestPageResult;
import com.drasara.ixnonix.MyApplication;
import com.drasara.ixnonix.util.AppPreference;
import com.drasara.ixnonix.util.UserAuthPreference;
import com.renlevio.CommonLib.DateLib;
import com.renlevio.CommonLib.GsonHelper;

import io.realm.CachedTestsRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class CachedTests extends RealmObject implements CachedTestsRealmProxyInterface {

    /**
     * Unused-page limit that shouldCacheMoreTest applies when the kiosk_mode preference is true;
     * maxTestCacheCount applies otherwise.
     */
    public static int maxKioskCacheCount = 1;
    public static int  maxTestCacheCount = 10;
    String dataStr; //the object of LoadNewTestPageResult stored in Json
    /**
     * Set from DateTime.now() when the page is saved, so ascending order on this field is save
     * order.
     */
    long dateMilli; //time in milli second
    String updateDate; //date of object added to database
    /**
     * Set true by readData once a page is handed out; such rows stay until clearInvalidData
     * deletes them.
     */
    boolean used;
    String userKey;
    /**
     * Each new row belongs to the signed-in user and starts unused, which the used=false queries
     * below rely on.
     */
    public CachedTests() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$userKey(UserAuthPreference.instance().getUserKey());
        realmSet$used(false);
    }

    /**
     * Counts all of the user's rows, used ones included, so the result can exceed the unused count
     * that shouldCacheMoreTest checks.
     */
    public static int  readTestCount() {
        RealmResults<CachedTests> dataList = DataBaseHelp.getRealmQuery(CachedTests.class).findAll();
        return dataList.size();
    }

    public static void clearDataOfOtherUsers() {
        String key = UserAuthPreference.instance().getUserKey();
        Realm realm = Realm.getDefaultInstance();
        // Queried without the user filter, so rows under every other key match while the current
        // user's rows are kept.
        final RealmResults<CachedTests> dataList = realm.where( CachedTests.class).notEqualTo( "userKey", key).findAll();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                dataList.deleteAllFromRealm();
            }
        });
        realm.close();
    }

    /**
     * Removes only the current user's rows, whereas clearAllData below removes the rows of every
     * user.
     */
    public static void clearAllOldData() {
        final RealmResults<CachedTests> dataList = DataBaseHelp.getRealmQuery(CachedTests.class).findAll();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                dataList.deleteAllFromRealm();
            }
        });
        realm.close();
    }

    public static void clearAllData() {
        Realm realm = Realm.getDefaultInstance();
        final RealmResults<CachedTests> dataList = realm.where( CachedTests.class).findAll();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                dataList.deleteAllFromRealm();
            }
        });
        realm.close();

    }
    //kill data that already used and sanitize the unused data
    public static void clearInvalidData() {

        // Step one drops pages that readData already marked used; sanitizeCache then runs over the
        // remaining rows.
        RealmQuery<CachedTests> query = DataBaseHelp.getRealmQuery(CachedTests.class);
        query.equalTo("used", true);
        final RealmResults<CachedTests> dataList = query.findAll();

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                dataList.deleteAllFromRealm();
            }
        });
        realm.close();

        sanitizeCache();
    }

    public static boolean shouldCacheMoreTest() {
        RealmQuery<CachedTests> query = DataBaseHelp.getRealmQuery(CachedTests.class);
        query.equalTo("used", false);
        RealmResults<CachedTests> dataList = query.findAll();

        // Example: in kiosk mode with one unused page, 1 < 1 is false, so no more are fetched;
        // outside kiosk mode, 3 unused pages give 3 < 10, which is true.
        boolean kioskMode = AppPreference.getInstance(MyApplication.getContext()).getBoolean("kiosk_mode");

        if (dataList != null ) {
            if (kioskMode) {
                return (dataList.size() < maxKioskCacheCount);
            }
            else {
                return (dataList.size() < maxTestCacheCount);
            }
        }
        else {
            return true;
        }
    }

    public static String readStringData() {
        RealmQuery<CachedTests> query = DataBaseHelp.getRealmQuery(CachedTests.class);
        query.equalTo("used", false);
        // Ascending order makes first() the oldest saved page, so pages are used first-in,
        // first-out.
        RealmResults<CachedTests> dataList = query.findAllSorted("dateMilli", Sort.ASCENDING);

        Log.d("test", "CachedTest  read return size " + dataList.size());

        if (dataList != null && dataList.size() > 0) {

            // The JSON is copied out before the delete, because a Realm object can't be read after
            // deleteFromRealm.
            final CachedTests cachedTests = dataList.first();
            final String s = cachedTests.realmGet$dataStr();
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    cachedTests.deleteFromRealm();
                }
            });
            realm.close();
            return s;
        }
        else {
            return null;
        }
    }
    public static LoadNewTestPageResult readData() {
        RealmQuery<CachedTests> query = DataBaseHelp.getRealmQuery(CachedTests.class);
        query.equalTo("used", false);
        RealmResults<CachedTests> dataList = query.findAllSorted("dateMilli", Sort.ASCENDING);

        Log.d("test", "CachedTest  read return size " + dataList.size());

        if (dataList != null && dataList.size() > 0) {

            final CachedTests cachedTests = dataList.first();
            // Deserialized before the transaction. Unlike in readStringData, the row is kept and
            // only flagged used, so it drops out of readData, getTestKeys and shouldCacheMoreTest.
            LoadNewTestPageResult testPageResult =GsonHelper.objectFromString(cachedTests.realmGet$dataStr(), LoadNewTestPageResult.class);

            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    cachedTests.realmSet$used(true);
                }
            });
            realm.close();
            return testPageResult;
        }
        else {
            return null;
        }
    }

    //if test has duplicates, get rid of the dupes
    private static void sanitizeCache() {

        // Keeps the first row seen for each testKey and collects later ones for deletion; for
        // example, pages with keys 7, 9, 7 keep the first 7 and the 9. Which copy survives depends
        // on the unsorted result order.
        RealmQuery<CachedTests> query = DataBaseHelp.getRealmQuery(CachedTests.class);
        query.equalTo("used", false);
        RealmResults<CachedTests> dataList = query.findAll();
        ArrayList<Integer> keysRemain = new ArrayList<Integer>();
        final ArrayList<CachedTests> tests = new ArrayList<CachedTests>();


        if (dataList != null && dataList.size() > 0) {
            for (CachedTests cache : dataList) {
                LoadNewTestPageResult testPageResult =GsonHelper.objectFromString(cache.realmGet$dataStr(), LoadNewTestPageResult.class);
                if (keysRemain.contains(testPageResult.testKey)) {
                    tests.add(cache);
                }
                else {
                    keysRemain.add(testPageResult.testKey);
                }
            }
        }
        // Duplicates are deleted in one transaction after the scan ends, not while the live
        // results are being iterated.
        if (tests.size() > 0) {

            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (CachedTests cachedTests : tests) {
                        cachedTests.deleteFromRealm();
                    }
                }
            });
            realm.close();
        }

    }

    /**
     * Rebuilds the key list on every call, deserializing each unused page.
     */
    public static boolean isTestKeyCached(int testKey) {
        ArrayList<Integer> results = getTestKeys();

        return results.contains(testKey);
    }

    public static ArrayList<Integer> getTestKeys() {
        RealmQuery<CachedTests> query = DataBaseHelp.getRealmQuery(CachedTests.class);
        query.equalTo("used", false);
        RealmResults<CachedTests> dataList = query.findAll();
        // Duplicate keys are kept as they appear, and an empty list comes back when nothing unused
        // is cached.
        ArrayList<Integer> keysRemain = new ArrayList<Integer>();

        if (dataList != null && dataList.size() > 0) {
            for (CachedTests cache : dataList) {
                LoadNewTestPageResult testPageResult =GsonHelper.objectFromString(cache.realmGet$dataStr(), LoadNewTestPageResult.class);
                keysRemain.add(new Integer( testPageResult.testKey));
            }
        }

        return keysRemain;
    }

    public static void saveData(final LoadNewTestPageResult result) {
        // A null result is ignored, so no empty row enters the queue.
        if (result == null) {
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // userKey and used=false come from the constructor; only the time, JSON and update
                // date are set here.
                CachedTests r = realm.createObject(CachedTests.class);
                r.realmSet$dateMilli(DateTime.now().getMillis());
                r.realmSet$dataStr(GsonHelper.stringFromObjectNoPolicy(result));
                r.realmSet$updateDate(DateLib.getCurrentDateString());
            }
        });
        realm.close();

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
    public String realmGet$updateDate() {
        return updateDate;
    }

    @Override
    public boolean realmGet$used() {
        return used;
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
    public void realmSet$updateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    @Override
    public void realmSet$used(boolean used) {
        this.used = used;
    }

    @Override
    public void realmSet$userKey(String userKey) {
        this.userKey = userKey;
    }

}
