// Stand-in for Realm's query results: a list of the stored objects that matched.
package io.realm;

import java.util.ArrayList;

public class u<E> extends ArrayList<E> {

    public E a(int index) {
        return get(index);
    }
}
