// Stand-in for the accessor interface Realm's annotation processor generates for CachedResults (the processor is not run here).
package io.realm;

public interface CachedResultsRealmProxyInterface {
    String realmGet$dataStr();
    int realmGet$maxTimeForAllInMilliSecond();
    int realmGet$memoryAnswerTimeLimitMilliseconds();
    boolean realmGet$needToSync();
    String realmGet$postSurveyResults();
    String realmGet$preSurveyResults();
    int realmGet$questionTimeLimitMilliseconds();
    int realmGet$testKey();
    String realmGet$updateDate();
    String realmGet$userKey();
    void realmSet$dataStr(String dataStr);
    void realmSet$maxTimeForAllInMilliSecond(int maxTimeForAllInMilliSecond);
    void realmSet$memoryAnswerTimeLimitMilliseconds(int memoryAnswerTimeLimitMilliseconds);
    void realmSet$needToSync(boolean needToSync);
    void realmSet$postSurveyResults(String postSurveyResults);
    void realmSet$preSurveyResults(String preSurveyResults);
    void realmSet$questionTimeLimitMilliseconds(int questionTimeLimitMilliseconds);
    void realmSet$testKey(int testKey);
    void realmSet$updateDate(String updateDate);
    void realmSet$userKey(String userKey);
}
