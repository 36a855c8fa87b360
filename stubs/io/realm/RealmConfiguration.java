/*
 * Stand-in for Realm's RealmConfiguration (see Realm.java): the in-memory store has one
 * configuration, so it holds no settings.
 */
package io.realm;

public class RealmConfiguration {

    public static class Builder {
        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
