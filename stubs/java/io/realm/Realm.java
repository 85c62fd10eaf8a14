// Stand-in for Realm (io.realm), which only runs on a device: a small in-memory object store, one
// per configuration set as default, with the members this app calls. Objects are kept by primary
// key "pk"; a write is exclusive across threads, and cancelling it puts back what it added or deleted.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    private static RealmConfiguration defaultConfiguration;

    private final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    /**
     * Does nothing here, so getDefaultInstance throws until setDefaultConfiguration is called;
     * Realm's init also sets a default configuration.
     */
    public static void init(Context context) {
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init and setDefaultConfiguration first");
        }
        return new Realm(defaultConfiguration.store);
    }

    public <E> RealmQuery<E> where(Class<E> type) {
        checkOpen();
        return new RealmQuery<>(store, type);
    }

    public void beginTransaction() {
        checkOpen();
        store.lock.lock();
        store.undo.clear();
    }

    public void commitTransaction() {
        store.checkInWrite();
        store.undo.clear();
        store.lock.unlock();
    }

    /** Cancels the write: what it added or deleted is put back. */
    public void cancelTransaction() {
        // Realm discards every change of the write; here only inserts and deletions are put back,
        // and values set on stored objects stay changed.
        store.checkInWrite();
        synchronized (store) {
            for (int i = store.undo.size() - 1; i >= 0; i--) {
                store.undo.get(i).run();
            }
        }
        store.undo.clear();
        store.lock.unlock();
    }

    /** Inserts, or updates the object stored under the same primary key. */
    public void insertOrUpdate(RealmObject object) {
        store.put(object, true);
    }

    /** Inserts; an object with the same primary key already stored is an error. */
    public void insert(RealmObject object) {
        store.put(object, false);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    /**
     * Only the closed flag is checked; Realm also throws when an instance is used on a thread
     * other than the one that opened it.
     */
    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    static Object fieldValue(Object object, String name) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + object.getClass().getName());
    }

    /** The objects of one configuration, by class and primary key. */
    static class Store {
        final ReentrantLock lock = new ReentrantLock();
        final List<Runnable> undo = new ArrayList<>();
        private final Map<Class<?>, Map<Object, RealmObject>> tables = new LinkedHashMap<>();

        void checkInWrite() {
            if (!lock.isHeldByCurrentThread()) {
                throw new IllegalStateException("Not in a write transaction");
            }
        }

        private Map<Object, RealmObject> table(Class<?> type) {
            Map<Object, RealmObject> table = tables.get(type);
            if (table == null) {
                table = new LinkedHashMap<>();
                tables.put(type, table);
            }
            return table;
        }

        synchronized void put(final RealmObject object, boolean update) {
            checkInWrite();
            final Map<Object, RealmObject> table = table(object.getClass());
            final Object key = fieldValue(object, "pk");
            final RealmObject previous = table.get(key);
            if (previous != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + key);
            }
            table.put(key, object);
            // The caller's own object is stored and can then be deleted; Realm's insert copies the
            // data and leaves the passed object unmanaged.
            object.store = this;
            undo.add(new Runnable() {
                @Override
                public void run() {
                    object.store = null;
                    if (previous == null) {
                        table.remove(key);
                    } else {
                        table.put(key, previous);
                    }
                }
            });
        }

        synchronized void remove(final RealmObject object) {
            checkInWrite();
            final Map<Object, RealmObject> table = table(object.getClass());
            final Object key = fieldValue(object, "pk");
            if (table.get(key) != object) {
                throw new IllegalStateException("Object is no longer stored");
            }
            table.remove(key);
            object.store = null;
            undo.add(new Runnable() {
                @Override
                public void run() {
                    table.put(key, object);
                    object.store = Store.this;
                }
            });
        }

        synchronized List<Object> all(Class<?> type) {
            return new ArrayList<Object>(table(type).values());
        }
    }
}
