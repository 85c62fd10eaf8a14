// Stand-in for Realm's query results: a list of the stored objects that matched. As with Realm's
// results, rows can't be removed from it.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {

    @Override
    public E remove(int index) {
        throw new UnsupportedOperationException("Query results can't be changed");
    }
}
