/*
 * Stores a string key together with a linked list of RealmString rows, mapping one string to many
 * in Realm. The constructor leaves stringList unset, so an unmanaged instance returns null until
 * realmSet$stringList is called.
 */
package com.drasara.ixnonix.ModelDB;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.StringListMapRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class StringListMap extends RealmObject implements StringListMapRealmProxyInterface {
    String stringKey;
    RealmList<RealmString> stringList;
    public StringListMap() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$stringKey() {
        return stringKey;
    }

    @Override
    public RealmList<RealmString> realmGet$stringList() {
        return stringList;
    }

    @Override
    public void realmSet$stringKey(String stringKey) {
        this.stringKey = stringKey;
    }

    @Override
    public void realmSet$stringList(RealmList<RealmString> stringList) {
        this.stringList = stringList;
    }
}
