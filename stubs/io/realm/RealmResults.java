/*
 * Stand-in for Realm's RealmResults (see Realm.java): the rows a query found, the stored objects
 * themselves, so changes to them are seen everywhere.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {

    RealmResults(List<E> rows) {
        // A fixed list, unlike Realm's live results, which gain and lose rows.
        super(rows);
    }
}
