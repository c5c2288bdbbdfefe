// Stand-in for the accessor interface Realm's annotation processor generates for CachedScore (the processor is not run here).
package io.realm;

public interface CachedScoreRealmProxyInterface {
    String realmGet$dataStr();
    long realmGet$dateMilli();
    boolean realmGet$isOffline();
    String realmGet$updateDate();
    String realmGet$userKey();
    void realmSet$dataStr(String dataStr);
    void realmSet$dateMilli(long dateMilli);
    void realmSet$isOffline(boolean isOffline);
    void realmSet$updateDate(String updateDate);
    void realmSet$userKey(String userKey);
}
