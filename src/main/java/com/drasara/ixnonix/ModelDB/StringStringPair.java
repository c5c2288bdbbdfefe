/*
 * Stores a string key, a string value and an int subKey as one Realm row. Nothing here makes any
 * of them unique, so several rows may share a key and differ only by subKey or value.
 */
package com.drasara.ixnonix.ModelDB;

import io.realm.RealmObject;
import io.realm.StringStringPairRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class StringStringPair extends RealmObject implements StringStringPairRealmProxyInterface {
    String stringKey;
    String stringValue;
    /**
     * Stays 0 when never set.
     */
    int subKey;

    public StringStringPair() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$stringKey() {
        return stringKey;
    }

    @Override
    public String realmGet$stringValue() {
        return stringValue;
    }

    @Override
    public int realmGet$subKey() {
        return subKey;
    }

    @Override
    public void realmSet$stringKey(String stringKey) {
        this.stringKey = stringKey;
    }

    @Override
    public void realmSet$stringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    @Override
    public void realmSet$subKey(int subKey) {
        this.subKey = subKey;
    }
}
