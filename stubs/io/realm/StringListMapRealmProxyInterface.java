// Stand-in for the accessor interface Realm's annotation processor generates for StringListMap (the processor is not run here).
package io.realm;

import com.drasara.ixnonix.ModelDB.RealmString;

public interface StringListMapRealmProxyInterface {
    String realmGet$stringKey();
    RealmList<RealmString> realmGet$stringList();
    void realmSet$stringKey(String stringKey);
    void realmSet$stringList(RealmList<RealmString> stringList);
}
