// Stand-in for Realm's io.realm.internal.RealmObjectProxy: the in-process store keeps plain objects, so none implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
