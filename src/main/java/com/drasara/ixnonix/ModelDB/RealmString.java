/*
 * Wraps one String in a Realm object so it can be stored as its own row; the constructor injects
 * Realm's context when the instance is a managed proxy.
 */
package com.drasara.ixnonix.ModelDB;

import io.realm.RealmObject;
import io.realm.RealmStringRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmString extends RealmObject implements RealmStringRealmProxyInterface {
    String data;
    public RealmString(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$data() {
        return data;
    }

    @Override
    public void realmSet$data(String data) {
        this.data = data;
    }
}
