// Stand-in for Realm's io.realm.RealmQuery: filters and sorts the in-process store.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * A field is read through the model's realmGet$ accessor of that name, e.g. "userKey" through
 * realmGet$userKey().
 */
public class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<E>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return compare(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return compare(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return compare(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return compare(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return compare(fieldName, value, false);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        conditions.add(o -> ((Number) read(o, fieldName)).longValue() < value);
        return this;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(realm);
        synchronized (realm.configuration) {
            for (RealmModel row : realm.table(clazz)) {
                E object = clazz.cast(row);
                if (conditions.stream().allMatch(c -> c.test(object))) {
                    results.rows.add(object);
                }
            }
        }
        return results;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        RealmResults<E> results = findAll();
        Comparator<E> order = (a, b) -> ((Comparable<Object>) read(a, fieldName)).compareTo(read(b, fieldName));
        results.rows.sort(sortOrder == Sort.ASCENDING ? order : order.reversed());
        return results;
    }

    private RealmQuery<E> compare(String fieldName, Object value, boolean equal) {
        // Objects.equals makes a Long never match an int field, nor an Integer a long field,
        // unlike Realm, which compares any integer field by value.
        conditions.add(o -> Objects.equals(read(o, fieldName), value) == equal);
        return this;
    }

    private static Object read(Object object, String fieldName) {
        try {
            // A linked path such as "a.b" throws here, unlike Realm, which follows the link.
            return object.getClass().getMethod("realmGet$" + fieldName).invoke(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass().getName(), e);
        }
    }
}
