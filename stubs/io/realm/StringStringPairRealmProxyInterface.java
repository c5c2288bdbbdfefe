// Stand-in for the accessor interface Realm's annotation processor generates for StringStringPair (the processor is not run here).
package io.realm;

public interface StringStringPairRealmProxyInterface {
    String realmGet$stringKey();
    String realmGet$stringValue();
    int realmGet$subKey();
    void realmSet$stringKey(String stringKey);
    void realmSet$stringValue(String stringValue);
    void realmSet$subKey(int subKey);
}
