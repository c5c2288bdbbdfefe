/*
 * Builds Realm queries limited to the signed-in user's rows, which the cache classes rely on, and
 * checks whether a stored date string is stale.
 */
package com.drasara.ixnonix.ModelDB;

import com.drasara.ixnonix.util.UserAuthPreference;
import com.renlevio.CommonLib.DateLib;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmQuery;

import org.joda.time.DateTime;

public class DataBaseHelp {

    public static <E extends RealmModel> RealmQuery<E> getRealmQuery(Realm realm, Class<E> e) {
        RealmQuery<E> query = realm.where(e);
        query.equalTo("userKey", UserAuthPreference.instance().getUserKey());
        return query;
    }

    /**
     * Opens the default Realm itself, so the returned query and its results are tied to that
     * instance.
     */
    public static <E extends RealmModel> RealmQuery<E> getRealmQuery(Class<E> e) {

        Realm realm = Realm.getDefaultInstance();
        RealmQuery<E> query = realm.where(e);
        query.equalTo("userKey", UserAuthPreference.instance().getUserKey());
        return query;
    }

    /**
     * Returns true only when compareDateTime of now against the date plus three hours yields 1; an
     * unparseable date counts as fresh.
     */
    public static boolean isStale(String dateStr) {
        DateTime d = DateLib.dateStringToDateTime(dateStr);
        if (d == null) {
            return false;
        }
        d = d.plusHours(3);
        Integer i = DateLib.compareDateTime(DateLib.getCurrentDate(), d);
        return (i == 1);
    }

}
