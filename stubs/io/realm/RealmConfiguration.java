// Stand-in for Realm's io.realm.RealmConfiguration: names one in-process store (the native library cannot load on the JVM).
package io.realm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealmConfiguration {

    final Map<Class<?>, List<RealmModel>> tables = new HashMap<>();

    public static class Builder {

        // The store lives only in memory and starts empty, so there is never old data to migrate:
        // the schema version and the migration policy change nothing.
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
