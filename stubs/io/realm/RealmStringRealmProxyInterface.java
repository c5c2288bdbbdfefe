// Stand-in for the accessor interface Realm's annotation processor generates for RealmString (the processor is not run here).
package io.realm;

public interface RealmStringRealmProxyInterface {
    String realmGet$data();
    void realmSet$data(String data);
}
