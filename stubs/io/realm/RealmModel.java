// Stand-in for Realm's io.realm.RealmModel: marks a class the store can keep (in its file, by Java serialization).
package io.realm;

public interface RealmModel extends java.io.Serializable {
}
