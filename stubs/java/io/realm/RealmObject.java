// Stand-in for Realm's base class of stored models.
package io.realm;

public abstract class RealmObject {

    transient Realm.Store store;

    public void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object is not stored in a Realm");
        }
        store.remove(this);
    }
}
