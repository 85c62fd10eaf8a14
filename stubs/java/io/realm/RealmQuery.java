// Stand-in for Realm's query: filters one class of the in-memory store.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E> {

    private interface Condition {
        boolean matches(Object object);
    }

    private final Realm.Store store;
    private final Class<E> type;
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> type) {
        this.store = store;
        this.type = type;
    }

    public RealmQuery<E> equalTo(final String field, final Object value) {
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object object) {
                // An unknown field throws only here, when an object is tested, so never on an
                // empty table; Realm rejects it when the condition is added.
                Object actual = Realm.fieldValue(object, field);
                return value == null ? actual == null : value.equals(actual);
            }
        });
        return this;
    }

    public RealmQuery<E> contains(final String field, final String value, final Case casing) {
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object object) {
                Object actual = Realm.fieldValue(object, field);
                if (actual == null) {
                    return false;
                }
                if (casing == Case.INSENSITIVE) {
                    return actual.toString().toLowerCase().contains(value.toLowerCase());
                }
                return actual.toString().contains(value);
            }
        });
        return this;
    }

    public RealmResults<E> findAll() {
        // A snapshot that later inserts and deletions leave unchanged, unlike Realm's live
        // results.
        RealmResults<E> results = new RealmResults<>();
        for (Object object : store.all(type)) {
            boolean matches = true;
            for (Condition condition : conditions) {
                matches = matches && condition.matches(object);
            }
            if (matches) {
                results.add(type.cast(object));
            }
        }
        return results;
    }

    /** All matching objects sorted by field, ascending. */
    public RealmResults<E> findAllSorted(final String field) {
        RealmResults<E> results = findAll();
        Collections.sort(results, new Comparator<E>() {
            @SuppressWarnings("unchecked")
            @Override
            public int compare(E left, E right) {
                Comparable<Object> l = (Comparable<Object>) Realm.fieldValue(left, field);
                Object r = Realm.fieldValue(right, field);
                return l == null ? (r == null ? 0 : -1) : r == null ? 1 : l.compareTo(r);
            }
        });
        return results;
    }

    /** The first matching object, or null. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }
}
