// Stand-in for Realm's configuration: each built configuration owns its own in-memory store.
package io.realm;

public class RealmConfiguration {

    final Realm.Store store = new Realm.Store();

    private RealmConfiguration() {
    }

    public static class Builder {

        /** Delete the data when a migration would be needed: nothing to migrate in memory. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
