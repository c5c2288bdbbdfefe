// Stand-in for Realm's io.realm.RealmConfiguration: names one store, kept in a file in the files directory given to Realm.init (the native library cannot load on the JVM).
package io.realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tables are written whole to the file (Java serialization) after each transaction, and read back
 * when the configuration is built, so the stored objects outlast the process.
 */
public class RealmConfiguration {

    final Map<Class<?>, List<RealmModel>> tables;
    private final File file;

    @SuppressWarnings("unchecked")
    private RealmConfiguration(File file) {
        this.file = file;
        Map<Class<?>, List<RealmModel>> stored = new HashMap<>();
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                stored = (Map<Class<?>, List<RealmModel>>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                // A file the model classes no longer read is dropped, as deleteRealmIfMigrationNeeded does.
                stored = new HashMap<>();
            }
        }
        tables = stored;
        Realm realm = new Realm(this);
        for (List<RealmModel> table : tables.values()) {
            for (RealmModel row : table) {
                if (row instanceof RealmObject) {
                    ((RealmObject) row).realm = realm;
                }
            }
        }
    }

    synchronized void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(tables);
        } catch (IOException e) {
            throw new RuntimeException("Cannot write " + file, e);
        }
    }

    public static class Builder {

        // The model classes are the same from one run to the next, so there is never old data to
        // migrate: the schema version and the migration policy change nothing.
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.directory, "default.realm"));
        }
    }
}
