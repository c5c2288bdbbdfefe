/*
 * Wraps one int in a Realm object so it can be stored as its own row; the constructor injects
 * Realm's context when the instance is a managed proxy.
 */
package com.drasara.ixnonix.ModelDB;

import io.realm.RealmIntRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class RealmInt extends RealmObject implements RealmIntRealmProxyInterface {
    int data;

    public RealmInt(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public int realmGet$data() {
        return data;
    }

    @Override
    public void realmSet$data(int data) {
        this.data = data;
    }
}
