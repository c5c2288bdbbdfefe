// Stand-in for the accessor interface Realm's annotation processor generates for RealmInt (the processor is not run here).
package io.realm;

public interface RealmIntRealmProxyInterface {
    int realmGet$data();
    void realmSet$data(int data);
}
