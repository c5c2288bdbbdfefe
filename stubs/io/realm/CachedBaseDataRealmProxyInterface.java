// Stand-in for the accessor interface Realm's annotation processor generates for CachedBaseData (the processor is not run here).
package io.realm;

public interface CachedBaseDataRealmProxyInterface {
    String realmGet$dataStr();
    String realmGet$postSurveyStr();
    String realmGet$preSurveyStr();
    String realmGet$updateDate();
    String realmGet$userKey();
    void realmSet$dataStr(String dataStr);
    void realmSet$postSurveyStr(String postSurveyStr);
    void realmSet$preSurveyStr(String preSurveyStr);
    void realmSet$updateDate(String updateDate);
    void realmSet$userKey(String userKey);
}
