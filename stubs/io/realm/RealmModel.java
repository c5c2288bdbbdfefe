// Stand-in for Realm's io.realm.RealmModel: marks a class the in-process store can keep.
package io.realm;

public interface RealmModel {
}
