// Stand-in for Realm's io.realm.Realm: an object store kept in a file in the app's files directory (the native library cannot load on the JVM).
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every instance opened on one configuration shares that configuration's tables, one list of stored
 * objects per model class. Reads and writes lock the configuration, so any thread may use it.
 */
public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static RealmConfiguration defaultConfiguration;

    /** The files directory of the context given to init, where the store's file is kept. */
    static File directory;

    final RealmConfiguration configuration;

    private boolean closed;

    Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Opens the default store kept in the context's files directory.
     */
    public static void init(Context context) {
        directory = context.getFilesDir();
        setDefaultConfiguration(new RealmConfiguration.Builder().build());
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        return new Realm(defaultConfiguration);
    }

    /**
     * Runs the whole transaction under the store lock, then writes the store once. Changes take
     * effect as they are made and are not rolled back if the transaction throws. As in Realm,
     * createObject and deleteFromRealm are called inside a transaction, so this write keeps them.
     */
    public void executeTransaction(Transaction transaction) {
        checkIfValid();
        synchronized (configuration) {
            transaction.execute(this);
            configuration.save();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Builds the object with its no-argument constructor and stores it; the object itself is the row.
     */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkIfValid();
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create " + clazz.getName(), e);
        }
        if (object instanceof RealmObject) {
            ((RealmObject) object).realm = this;
        }
        synchronized (configuration) {
            table(clazz).add(object);
        }
        return object;
    }

    /**
     * Ends this instance: as in Realm, it runs no more queries or transactions. The stored objects
     * and the results read through other instances stay usable.
     */
    public void close() {
        closed = true;
    }

    private void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    List<RealmModel> table(Class<?> clazz) {
        return configuration.tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    void remove(RealmModel object) {
        synchronized (configuration) {
            table(object.getClass()).remove(object);
        }
    }
}
