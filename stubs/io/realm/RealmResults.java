// Stand-in for Realm's io.realm.RealmResults: the rows a query found, in the in-process store.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the stored objects themselves, as found when the query ran; later writes do not add or
 * remove rows here, except deleteAllFromRealm, which empties it.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final Realm realm;
    final List<E> rows = new ArrayList<>();

    RealmResults(Realm realm) {
        this.realm = realm;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public E first() {
        return rows.get(0);
    }

    public void deleteAllFromRealm() {
        for (E row : rows) {
            realm.remove(row);
        }
        rows.clear();
    }
}
