// Stand-in for the accessor interface Realm's annotation processor generates for CachedTests (the processor is not run here).
package io.realm;

public interface CachedTestsRealmProxyInterface {
    String realmGet$dataStr();
    long realmGet$dateMilli();
    String realmGet$updateDate();
    boolean realmGet$used();
    String realmGet$userKey();
    void realmSet$dataStr(String dataStr);
    void realmSet$dateMilli(long dateMilli);
    void realmSet$updateDate(String updateDate);
    void realmSet$used(boolean used);
    void realmSet$userKey(String userKey);
}
