// Stand-in for Realm's io.realm.RealmObject: base of the stored model classes.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /** The store this object was created in by Realm.createObject, or read back from. */
    transient Realm realm;

    public final void deleteFromRealm() {
        realm.remove(this);
    }
}
